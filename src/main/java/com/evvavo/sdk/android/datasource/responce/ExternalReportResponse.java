/*
 * Answer to an external network report, carrying only BaseResponse's fields.
 */
package com.evvavo.sdk.android.datasource.responce;

public class ExternalReportResponse extends BaseResponse {
}
