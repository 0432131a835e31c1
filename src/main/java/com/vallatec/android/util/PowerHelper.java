/*
 * Holds one lazily created shared instance that wraps a screen-bright wake lock, the notification
 * manager and screen brightness helpers. getInstants returns the instance, but initMe must then
 * run with a Context before the notification or wake-lock methods are used, since only it fills
 * those fields. Later initMe calls keep the first Context. The wake-lock pair is guarded by a
 * flag, so repeated calls acquire or release only once.
 */
package com.vallatec.android.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.PowerManager;
import android.view.WindowManager;

public class PowerHelper {
	public Context mContext = null;
    private NotificationManager mNotiManager;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	private boolean mIsLocked;
	private static PowerHelper sPowerHelper = null;
	
	private PowerHelper() {
		
	}
	
    /**
     * The null check makes this run once; a second call with another Context is ignored.
     */
    public void initMe(Context context) {
		if (mContext == null) {
			mContext = context;
			mPowerManager = (PowerManager) mContext
			.getSystemService(Context.POWER_SERVICE);
			mWakeLock = mPowerManager.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BackLight");
	
			mNotiManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}
	
    public static PowerHelper getInstants() {
		if (sPowerHelper == null) {
			sPowerHelper = new PowerHelper();
		}
		return sPowerHelper;
	}
	

    public void setNotificationBar(Notification n) {
        // The fixed id makes each call replace the previous notification and lets
        // removeNoification cancel exactly that one.
        mNotiManager.notify(14326, n);
    }
    
    public void removeNoification(){
        mNotiManager.cancel(14326);
    }
    public NotificationManager getNotificationManager(){
    	return mNotiManager;
    }
	
	/**
	 * 获取当前系统的屏幕亮度
	 * 
	 * @return 当前屏幕亮度值 0--255，越亮值越大
	 */
	public float getCurrentBrightness(Context context) {
		float curBrightnessValue = 0;
		try {
			curBrightnessValue = android.provider.Settings.System.getInt(
					context.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return curBrightnessValue;
	}
	
	public void setBrightnessCuostom(float progress, Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// This brightness applies only to the activity's window and uses the 0 to 1 window scale,
		// not the 0 to 255 system value.
		lp.screenBrightness = progress;
		activity.getWindow().setAttributes(lp);
	}
	
	public void wakeLock() {
		// The flag keeps acquire and release balanced: calling wakeLock twice then wakeUnlock once
		// fully releases the lock.
		if(!mIsLocked){
			mIsLocked = true;
			mWakeLock.acquire();
		}
	}
	
	public void wakeUnlock() {
		if(mIsLocked){
			mIsLocked = false;
			mWakeLock.release();
		}
	}
}
