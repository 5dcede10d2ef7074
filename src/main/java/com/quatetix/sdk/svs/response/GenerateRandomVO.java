/*
 * Response type for generateRandom that adds nothing to the fields inherited from BaseOutData.
 */
package com.quatetix.sdk.svs.response;

import com.quatetix.sdk.svs.base.BaseOutData;

public class GenerateRandomVO extends BaseOutData {

}
