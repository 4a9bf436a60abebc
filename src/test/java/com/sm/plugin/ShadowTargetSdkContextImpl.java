package com.sm.plugin;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android lets an app that targets API 19 name a service by its action alone (SgroupplayCore.bind,
 * ChordAPI.stopService); Robolectric refuses every implicit service intent.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowTargetSdkContextImpl extends ShadowContextImpl
{
	@Override
	@Implementation
	protected void validateServiceIntent(Intent service)
	{
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
			super.validateServiceIntent(service);
	}
}
