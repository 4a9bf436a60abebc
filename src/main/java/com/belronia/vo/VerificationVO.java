/*
 * Keeps the verification reply's raw text and its status and paymentId; a missing key gives null,
 * and text that is no JSON object makes the constructor throw JSONException.
 */
package com.belronia.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The verification server's reply to a purchase, kept whole for getOriginalJson.
 */
public class VerificationVO
{
	private String mStatus;
	private String mPaymentId;
	private String mOriginalJson;

	public VerificationVO(String json) throws JSONException
	{
		mOriginalJson = json;
		JSONObject jsonObject = new JSONObject(json);
		mStatus = jsonObject.optString("status", null);
		mPaymentId = jsonObject.optString("paymentId", null);
	}

	public String getmStatus()
	{
		return mStatus;
	}

	public String getmPaymentId()
	{
		return mPaymentId;
	}

	public String getOriginalJson()
	{
		return mOriginalJson;
	}
}
