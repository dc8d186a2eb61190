package com.fenneria.android.sdk.response;

/** Parent of all API responses, allowing us to embed an exception in case of errors. */
public abstract class BaseResponse {
    /**
     * Shared by every subclass; each subclass adds only its own typed data field.
     */
    public Exception exception;
}
