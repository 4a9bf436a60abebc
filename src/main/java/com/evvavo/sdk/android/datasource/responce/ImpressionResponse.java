/*
 * Answer to an impression report; holds only BaseResponse's fields.
 */
package com.evvavo.sdk.android.datasource.responce;

public class ImpressionResponse extends BaseResponse {
}
