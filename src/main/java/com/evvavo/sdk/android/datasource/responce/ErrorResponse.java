package com.evvavo.sdk.android.datasource.responce;

/**
 * Stands for a request that failed or whose answer could not be read.
 */
public class ErrorResponse extends BaseResponse {
}
