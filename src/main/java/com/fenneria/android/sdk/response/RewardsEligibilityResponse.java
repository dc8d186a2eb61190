/*
 * Response with JSONObject data, plus a status flag and a policy number and effective date kept as
 * strings.
 */
package com.fenneria.android.sdk.response;

import org.json.JSONObject;

public class RewardsEligibilityResponse extends BaseResponse {

    public boolean isStatusResponse;
    public JSONObject data;
    public String policyNo;
    public String policyEffectiveDate;
}
