/*
 * Checks PowerHelper's two brightness calls against one activity. The reading comes from the
 * system brightness setting, and the custom value lands in the activity window's screenBrightness.
 */
package com.vallatec.android.util;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PowerHelperTest {

	@Test
	public void readsSystemBrightnessAndSetsTheWindows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 180);
		// The stored 180 comes back as a float, checked with no tolerance.
		assertEquals(180f, PowerHelper.getInstants().getCurrentBrightness(activity), 0f);

		PowerHelper.getInstants().setBrightnessCuostom(0.25f, activity);
		assertEquals(0.25f, activity.getWindow().getAttributes().screenBrightness, 0f);
	}
}
