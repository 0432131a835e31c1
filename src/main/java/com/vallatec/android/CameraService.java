package com.vallatec.android;

import java.io.IOException;

import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.vallatec.android.appwidget.WidgetApp;
import com.vallatec.android.util.PowerHelper;

/**
 * Runs the front camera while the widget is open and puts each preview frame into the running
 * widget's picture. The widget's stop, scale and rotate buttons reach it through broadcasts.
 */
public class CameraService extends Service implements Camera.PreviewCallback {

	private final String TAG = CameraService.class.getSimpleName();
	// Picture widths for mirror_param 0 (low), 1 (normal) and 2 (high). At high a 320x240 picture
	// is 300 KB, well under the 1 MB a widget update may carry.
	private static final int[] PICTURE_WIDTHS = { 160, 240, 320 };

	private Camera mCamera = null;
	private Camera.Size mPreviewSize = null;
	private AppWidgetManager mAppWidgetManager = null;
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private int mMirrorParam = 0;
	private boolean mFlipped = false;
	private int mRotation = 0;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.vallatec.android.scale".equals(action)) {
				mFlipped = !mFlipped;
			} else if ("com.vallatec.android.rotate".equals(action)) {
				mRotation = (mRotation + 90) % 360;
			} else {
				// The stop broadcast; onDestroy puts the widget back.
				stopSelf();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mAppWidgetManager = AppWidgetManager.getInstance(this);
		IntentFilter filter = new IntentFilter("com.openMobile.STOP_BROADCAST");
		filter.addAction("com.vallatec.android.scale");
		filter.addAction("com.vallatec.android.rotate");
		registerReceiver(mReceiver, filter);
		PowerHelper.getInstants().initMe(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		mMirrorParam = getSharedPreferences("Common", Context.MODE_PRIVATE)
				.getInt("mirror_param", 0);
		WidgetApp.loadPendingIntents(this);
		mAppWidgetManager.updateAppWidget(mAppWidgetId,
				WidgetApp.buildRunningView(this, mAppWidgetId));
		if (mCamera == null) {
			openCamera();
		}
		PowerHelper powerHelper = PowerHelper.getInstants();
		powerHelper.wakeLock();
		powerHelper.setNotificationBar(new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.notification_tip))
				.setOngoing(true).build());
		return START_NOT_STICKY;
	}

	/**
	 * Opens the front camera, or the default one where there is none, and starts its preview.
	 */
	private void openCamera() {
		int front = -1;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				front = i;
			}
		}
		mCamera = front < 0 ? Camera.open() : Camera.open(front);
		mPreviewSize = mCamera.getParameters().getPreviewSize();
		try {
			// The preview runs only while it has somewhere to draw.
			mCamera.setPreviewTexture(new SurfaceTexture(0));
		} catch (IOException e) {
			Log.e(TAG, "preview texture", e);
		}
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		RemoteViews view = WidgetApp.buildRunningView(this, mAppWidgetId);
		view.setImageViewBitmap(R.id.image, toPicture(data));
		mAppWidgetManager.updateAppWidget(mAppWidgetId, view);
	}

	/**
	 * Makes the widget's picture from an NV21 frame: scaled to the quality's width, then turned
	 * mRotation degrees clockwise, and mirrored left to right when flipped.
	 */
	private Bitmap toPicture(byte[] data) {
		int w = mPreviewSize.width;
		int h = mPreviewSize.height;
		int pw = Math.min(PICTURE_WIDTHS[mMirrorParam], w);
		int ph = pw * h / w;
		boolean turned = mRotation % 180 != 0;
		int outW = turned ? ph : pw;
		int outH = turned ? pw : ph;
		int[] pixels = new int[outW * outH];
		for (int y = 0; y < outH; y++) {
			for (int x = 0; x < outW; x++) {
				int fx = mFlipped ? outW - 1 - x : x;
				// (u, v) is the point of the unturned picture that lands here.
				int u, v;
				switch (mRotation) {
				case 90:
					u = y;
					v = ph - 1 - fx;
					break;
				case 180:
					u = pw - 1 - fx;
					v = ph - 1 - y;
					break;
				case 270:
					u = pw - 1 - y;
					v = fx;
					break;
				default:
					u = fx;
					v = y;
				}
				pixels[y * outW + x] = nv21ToArgb(data, w, h, u * w / pw, v * h / ph);
			}
		}
		return Bitmap.createBitmap(pixels, outW, outH, Bitmap.Config.ARGB_8888);
	}

	/**
	 * The colour at (x, y) of an NV21 frame: a full Y plane, then a V and a U byte for each 2x2
	 * block.
	 */
	private static int nv21ToArgb(byte[] data, int w, int h, int x, int y) {
		int c = (data[y * w + x] & 0xff) - 16;
		int uv = w * h + (y / 2) * w + (x & ~1);
		int e = (data[uv] & 0xff) - 128;
		int d = (data[uv + 1] & 0xff) - 128;
		int r = clamp((298 * c + 409 * e + 128) >> 8);
		int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
		int b = clamp((298 * c + 516 * d + 128) >> 8);
		return 0xff000000 | (r << 16) | (g << 8) | b;
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : value > 255 ? 255 : value;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		PowerHelper powerHelper = PowerHelper.getInstants();
		powerHelper.wakeUnlock();
		powerHelper.removeNoification();
		WidgetApp.unLoadPendingIntents();
		mAppWidgetManager.updateAppWidget(mAppWidgetId,
				WidgetApp.buildIdleView(this, mAppWidgetId));
		super.onDestroy();
	}
}
