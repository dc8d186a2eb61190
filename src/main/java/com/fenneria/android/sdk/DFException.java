package com.fenneria.android.sdk;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * The API uses this exception to represent exceptions from the fenneria APIs.
 *    
 * DFException is a checked exception. Generally a try catch block should exist to handle the DFException 
 * or define a part of error handling procedure
 *
 */
public class DFException extends Exception {
	/**
	 * The headers, response and body stay null unless their setters are called.
	 */
	private static final long serialVersionUID = 1L;
	private Header[] mHeaders;
	private HttpResponse mHttpResponse;
	private String mErrorMsg;
	
	public DFException(String aMessage) {
		super(aMessage);
	}

	/**
	 * With a cause, the message becomes the cause's toString(), or null if the cause is null.
	 */
	public DFException(Throwable aCause) {
		super(aCause);
	}

	@Override
	public String getMessage() {
	        
		return super.getMessage();
	}
	
	public String getErrorMsgBody() {
		return mErrorMsg;
	}
	
	public void setErrorMsgBody(String response) {
		mErrorMsg = response;
	}

	public Header[] getHeaders() {
		
		return mHeaders;
	}
		
	public void setHeaders(Header[] headers) {
		mHeaders = headers;
	}

	public HttpResponse getHttpResponse() {
		return mHttpResponse;
	}
	
	public void setHttpResponse(HttpResponse httpresponse) {
		mHttpResponse = httpresponse;
	}
	
	
}
