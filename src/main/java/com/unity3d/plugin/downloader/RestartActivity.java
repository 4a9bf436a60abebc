package com.unity3d.plugin.downloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

/**
 * Starts the activity class named by the "unityplayer.Activity" extra and always finishes, even if
 * the extra is missing or the class fails to load.
 */
public class RestartActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d("Unity", "RestartActivity onCreate()");
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        try
        {
            Intent intent = this.getIntent();
            final String activityClassName = intent.getStringExtra("unityplayer.Activity");

            final Class<?> activityClass = Class.forName(activityClassName);
            Intent startActivityIntent = new Intent(this, activityClass);
            startActivity(startActivityIntent);
        }
        catch (Exception e)
        {
            Log.d("Unity", "ERROR: " + e.getMessage());
        }

		finish();
	}
}
