/*
 * Drives CameraService in Robolectric the way the widget does. A tap on the placed widget's open
 * button yields a start intent, which the test hands to a built service. Later taps on the running
 * widget send the scale, rotate and stop broadcasts. Each picture check feeds a made-up NV21 frame
 * through the shadow camera's preview callback and reads the result back from the widget's image
 * view, so the whole path from frame to conversion to widget update is exercised. The service
 * controller and widget id are set by open, which each test calls first.
 */
package com.vallatec.android;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;

import com.vallatec.android.appwidget.WidgetApp;
import com.vallatec.android.util.PowerHelper;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private int widgetId;
	private ServiceController<CameraService> service;

	@Before
	public void setUp() {
		// PowerHelper is one per process; each test has an application of its own.
		ReflectionHelpers.setStaticField(PowerHelper.class, "sPowerHelper", null);
	}

	/** Places the widget, taps its open button and starts the service the tap asks for. */
	private void open() {
		widgetId = widgets.createWidget(WidgetApp.class, R.layout.widget_4x4);
		widgets.getViewFor(widgetId).findViewById(R.id.startCameraService).performClick();
		// The intent comes from the open button's click, so it carries this widget's id.
		// startCommand runs onStartCommand with it, which shows the running view and opens the
		// camera.
		service = Robolectric.buildService(CameraService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);
	}

	private void tap(int buttonId) {
		widgets.getViewFor(widgetId).findViewById(buttonId).performClick();
		// Running the main looper's queue lets the broadcast from the tap reach the service's
		// receiver before the next frame is sent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Camera camera() {
		// The camera that openCamera opened, read from the private field.
		return ReflectionHelpers.getField(service.get(), "mCamera");
	}

	/** Sends a 640x480 NV21 frame, dark on the left half and light on the right, and returns the picture. */
	private Bitmap showFrame() {
		// 460800 bytes: a 307200-byte Y plane for 640x480, and half that again for the interleaved
		// V and U bytes.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		// 128 in every chroma byte makes d and e zero in nv21ToArgb, so a pixel's colour follows
		// its Y byte alone.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < 480; y++) {
			// Y 16 gives c = 0 and black. Y 235 gives c = 219 and (298*219+128)>>8 = 255, so
			// white.
			Arrays.fill(nv21, y * 640, y * 640 + 320, (byte) 16);
			Arrays.fill(nv21, y * 640 + 320, y * 640 + 640, (byte) 235);
		}
		// Calls onPreviewFrame with the frame, which builds the picture and updates the widget.
		shadowOf(camera()).invokePreviewCallback(nv21);
		ImageView image = widgets.getViewFor(widgetId).findViewById(R.id.image);
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/**
	 * The halves convert to exactly 255 and 0. The margins only ask which half a pixel came from.
	 */
	private static boolean light(int color) {
		return Color.red(color) > 200 && Color.green(color) > 200 && Color.blue(color) > 200;
	}

	private static boolean dark(int color) {
		return Color.red(color) < 40 && Color.green(color) < 40 && Color.blue(color) < 40;
	}

	@Test
	public void openShowsTheCameraInTheWidget() {
		open();
		assertTrue(shadowOf(camera()).isPreviewing());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		assertEquals(app.getString(R.string.notification_tip), shadowOf(notifications)
				.getNotification(14326).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Bitmap picture = showFrame();
		int middle = picture.getHeight() / 2;
		// At the default quality the picture is 160x120, and column 0 samples frame column 0, in
		// the dark half.
		assertTrue(dark(picture.getPixel(0, middle)));
		assertTrue(light(picture.getPixel(picture.getWidth() - 1, middle)));
	}

	@Test
	public void flipMirrorsThePictureAndFlipsBack() {
		open();
		tap(R.id.prefs_scale);
		Bitmap flipped = showFrame();
		int middle = flipped.getHeight() / 2;
		// Flipped, output column 0 reads fx = 159, which is frame column 159*640/160 = 636, in the
		// light half.
		assertTrue(light(flipped.getPixel(0, middle)));
		assertTrue(dark(flipped.getPixel(flipped.getWidth() - 1, middle)));

		tap(R.id.prefs_scale);
		assertTrue(dark(showFrame().getPixel(0, middle)));
	}

	@Test
	public void rotateTurnsThePictureAQuarterEachTap() {
		open();
		Bitmap upright = showFrame();
		tap(R.id.prefs_rotate);
		Bitmap turned = showFrame();
		// A quarter turn swaps the sides, so 160x120 becomes 120x160.
		assertEquals(upright.getWidth(), turned.getHeight());
		assertEquals(upright.getHeight(), turned.getWidth());
		// Turned clockwise, the dark left side is on top.
		int centre = turned.getWidth() / 2;
		// In the 90 case u = y, so row 0 samples frame column 0, and the last row, u = 159,
		// samples column 636.
		assertTrue(dark(turned.getPixel(centre, 0)));
		assertTrue(light(turned.getPixel(centre, turned.getHeight() - 1)));

		tap(R.id.prefs_rotate);
		Bitmap upsideDown = showFrame();
		assertEquals(upright.getWidth(), upsideDown.getWidth());
		// At 180, column 0 reads u = pw - 1 = 159, which is on the light side.
		assertTrue(light(upsideDown.getPixel(0, upsideDown.getHeight() / 2)));
	}

	@Test
	public void higherQualityGivesALargerPicture() {
		open();
		int width = 0;
		// mirror_param 0, 1 and 2 give 160x120, 240x180 and 320x240. onStartCommand reads the
		// setting again each time but keeps the open camera.
		for (int param = 0; param <= 2; param++) {
			app.getSharedPreferences("Common", Context.MODE_PRIVATE).edit()
					.putInt("mirror_param", param).commit();
			// startId 2 to 4, after the 1 used by open.
			service.startCommand(0, param + 2);
			Bitmap picture = showFrame();
			assertTrue(picture.getWidth() > width);
			// The largest picture, 320x240 at four bytes a pixel, is 307200 bytes, under the
			// 524288 checked here.
			assertTrue(picture.getByteCount() < 1024 * 1024 / 2);
			width = picture.getWidth();
		}
	}

	@Test
	public void stopPutsTheIdleWidgetBackAndReleasesAll() {
		open();
		Camera camera = camera();
		tap(R.id.stopCameraService);
		// The stop broadcast only calls stopSelf, so the release work in onDestroy is checked
		// after the explicit destroy.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// The host ends a service that stopped itself.
		service.destroy();

		// onDestroy undoes everything onStartCommand took. The camera is released, the wake lock
		// let go and the notification removed, and the idle view, with its open button and without
		// the image, is back in the widget.
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(14326));
		assertNotNull(widgets.getViewFor(widgetId).findViewById(R.id.startCameraService));
		assertNull(widgets.getViewFor(widgetId).findViewById(R.id.image));
	}
}
