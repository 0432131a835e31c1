/*
 * Opens the app as a launcher would and places the widget as a home screen would, printing what
 * came up rather than asserting. The launch intent's component class is loaded by name and built
 * as an activity. The placed widget's direct children are then listed by the entry names of their
 * ids.
 */
package com.vallatec.android;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.vallatec.android.appwidget.WidgetApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in Robolectric, its host here: what the launcher and the home screen do on a
 * phone. Run it with `mvn -B -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup takes the activity through create, start and resume, so its title and views are
		// ready to print.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();
		System.out.println("opened: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");

		int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetApp.class,
				R.layout.widget_4x4);
		ViewGroup widget = (ViewGroup) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
		StringBuilder views = new StringBuilder();
		// Only direct children are listed, and nested views are not walked.
		for (int i = 0; i < widget.getChildCount(); i++) {
			View child = widget.getChildAt(i);
			views.append(' ').append(app.getResources().getResourceEntryName(child.getId()));
		}
		System.out.println("widget " + widgetId + " placed: layout widget_4x4, views" + views);
	}
}
