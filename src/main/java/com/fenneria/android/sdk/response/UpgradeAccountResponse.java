package com.fenneria.android.sdk.response;

import com.fenneria.android.sdk.domain.Account;

/** Wrapper class used to add internal metadata to our POJO. */
public class UpgradeAccountResponse extends BaseResponse {
    /**
     * The same Account type that SignInResponse carries.
     */
    public Account data;
}
