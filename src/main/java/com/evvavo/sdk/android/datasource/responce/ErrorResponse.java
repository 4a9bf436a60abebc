package com.evvavo.sdk.android.datasource.responce;

/**
 * Stands for a request that failed before the server answered.
 */
public class ErrorResponse extends BaseResponse {
}
