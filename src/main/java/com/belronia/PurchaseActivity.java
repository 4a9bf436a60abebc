/*
 * Runs one item purchase from start to end for the Unity side. onCreate reads ITEM_GROUP_ID and
 * ITEM_ID from the launching intent and starts the external payment activity. onActivityResult
 * checks the returned status, forwards the raw result to Unity as OnPurchasedData, then starts
 * VerifyClientToServer to confirm the payment with a verification server over HTTP GET. Outcomes
 * reach the listener from SamsungInApp.GetListenerName(), and the activity finishes itself once a
 * failure, a cancellation or a verification result has been sent. The activity and the task share
 * the progress dialog field.
 */
package com.belronia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.belronia.vo.PurchaseVO;
import com.belronia.vo.VerificationVO;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class PurchaseActivity extends Activity 
{
	private static void Log(String message)
	{
	}

	/**
	 * Shows an indeterminate spinner with no title; the caller must keep the returned dialog so it
	 * can be dismissed later.
	 */
	public ProgressDialog showProgressDialog(Context context) 
	{
		ProgressDialog progressDialog = ProgressDialog.show(context, "", "Waiting...", true);   
		return progressDialog;
	}
	
	/**
	 * Accepts null or an already hidden dialog, and exceptions from dismiss are printed rather
	 * than propagated; both onPostExecute and onCancelled close the dialog through here.
	 */
	public void dismissProgressDialog(ProgressDialog progressDialog) 
	{
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks a completed purchase against the verify URL carried in the PurchaseVO on a background
	 * thread. It fills mVerificationVO from the server's JSON and reports true only when the
	 * server status is "true" and the server's payment id equals the purchase's payment id.
	 */
	private class VerifyClientToServer extends AsyncTask<Void, Void, Boolean> 
	{
		PurchaseVO mPurchaseVO = null;
		VerificationVO mVerificationVO = null;		

		public VerifyClientToServer(PurchaseVO purchaseVO)
		{
			mPurchaseVO = purchaseVO;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			// A missing URL, purchase id or payment id cancels the task, so AsyncTask calls
			// onCancelled instead of onPostExecute; the dialog is still shown below and
			// onCancelled closes it.
			if (mPurchaseVO == null 
					|| TextUtils.isEmpty(mPurchaseVO.getVerifyUrl()) 
					|| TextUtils.isEmpty(mPurchaseVO.getPurchaseId()) 
					|| TextUtils.isEmpty(mPurchaseVO.getPaymentId())) 
			{
				cancel(true);
			}

			m_progressDialog = showProgressDialog(PurchaseActivity.this);
		}

		@Override
		protected Boolean doInBackground(Void... params) 
		{
			try {
				StringBuffer sbURL = new StringBuffer();
				sbURL.append(mPurchaseVO.getVerifyUrl());
				// purchaseID is appended with & rather than ?, so the verify URL needs a query
				// string already; for example "base?x=1" with id "P1" becomes
				// "base?x=1&purchaseID=P1".
				sbURL.append("&purchaseID=" + mPurchaseVO.getPurchaseId());

				int maxTestCount = 3; // Server verification
				int currentTestCount = 0;
				String resultJson;

				// Makes up to three attempts and stops at the first non-empty body; for example,
				// an empty first reply followed by a JSON second reply means two requests.
				// getHttpGetData returns null on failure, which also leads to a retry.
				do 
				{
					resultJson = getHttpGetData(sbURL.toString(), 10000, 10000);

					currentTestCount++;

				} while (currentTestCount < maxTestCount && TextUtils.isEmpty(resultJson));

				if (resultJson == null || TextUtils.isEmpty(resultJson))
				{
					return false;
				}

				// Any exception from here on lands in the catch below and yields false.
				mVerificationVO  = new VerificationVO(resultJson);
				
				if (mVerificationVO != null
						&& "true".equals(mVerificationVO.getmStatus())
						&& mPurchaseVO.getPaymentId().equals(mVerificationVO.getmPaymentId())) 
				{
					return true;
				} 
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
					
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			dismissProgressDialog(m_progressDialog);

			// On false, mVerificationVO may be null, for example when no body arrived, or it may
			// hold a rejected reply, in which case the server's own JSON is passed on as the
			// failure reason.
			if (result == true)
			{
				UnityPlayer.UnitySendMessage(SamsungInApp.GetListenerName(), "OnItemPurchased", mVerificationVO.getOriginalJson());
			}
			else if (mVerificationVO == null || TextUtils.isEmpty(mVerificationVO.getOriginalJson()))
			{
				UnityPlayer.UnitySendMessage(SamsungInApp.GetListenerName(), "OnItemPurchaseFail", "Unknown error!");
			}
			else
			{
				UnityPlayer.UnitySendMessage(SamsungInApp.GetListenerName(), "OnItemPurchaseFail", mVerificationVO.getOriginalJson());
			}
			
			finish();
		}

		@Override
		protected void onCancelled() 
		{
			dismissProgressDialog(m_progressDialog);
			super.onCancelled();
			UnityPlayer.UnitySendMessage(SamsungInApp.GetListenerName(), "OnItemPurchaseFail", "Unknown error!");
			finish();
		}

		/**
		 * Returns the response body only for HTTP 200, and null for any other status or any
		 * exception. Connect and read timeouts are fixed at 10 seconds each, and
		 * ByteArrayOutputStream.toString() decodes the body with the platform default charset.
		 */
		private String getHttpGetData(String url, int connectionTimeout, int readTimeout) 
		{
			String results = null;
			HttpURLConnection conn = null;
			BufferedInputStream bufferedInputStream = null;
			ByteArrayOutputStream byteArrayOutputStream = null;
			try 
			{
				URL urlConn = new URL(url);
				URLConnection conn2 = urlConn.openConnection();
				conn2.setConnectTimeout(10000);
				conn2.setReadTimeout(10000);
				conn = (HttpURLConnection) conn2;

				conn.setRequestMethod("GET");
				conn.connect();

				int response = conn.getResponseCode();

				if (response == HttpURLConnection.HTTP_OK) 
				{
					bufferedInputStream = new BufferedInputStream(conn.getInputStream(), 4096);
					byteArrayOutputStream = new ByteArrayOutputStream(4096);

					byte[] buffer = new byte[4096];
					int receiveSize;
					while ((receiveSize = bufferedInputStream.read(buffer, 0, buffer.length)) != -1) 
					{
						byteArrayOutputStream.write(buffer, 0, receiveSize);
					}

					byteArrayOutputStream.flush();
					results = byteArrayOutputStream.toString();
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			} 
			finally 
			{
				// The streams are closed and the connection is released whether or not the read
				// succeeded, and errors from close are ignored.
				if (bufferedInputStream != null) 
				{
					try 
					{
						bufferedInputStream.close();
					} catch (Exception e) 
					{
						
					}
				}

				if (byteArrayOutputStream != null) 
				{
					try 
					{
						byteArrayOutputStream.close();
					} catch (IOException e) 
					{
						
					}
				}

				if (conn != null) 
				{
					conn.disconnect();
				}
			}

			return results;
		}
	}
	
	/**
	 * Shared with VerifyClientToServer, which creates the dialog in onPreExecute and dismisses it
	 * when the task completes or is cancelled.
	 */
	private ProgressDialog m_progressDialog;
	private String m_itemGroupId = null;
	/**
	 * Kept from the launching intent so that a cancel result can report which item was abandoned.
	 */
	private String m_itemId = null;

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);
    	Log("onActivityResult");
            	
        // Request code 1 is the one onCreate passes to startActivityForResult, and missing data is
        // handled the same way as a foreign request code.
        if (data == null || requestCode != 1) 
        {
        	final String msg = "data null or rCode not 1 ("+String.valueOf(requestCode)+")";
        	Log(msg);
			UnityPlayer.UnitySendMessage(SamsungInApp.GetListenerName(), "OnItemPurchaseFail", msg);
			finish();
            return;
        }
        
        Bundle extras = data.getExtras();
        if( extras == null )
        {
        	Log("extras is null");
			UnityPlayer.UnitySendMessage(SamsungInApp.GetListenerName(), "OnItemPurchaseFail", "extras is null");
			finish();
        	return;
        }
        
        switch( resultCode )
        {
        // 0 and -1 are the values of Activity.RESULT_CANCELED and Activity.RESULT_OK.
        case 0:
        	Log("Purchase RESULT_CANCELED");
			UnityPlayer.UnitySendMessage(SamsungInApp.GetListenerName(), "OnItemPurchaseCanceled", m_itemId);
			finish();
            break;
        case -1: 
        	// OK
        	{
        		// Even with RESULT_OK, a non-zero STATUS_CODE means the payment package reported
        		// an error, and ERROR_STRING is folded into the failure message.
        		int STATUS_CODE = extras.getInt("STATUS_CODE");
        		String ERROR_STRING = extras.getString("ERROR_STRING");
        		String RESULT_OBJECT = extras.getString("RESULT_OBJECT");
        		
        		if( STATUS_CODE != 0 )
        		{
                	final String msg = "Purchase error statusCode "+String.valueOf(STATUS_CODE)+": "+ERROR_STRING;
                	Log(msg);
        			UnityPlayer.UnitySendMessage(SamsungInApp.GetListenerName(), "OnItemPurchaseFail", msg);
        			finish();
        			return;
        		}

        		// Unity receives the unverified result first. The verified OnItemPurchased or
        		// OnItemPurchaseFail follows asynchronously, and the activity stays open until the
        		// task finishes it.
        		UnityPlayer.UnitySendMessage(SamsungInApp.GetListenerName(), "OnPurchasedData", RESULT_OBJECT);
        		
        		PurchaseVO purchaseVO = new PurchaseVO(RESULT_OBJECT);
        		
        		new VerifyClientToServer(purchaseVO).execute();
        	}
            break;

        default: 
        	// PurchaseActivity failed
        	{
            	final String msg = "Purchase error not ok "+String.valueOf(resultCode);
            	Log(msg);
    			UnityPlayer.UnitySendMessage(SamsungInApp.GetListenerName(), "OnItemPurchaseFail", msg);
    			finish();
    			return;
        	}
        }
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        Log("OnCreate");
        
        Intent intent = getIntent();
        if( intent == null )
        {
        	Log("intent is null");
			UnityPlayer.UnitySendMessage(SamsungInApp.GetListenerName(), "OnItemPurchaseFail", "intent is null");
			finish();
        	return;
        }
        
        Bundle extras = intent.getExtras();
        if( extras == null )
        {
        	Log("extras is null");
			UnityPlayer.UnitySendMessage(SamsungInApp.GetListenerName(), "OnItemPurchaseFail", "extras is null");
			finish();
        	return;
        }
        
        m_itemGroupId = extras.getString("ITEM_GROUP_ID");
        m_itemId = extras.getString("ITEM_ID");
      
        Log("extras is '"+m_itemGroupId+"'   '"+m_itemId+"'");
        
        try
        {
	        // Extras for the payment activity: the caller's package name, plus the item group and
	        // item ids exactly as received, which are null if the launching intent omitted them.
	        Bundle m_bundle = new Bundle();
	        m_bundle.putString("THIRD_PARTY_NAME", this.getPackageName());
	        m_bundle.putString("ITEM_GROUP_ID", m_itemGroupId);
	        m_bundle.putString("ITEM_ID", m_itemId);
	        
	        ComponentName m_componentName = new ComponentName("com.sec.android.iap", "com.sec.android.iap.activity.PaymentMethodListActivity");
	        
	        Intent m_intent = new Intent("android.intent.action.MAIN");
	        m_intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        m_intent.setComponent(m_componentName);
	        m_intent.putExtras(m_bundle);
	        
	        startActivityForResult(m_intent, 1);
        }
        catch( Exception e )
        {
        	e.printStackTrace();
        	UnityPlayer.UnitySendMessage(SamsungInApp.GetListenerName(), "OnItemPurchaseFail", e.getMessage());
			finish();
        }
	}

    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	Log("OnDestroy");
	}
}
