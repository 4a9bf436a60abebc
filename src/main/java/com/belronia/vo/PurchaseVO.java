package com.belronia.vo;

import org.json.JSONObject;

/**
 * The payment result that Samsung's IAP app returns in RESULT_OBJECT. A text that is no JSON
 * object leaves every value null.
 */
public class PurchaseVO
{
	private String mPurchaseId;
	private String mPaymentId;
	private String mVerifyUrl;

	public PurchaseVO(String json)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(json);
			mPurchaseId = jsonObject.optString("mPurchaseId", null);
			mPaymentId = jsonObject.optString("mPaymentId", null);
			mVerifyUrl = jsonObject.optString("mVerifyUrl", null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public String getPurchaseId()
	{
		return mPurchaseId;
	}

	public String getPaymentId()
	{
		return mPaymentId;
	}

	public String getVerifyUrl()
	{
		return mVerifyUrl;
	}
}
