package com.fenneria.android.sdk.response;

import com.fenneria.android.sdk.domain.Account;

/** Wrapper class used to add internal metadata to our POJO. */
public class SignInResponse extends BaseResponse {
    /**
     * The same Account type that UpgradeAccountResponse carries.
     */
    public Account data;
}
