/*
 * Launches the external in-app purchase package's account activity as soon as this activity is
 * created. It waits for that activity's result and relays the outcome to the Unity listener named
 * by SamsungInApp.GetListenerName() as OnAuthenticated or OnAuthenticationFail, then finishes
 * itself.
 */
package com.belronia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class AccountActivity extends Activity 
{
	private static void Log(String message)
	{
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
		super.onActivityResult(requestCode, resultCode, data);
    	Log("onActivityResult");
        
    	// A result for any other request code counts as a failure, and every branch finishes the
    	// activity so it does not stay on screen.
    	if( requestCode != SamsungInApp.REQUEST_CODE_IS_ACCOUNT_CERTIFICATION )
        {
        	Log("requestCode not IS_ACCOUNT_CERTIFICATION ("+String.valueOf(requestCode)+")");
			UnityPlayer.UnitySendMessage(SamsungInApp.GetListenerName(), "OnAuthenticationFail", "");
			finish();
        }
        else if( resultCode != Activity.RESULT_OK )
        {
        	Log("resultCode not OK but ("+String.valueOf(resultCode)+")");
			UnityPlayer.UnitySendMessage(SamsungInApp.GetListenerName(), "OnAuthenticationFail", "resultCode not OK but ("+String.valueOf(resultCode)+")");
			finish();
        }
    	else
    	{
			UnityPlayer.UnitySendMessage(SamsungInApp.GetListenerName(), "OnAuthenticated", "");
			finish();
    	}
    }
	    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
		Log("OnCreate");

		// An explicit component, so the intent goes straight to that package's activity by class
		// name and no intent resolution takes place.
		ComponentName m_componentName = new ComponentName("com.sec.android.iap", "com.sec.android.iap.activity.AccountActivity");

        Intent m_intent = new Intent();
        m_intent.setComponent(m_componentName);
        
        startActivityForResult(m_intent, SamsungInApp.REQUEST_CODE_IS_ACCOUNT_CERTIFICATION);
	}

}
