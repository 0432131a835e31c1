/*
 * Checks that a newly placed widget takes its closed frame and open button images from the skin
 * stored in the "mirror" preferences. It also checks that the open button starts CameraService for
 * that widget. Each row stores a skin and then places a new widget, so the images come from the
 * skin set just before.
 */
package com.vallatec.android.appwidget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.vallatec.android.CameraService;
import com.vallatec.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetAppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void placedWidgetShowsTheSkinAndItsOpenButtonStartsTheMirror() {
		// Skins 0 to 3, then a value out of range, which takes the skin 1 images.
		int[][] skinFrameButton = {
				{ 0, R.drawable.frame_christmas_closed, R.drawable.christmas_btn_open },
				{ 1, R.drawable.frame_nomal_closed, R.drawable.nomal_btn_open },
				{ 2, R.drawable.frame_flower_closed, R.drawable.flower_btn_open },
				{ 3, R.drawable.frame_lover_closed, R.drawable.lover_btn_open },
				{ 7, R.drawable.frame_nomal_closed, R.drawable.nomal_btn_open } };
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		for (int[] row : skinFrameButton) {
			app.getSharedPreferences("mirror", Context.MODE_PRIVATE).edit().putInt("skin", row[0]).commit();
			int widgetId = widgets.createWidget(WidgetApp.class, R.layout.widget_4x4);
			View widget = widgets.getViewFor(widgetId);
			// getCreatedFromResId gives the drawable resource each image was set from.
			assertEquals(row[1], shadowOf(((ImageView) widget.findViewById(R.id.widget_closed_frame))
					.getDrawable()).getCreatedFromResId());
			ImageView open = widget.findViewById(R.id.startCameraService);
			assertEquals(row[2], shadowOf(open.getDrawable()).getCreatedFromResId());

			open.performClick();
			// The click starts the service through the widget's intent. Its extra must name this
			// widget, which onStartCommand reads to know which widget to draw into.
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(CameraService.class.getName(), started.getComponent().getClassName());
			assertEquals(widgetId, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		}
	}
}
