package com.quatetix.sdk.core.cpcs;

import com.alibaba.fastjson2.JSONObject;
import com.quatetix.sdk.common.exception.SDKException;
import com.quatetix.sdk.core.applicationcontext.ApplicationTokenContext;
import com.quatetix.sdk.core.http.HttpClientCommonUtil;
import com.quatetix.sdk.core.http.model.ResponseWrapper;
import com.quatetix.sdk.core.token.config.CPCSAuthConfig;

import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpHost;

/**
 * IAM token 与 project id: 向 iamDomain + iamTokenUri 提交 IAM 用户的 AK/SK 与租户名获取, 缓存至过期前
 */
public class IamTokenContext {

    private static final IamTokenContext INSTANCE = new IamTokenContext();

    public static IamTokenContext getInstance() {
        return INSTANCE;
    }

    private String token;

    private String projectId;

    /**
     * When the cached token stops being used, in ms since the epoch.
     */
    private long expireAt;

    public synchronized String getToken() {
        if (token == null || System.currentTimeMillis() >= expireAt) {
            load();
        }
        return token;
    }

    public synchronized String getProjectId() {
        getToken();
        return projectId;
    }

    /**
     * Body {"ak","sk","tenantName"}; the token comes in the iamTokenHeader response header, the
     * body holds projectId and expireTime (seconds). The token is renewed a minute before it expires.
     */
    private void load() {
        CPCSAuthConfig config = ApplicationTokenContext.applicationTokenEngine.getCpcsAuthConfig();
        JSONObject param = new JSONObject();
        param.put("ak", config.getIamAk());
        param.put("sk", config.getIamSk());
        param.put("tenantName", config.getIamTenantName());
        ResponseWrapper<JSONObject> response;
        try {
            response = HttpClientCommonUtil.postWithWrapper(HttpHost.create(config.getIamDomain()),
                    config.getIamTokenUri(), param.toString(), null, JSONObject.class);
        } catch (SDKException e) {
            throw e;
        } catch (Exception e) {
            throw new SDKException("iam get token error:", e);
        }
        Header header = response.getHeader(config.getIamTokenHeader());
        if (header == null || response.getBody() == null) {
            throw new SDKException("iam get token error: no token");
        }
        token = header.getValue();
        projectId = response.getBody().getString("projectId");
        expireAt = System.currentTimeMillis() + (response.getBody().getLongValue("expireTime", 300L) - 60L) * 1000L;
    }
}
