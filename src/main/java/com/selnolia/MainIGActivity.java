/*
 * This is the app's main Unity activity, built on ZaltatorUnityActivity. It exposes its single
 * instance statically, gates the back button on a flag set from outside, and keeps the system bars
 * hidden in immersive mode from API 19 on. It stores the URI of each incoming intent. The first
 * URI is kept without being forwarded, and later ones go straight to Unity through GetRecievedURL,
 * which clears the stored value. It also offers helpers that restart the process and read files
 * through a cat child process.
 */
package com.selnolia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.JBGERDLOBVI.MIPFJERRDPGBLLYNNMGDFEXLGZD;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.u5104;

public class MainIGActivity extends ZaltatorUnityActivity
	{	
	/**
	 * Set at the end of onCreate, so Instance() returns null before the first onCreate.
	 */
	private static MainIGActivity m_instance;
	/**
	 * False by default, so back presses are ignored until EnableMainButton(true) is called.
	 */
	private static boolean m_isBackButtonActive;	
	/**
	 * Holds the last received URI until GetRecievedURL sends it and resets it to empty.
	 */
	private String m_recievedURL = "";
	/**
	 * Makes sure the first URI is only stored. Each URI after that is sent at once.
	 */
	private boolean m_isFirstLaunch = true;
	
	static {
		 m_instance = null;
	}
	 
	static public void EnableMainButton(boolean enable)
	{
		m_isBackButtonActive = enable;
	}
	
	static public MainIGActivity Instance()
	{
		return m_instance;
	}
	
	/**
	 * Schedules a copy of the current intent to launch 200 ms later, then exits the process with
	 * status 2 so the alarm starts a fresh process.
	 */
	static public void RestartActivity()
	{
		Activity a = UnityPlayer.currentActivity;
        PendingIntent intent = PendingIntent.getActivity(a.getBaseContext(), 0, new Intent(a.getIntent()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);        		        
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + 200, intent);
        System.exit(2);		
	}
	
	@Override
	public void onBackPressed()
	{
		if (m_isBackButtonActive==true)
		{
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Log("onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        u5104.三(this);
    	// In this class, Log(...) calls the empty instance method below, while Log.d(...) resolves
    	// to android.util.Log.
    	Log("\nonCreate\n " + ((savedInstanceState==null) ? "null" : "NOT null"));
		super.onCreate(savedInstanceState);

		Uri uri = getIntent().getData();
        if (uri != null) {
        	
            this.m_recievedURL = uri.toString();            
            Log("rec = " + m_recievedURL);
            
            // On the first URI the flag is only cleared, and the URL stays stored for a later
            // GetRecievedURL call.
            if (m_isFirstLaunch)
                   m_isFirstLaunch = false;
            else
            	GetRecievedURL();
        }        
        
		// This flag is applied to the intent that started this activity.
		this.getIntent().setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		m_instance = this;
		SetSystemUiVisibilityRunnable();
		MIPFJERRDPGBLLYNNMGDFEXLGZD.ZJKBLUVXKILKZGZ(this);
	}
	
	@Override
	protected void onDestroy()
	{		
		Log("onDestroy");
		super.onDestroy();
	}
		
	@Override
	protected void onNewIntent(Intent intent)
	{
		Log("onNewIntent");
		super.onNewIntent(intent);
		
		Uri uri = intent.getData();
		if (uri != null)
		{
			this.m_recievedURL = uri.toString();			
			Log("on new rec = " + m_recievedURL);

            if (m_isFirstLaunch)
                    m_isFirstLaunch = false;
            else
            	GetRecievedURL();
            
		}
	}
	
	@Override
	public void onPause()
	{
		Log("onPause");
		super.onPause();
	}

	@Override
	public void onResume()
	{
		Log("onResume");
		super.onResume();
	}
	
	 @Override
	   public void onWindowFocusChanged (boolean hasFocus)
	   {
		Log("onWindowFocusChanged " + hasFocus);
		
		super.onWindowFocusChanged(hasFocus);
		
		// Bars can reappear when focus is lost, so the immersive flags are reapplied each time
		// focus returns.
		if (hasFocus==true)
			SetSystemUiVisibility();
	   }
	 
	 /**
	  * The field is cleared before sending, so each URL is delivered once. A second call sends an
	  * empty string.
	  */
	 public void GetRecievedURL ()
	 {				
		Log ("GetRecievedURL = " + m_recievedURL);
		String tmp = m_recievedURL;
		m_recievedURL = "";
		UnityPlayer.UnitySendMessage ("Prime31.FacebookManager", "ReciveURL", tmp);
	 }
	 
	@TargetApi(19)
	private void SetSystemUiVisibility ()
	 {
		 // IMMERSIVE_STICKY was added in API 19, so older devices keep their default system bars.
		 if(Build.VERSION.SDK_INT >= 19 )
			 getWindow().getDecorView().setSystemUiVisibility (
					 View.SYSTEM_UI_FLAG_LOW_PROFILE |
					 View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					 View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					 View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					 View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					 View.SYSTEM_UI_FLAG_FULLSCREEN |
		            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					);
	 }

	@TargetApi(19) 
	 private void SetSystemUiVisibilityRunnable ()
	 {
		 if(Build.VERSION.SDK_INT >= 19) 		 
		 {
			 try
			 {
				// onCreate calls this method, and runOnUiThread runs the Runnable at once when
				// called on the UI thread.
				runOnUiThread(new Runnable()
		 		{
					@Override
		 			public void run()
		 			{
		 				getWindow().getDecorView().setSystemUiVisibility (
		 					 	View.SYSTEM_UI_FLAG_LOW_PROFILE |
		 					 	View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
		 					 	View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
		 					 	View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
		 					 	View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
		 					 	View.SYSTEM_UI_FLAG_FULLSCREEN |
		 					 	View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		 						);
		 			}
		 		});
			 } 
			 catch (Exception e)
			 {}
		 }
	 }
	 
	 /**
	  * Runs cat on /proc/cpuinfo and appends its output in chunks of up to 1024 bytes. On
	  * IOException it returns whatever text was read before the failure, which is an empty string
	  * if nothing was read.
	  */
	 public String ReadCPUinfo () 
	 {
		  String ret="";
	 	  Log.d("Unity", "ReadCPUinfo");
		  try 
		  {	 
			    String[] DATA = {"/system/bin/cat", "/proc/cpuinfo"};
		        ProcessBuilder processBuilder = new ProcessBuilder(DATA);
		        Process process = processBuilder.start();
		        InputStream inputStream = process.getInputStream();
		        BufferedInputStream in=new BufferedInputStream(inputStream);
		        
		        byte[] re = new byte[1024];
		        int read;
		        while((read = in.read(re)) != -1)
		        {
		        	ret += new String(re,0,read);
		        }
		        Log.d("Unity", ret);
		        inputStream.close();
		} 
		catch (IOException ex) 
		{
  	 	  	Log.d("Unity", "ex: " + ex);
		    ex.printStackTrace();
		}
		return ret;
	}

	 
	 /**
	  * Works the same way as ReadCPUinfo for any path passed in. A missing or unreadable file only
	  * gives an empty or partial result.
	  */
	 public String GetCat (String src) 
	 {
		  String ret="";
		  try 
		  {	 
			    String[] DATA = {"/system/bin/cat", src};
		        ProcessBuilder processBuilder = new ProcessBuilder(DATA);
		        Process process = processBuilder.start();
		        InputStream inputStream = process.getInputStream();
		        BufferedInputStream in=new BufferedInputStream(inputStream);
		        
		        byte[] re = new byte[1024];
		        int read;
		        while((read = in.read(re)) != -1)
		        {
		        	ret += new String(re,0,read);
		        }
		        Log.d("Unity", ret);
		        inputStream.close();
		} 
		catch (IOException ex) 
		{
		    ex.printStackTrace();
		}
		return ret;
	}

	/**
	 * This does nothing, so every Log(...) message in this class is dropped.
	 */
	void Log(String msg)
	{
	}
}
