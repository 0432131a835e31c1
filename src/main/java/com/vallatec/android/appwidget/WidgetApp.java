/*
 * Drives a home-screen widget with two looks: an idle view whose button starts CameraService for
 * that widget, and a running view whose three buttons fire stop, scale and rotate broadcasts. The
 * running view's click intents come from static fields that only loadPendingIntents fills, so it
 * must run before buildRunningView and stay loaded while that view is shown. Both builders read
 * the "skin" int from the "mirror" preferences to choose a matching drawable set. onUpdate puts
 * the idle view on every widget id the system passes.
 */
package com.vallatec.android.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.vallatec.android.CameraService;
import com.vallatec.android.R;

public class WidgetApp extends AppWidgetProvider{
	/**
	 * Shared by every widget instance; its action is the one the stop button broadcasts.
	 */
	final static Intent mStopIntent = new Intent("com.openMobile.STOP_BROADCAST"); 
	
	/**
	 * Null until loadPendingIntents runs and again after unLoadPendingIntents; the three fields
	 * are always set and cleared together.
	 */
	static PendingIntent mStopPendingIntent;
	static PendingIntent mScalePendingIntent;
	static PendingIntent mRotatePendingIntent;
	
	public final static void loadPendingIntents(Context context){
		// All three use requestCode 0 but different actions, so they stay distinct; with flags 0 a
		// matching existing PendingIntent is returned rather than replaced.
		mStopPendingIntent   = PendingIntent.getBroadcast(context, 0, mStopIntent, 0);
		mScalePendingIntent  = PendingIntent.getBroadcast(context, 0, new Intent("com.vallatec.android.scale"), 0);
		mRotatePendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.vallatec.android.rotate"), 0);
	}
	public final static void unLoadPendingIntents(){
		// Only the stop intent is tested because load sets all three at once; calling this when
		// nothing is loaded does nothing.
		if(mStopPendingIntent!=null){
			// Cancelling makes any view still holding these intents inert, and nulling lets a
			// later load create fresh ones.
			mStopPendingIntent.cancel();
			mScalePendingIntent.cancel();
			mRotatePendingIntent.cancel();
			mStopPendingIntent = null;
			mScalePendingIntent = null;
			mRotatePendingIntent = null;
		}
	}
	
	public final static RemoteViews buildIdleView(Context context, int appWidgetId){
		final Intent intent = new Intent(context, CameraService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Extras do not tell PendingIntents apart, so the widget id is the requestCode: each
        // widget keeps its own.
        final PendingIntent pendingIntent = PendingIntent.getService(context, appWidgetId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_4x4);
        // A missing key yields 0, so a fresh install gets the christmas set; an unknown value such
        // as 7 falls to default, which uses the same drawables as skin 1.
        int skin = context.getSharedPreferences("mirror", Context.MODE_WORLD_READABLE).getInt("skin", 0);
        switch(skin){
        	case 0:
        		view.setImageViewResource(R.id.widget_closed_frame, R.drawable.frame_christmas_closed);
                view.setImageViewResource(R.id.startCameraService, R.drawable.christmas_btn_open);
        		break;
        	case 1:
        		view.setImageViewResource(R.id.widget_closed_frame, R.drawable.frame_nomal_closed);
                view.setImageViewResource(R.id.startCameraService, R.drawable.nomal_btn_open);
        		break;
        	case 2:
        		view.setImageViewResource(R.id.widget_closed_frame, R.drawable.frame_flower_closed);
                view.setImageViewResource(R.id.startCameraService, R.drawable.flower_btn_open);
        		break;
        	case 3:
        		view.setImageViewResource(R.id.widget_closed_frame, R.drawable.frame_lover_closed);
                view.setImageViewResource(R.id.startCameraService, R.drawable.lover_btn_open);
        		break;
        	default:
        		view.setImageViewResource(R.id.widget_closed_frame, R.drawable.frame_nomal_closed);
                view.setImageViewResource(R.id.startCameraService, R.drawable.nomal_btn_open);
        }
        // Only the start button is clickable in the idle view; tapping it starts CameraService
        // with this widget's id as an extra.
        view.setOnClickPendingIntent(R.id.startCameraService, pendingIntent);
        return view;
	}
	
	public final static RemoteViews buildRunningView(Context context, int appWidgetId){
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.widget_running_4x4);
        
        // Same skin lookup and fallback as buildIdleView, so both states of one widget show a
        // matching theme.
        int skin = context.getSharedPreferences("mirror", Context.MODE_WORLD_READABLE).getInt("skin", 0);
        switch(skin){
        case 0:
    		view.setImageViewResource(R.id.widget_running_img_frame, R.drawable.frame_christmas_opened);
    		view.setImageViewResource(R.id.stopCameraService, R.drawable.christmas_btn_close);
    		view.setImageViewResource(R.id.prefs_scale, R.drawable.christmas_btn_flip);
    		view.setImageViewResource(R.id.prefs_rotate, R.drawable.christmas_btn_rotate);
    		break;
    	case 1:
    		view.setImageViewResource(R.id.widget_running_img_frame, R.drawable.frame_nomal_opened);
    		view.setImageViewResource(R.id.stopCameraService, R.drawable.nomal_btn_close);
    		view.setImageViewResource(R.id.prefs_scale, R.drawable.nomal_btn_flip);
    		view.setImageViewResource(R.id.prefs_rotate, R.drawable.nomal_btn_rotate);
    		break;
    	case 2:
    		view.setImageViewResource(R.id.widget_running_img_frame, R.drawable.frame_flower_opened);
    		view.setImageViewResource(R.id.stopCameraService, R.drawable.flower_btn_close);
    		view.setImageViewResource(R.id.prefs_scale, R.drawable.flower_btn_flip);
    		view.setImageViewResource(R.id.prefs_rotate, R.drawable.flower_btn_rotate);
    		break;
    	case 3:
    		view.setImageViewResource(R.id.widget_running_img_frame, R.drawable.frame_lover_opened);
    		view.setImageViewResource(R.id.stopCameraService, R.drawable.lover_btn_close);
    		view.setImageViewResource(R.id.prefs_scale, R.drawable.lover_btn_flip);
    		view.setImageViewResource(R.id.prefs_rotate, R.drawable.lover_btn_rotate);
    		break;
    	default:
    		view.setImageViewResource(R.id.widget_running_img_frame, R.drawable.frame_nomal_opened);
    		view.setImageViewResource(R.id.stopCameraService, R.drawable.nomal_btn_close);
    		view.setImageViewResource(R.id.prefs_scale, R.drawable.nomal_btn_flip);
    		view.setImageViewResource(R.id.prefs_rotate, R.drawable.nomal_btn_rotate);
        }
        
		// These are the shared static intents, identical for every widget id, so the appWidgetId
		// parameter does not change any click target.
		view.setOnClickPendingIntent(R.id.stopCameraService, mStopPendingIntent);
		view.setOnClickPendingIntent(R.id.prefs_scale, mScalePendingIntent);
		view.setOnClickPendingIntent(R.id.prefs_rotate, mRotatePendingIntent);
		
		return view;
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.d("WatchTask", "onUpdate");
		// Collected only for the console print; ids {3, 7} give "3,7," with a trailing comma.
		String ids="";
		for(int i=0;i<appWidgetIds.length;i++){
			ids += appWidgetIds[i]+",";
			RemoteViews view = buildIdleView(context, appWidgetIds[i]);
			// Every update resets the widget to the idle view, whatever state it showed before.
			appWidgetManager.updateAppWidget(appWidgetIds[i], view);
		}
		
		System.out.println("IDS:"+ids);
	}
}
