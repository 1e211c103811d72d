/*
 * Runs AndroidLauncher under Robolectric on SDK 34 and checks that it starts libGDX with a
 * Memorina and that the manifest gives the activity its theme, label and icon resources. A shadow
 * replaces AndroidGraphics.checkGL20 so that initialize() goes ahead without a GL context.
 */
package com.lorvorix.memorina.android;

import static org.junit.Assert.*;

import android.content.pm.ActivityInfo;
import com.badlogic.gdx.Gdx;
import com.lorvorix.memorina.Memorina;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Starts the launcher from the real manifest and resource APK, as the phone does. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 34, shadows = AndroidLauncherTest.ShadowAndroidGraphics.class)
public class AndroidLauncherTest {
	/** The phone's OpenGL ES 2 is the host's part: Robolectric has no EGL, so this stand-in says yes. */
	@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics")
	public static class ShadowAndroidGraphics {
		@Implementation
		protected boolean checkGL20() {
			return true;
		}
	}

	@Test
	public void launcherHandsLibGdxAMemorinaUnderTheManifestTheme() throws Exception {
		// create() runs onCreate, whose initialize() sets Gdx.app; the listener check depends on
		// that call finishing.
		AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).create().get();
		assertTrue(Gdx.app.getApplicationListener() instanceof Memorina);
		ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
		assertEquals(R.style.GdxTheme, info.getThemeResource());
		assertEquals(R.string.app_name, info.applicationInfo.labelRes);
		assertEquals(R.drawable.ic_launcher, info.applicationInfo.icon);
		assertEquals("Memorina", activity.getString(R.string.app_name));
	}
}
