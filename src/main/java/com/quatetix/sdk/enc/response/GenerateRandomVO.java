package com.quatetix.sdk.enc.response;

import com.quatetix.sdk.enc.base.BaseOutData;

/**
 * 生成随机数返回参数
 */
public class GenerateRandomVO  extends BaseOutData{

}
