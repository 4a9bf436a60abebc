/*
 * Checks that RestartActivity, given an extra "unityplayer.Activity" holding an activity class
 * name, starts that activity and finishes. With no extra, or with a class name that does not
 * exist, it starts nothing but still finishes.
 */
package com.unity3d.plugin.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selnolia.MainIGActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestartActivityTest
{
	private RestartActivity start(Intent intent)
	{
		// Only create() is run, so the start and the finish must both happen in onCreate.
		return Robolectric.buildActivity(RestartActivity.class, intent).create().get();
	}

	@Test
	public void startsTheNamedActivityAndFinishes()
	{
		RestartActivity activity = start(new Intent().putExtra("unityplayer.Activity", MainIGActivity.class.getName()));
		assertEquals(MainIGActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		for (Intent intent : new Intent[] { new Intent(), new Intent().putExtra("unityplayer.Activity", "com.selnolia.NoSuchActivity") })
		{
			activity = start(intent);
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertTrue(activity.isFinishing());
		}
	}
}
