/*
 * Response carrying its payload as an unparsed JSONObject beside the inherited exception.
 */
package com.fenneria.android.sdk.response;

import org.json.JSONObject;

public class AcceptAllInviteResponse extends BaseResponse {
    public JSONObject data;
}
