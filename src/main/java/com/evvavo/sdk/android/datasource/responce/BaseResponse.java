/*
 * Common status envelope for server replies: responseStatus is matched against three fixed
 * strings, and the other fields carry session, error, retry and timing values for subclasses such
 * as BannerResponse.
 */
package com.evvavo.sdk.android.datasource.responce;

public abstract class BaseResponse {
	public final static String RESPONSE_STATUS_OK = "OK";
	public final static String RESPONSE_STATUS_ERROR = "ERROR";
	public final static String RESPONSE_STATUS_OK_EMPTY = "OK_EMPTY";

	public String responseStatus;
	public int errorCode;
	public String sessionToken;
	public String message;
	public boolean retryGet;
	public int showInterval;
	public int sessionTTL;

	/**
	 * Each check puts the constant first, so a null responseStatus makes all three checks return
	 * false rather than throwing.
	 */
	public boolean isError() {
		return RESPONSE_STATUS_ERROR.equals(responseStatus);
	}

	public boolean isOk() {
		return RESPONSE_STATUS_OK.equals(responseStatus);
	}

	public boolean isEmpty() {
		return RESPONSE_STATUS_OK_EMPTY.equals(responseStatus);
	}
}
