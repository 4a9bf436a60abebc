/*
 * Answer to a video report; BaseResponse's fields are all it carries.
 */
package com.evvavo.sdk.android.datasource.responce;

public class VideoReportResponse extends BaseResponse {
}
