package com.quatetix.sdk.enc.response;

import com.quatetix.sdk.enc.base.BaseOutData;

/**
 * @Description:生成文件HMAC返回参数
 */
public class HmacInternalFileVO extends BaseOutData {
}
