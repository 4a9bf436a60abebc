/*
 * Runs the license checker once with a freshly generated RSA public key and once with text that is
 * no key. It then checks the two results sent to Unity, read as INFO messages under the Unity tag
 * that start with the checker's name: OnLicenseDontAllow(561) for the real key, then
 * OnCheckingLicenseError(5) for the bad one.
 */
package com.sm.plugin.GooglePlayLicenseChecker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.selnolia.MainIGActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayLicenseCheckerTest
{
	@Test
	public void everyCheckIsRefusedAndABadKeyIsAnError() throws Exception
	{
		// The checks need a launched MainIGActivity.
		Robolectric.setupActivity(MainIGActivity.class);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		// The key is the X.509-encoded 1024-bit public key in Base64 without line breaks.
		String publicKey = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);

		new GooglePlayLicenseChecker().StartCheking(publicKey);
		new GooglePlayLicenseChecker().StartCheking("not a key");
		// Results are posted to the main looper, so it is drained before the log is read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("GooglePlayLicenseChecker.OnLicenseDontAllow(561)",
				"GooglePlayLicenseChecker.OnCheckingLicenseError(5)"),
				ShadowLog.getLogsForTag("Unity").stream().filter(l -> l.type == Log.INFO)
						.map(l -> l.msg).filter(m -> m.startsWith("GooglePlayLicenseChecker.")).collect(Collectors.toList()));
	}
}
