/*
 * Answer to a click report; adds nothing to BaseResponse's fields.
 */
package com.evvavo.sdk.android.datasource.responce;

public class ClickResponse extends BaseResponse {
}
