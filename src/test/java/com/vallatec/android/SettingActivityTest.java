/*
 * Exercises the settings screen through its launcher intent, checking what each control stores,
 * shows or starts. Quality radio buttons write mirror_param to the "Common" preferences, and a
 * fresh launch must check the matching button. A skin choice goes through a confirm dialog and
 * reaches the "mirror" preferences only on OK. The rate, about and feedback buttons are judged by
 * the intent they start or the dialog they show. Event and feedback output is read back from the
 * log.
 */
package com.vallatec.android;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the app as the launcher does. */
	private SettingActivity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails early if the launcher entry resolves to another activity, since every test reaches
		// the screen this way.
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private boolean checked(SettingActivity activity, int id) {
		return ((RadioButton) activity.findViewById(id)).isChecked();
	}

	private AlertDialog tapForDialog(SettingActivity activity, int id) {
		activity.findViewById(id).performClick();
		// The dialog is found as the latest one shown, so this must run right after the click that
		// opens it.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void tap(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs pending main-looper work so the button's effects are in place before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void qualityIsStoredAndCheckedOnReopen() {
		SettingActivity activity = launch();
		// With no stored setting, low quality is checked first.
		assertTrue(checked(activity, R.id.setting_rad_qualityL));
		// The order high, normal, low makes each click store a value different from the one
		// before.
		int[][] buttonAndParam = { { R.id.setting_rad_qualityH, 2 },
				{ R.id.setting_rad_qualityN, 1 }, { R.id.setting_rad_qualityL, 0 } };
		for (int[] pair : buttonAndParam) {
			activity.findViewById(pair[0]).performClick();
			assertEquals(pair[1], prefs("Common").getInt("mirror_param", -1));
			// A new launch must read the stored value, since it does not share the last activity's
			// state.
			SettingActivity reopened = launch();
			for (int[] other : buttonAndParam) {
				// other == pair compares the row arrays by identity, so only the button just
				// clicked may be checked.
				assertEquals(other == pair, checked(reopened, other[0]));
			}
		}
	}

	@Test
	public void skinIsStoredOnOkOnly() {
		SettingActivity activity = launch();
		Gallery skins = activity.findViewById(R.id.setting_glaSkins);
		// Choosing skin 2 opens a confirm dialog rather than storing at once.
		skins.performItemClick(null, 2, 2);
		tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		// Cancel leaves no skin key and logs no analytics event.
		assertFalse(prefs("mirror").contains("skin"));
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").isEmpty());

		skins.performItemClick(null, 2, 2);
		tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// OK stores the chosen position and logs one event named after it.
		assertEquals(2, prefs("mirror").getInt("skin", -1));
		assertEquals("event: skin_2", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);
	}

	@Test
	public void helpShowsTheThreeSteps() {
		Gallery helps = launch().findViewById(R.id.setting_glaHelps);
		int[] steps = { R.drawable.mirror_help_step1, R.drawable.mirror_help_step2,
				R.drawable.mirror_help_step3 };
		// The help gallery holds exactly the three step images, in order.
		assertEquals(steps.length, helps.getAdapter().getCount());
		for (int i = 0; i < steps.length; i++) {
			ImageView step = (ImageView) helps.getAdapter().getView(i, null, helps);
			// Each item is built with no view to reuse, and its image must come from the matching
			// step drawable.
			assertEquals(steps[i], shadowOf(step.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void rateOpensTheStorePage() {
		SettingActivity activity = launch();
		activity.findViewById(R.id.setting_btn_rate).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// Matches WikiHelper.rateMe with this app's package name.
		assertEquals("market://details?id=com.vallatec.android", started.getDataString());
	}

	@Test
	public void aboutShowsTheAboutText() {
		AlertDialog dialog = tapForDialog(launch(), R.id.setting_btn_about);
		assertTrue(dialog.isShowing());
		// The dialog's custom view is the about_us layout, and its first two children are the text
		// views checked here.
		ViewGroup about = (ViewGroup) shadowOf(dialog).getView();
		assertEquals(app.getString(R.string.about_us_app_info),
				((TextView) about.getChildAt(0)).getText().toString());
		assertEquals(app.getString(R.string.about_us_sign),
				((TextView) about.getChildAt(1)).getText().toString());
	}

	@Test
	public void feedbackFormSendsItsText() {
		AlertDialog dialog = tapForDialog(launch(), R.id.setting_btn_feedback);
		assertTrue(dialog.isShowing());
		((EditText) shadowOf(dialog).getView()).setText("Works well");
		tap(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("feedback: Works well", ShadowLog.getLogsForTag("UMFeedbackService").get(0).msg);
	}
}
