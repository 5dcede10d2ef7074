package com.quatetix.sdk.enc.response;

import com.quatetix.sdk.enc.base.BaseOutData;

/**
 * @Description:生成数据HMAC返回参数
 */
public class HmacInternalVO extends BaseOutData {
}
