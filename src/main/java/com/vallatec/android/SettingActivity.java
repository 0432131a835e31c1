/*
 * Shows a settings screen that loads a stored mirror quality level from the "Common" preferences,
 * checks the matching radio button and writes the level back when another button is selected. Two
 * galleries share one adapter class: tapping a skin asks for confirmation before storing its
 * position in the separate "mirror" preferences, while the help gallery only shows step images.
 * Three buttons hand off to rating, feedback and about helpers.
 */
package com.vallatec.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.vallatec.android.util.WikiHelper;

public class SettingActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private final String TAG = SettingActivity.class.getSimpleName();

	private Gallery mGlaSkins = null;
	private Gallery mGlaHelps = null;
	private RadioButton mRadQualityH = null;
	private RadioButton mRadQualityN = null;
	private RadioButton mRadQualityL = null;
	private SharedPreferences mSharedPreferences = null;
	/**
	 * Quality level: 0 low, 1 normal, 2 high; initControl replaces this starting value with the
	 * stored one.
	 */
	private int mMirrorParam = 1;
	/**
	 * HELP and SKIN pick which drawable array an ImageAdapter shows.
	 */
	private final byte HELP = 0;
	private final byte SKIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initControl();
	}

	private void initControl() {
		mSharedPreferences = getSharedPreferences("Common",
				Context.MODE_PRIVATE);
		// With no stored value the default 0 makes the low quality button checked.
		mMirrorParam = mSharedPreferences.getInt("mirror_param", 0);
		mRadQualityH = (RadioButton) findViewById(R.id.setting_rad_qualityH);
		mRadQualityH.setOnCheckedChangeListener(this);
		mRadQualityN = (RadioButton) findViewById(R.id.setting_rad_qualityN);
		mRadQualityN.setOnCheckedChangeListener(this);
		mRadQualityL = (RadioButton) findViewById(R.id.setting_rad_qualityL);
		mRadQualityL.setOnCheckedChangeListener(this);
		// Listeners are attached first, so checking a button here calls onCheckedChanged and
		// commits the same value again; a stored value outside 0 to 2 leaves every button
		// unchecked.
		switch (mMirrorParam) {
		case 0:
			mRadQualityL.setChecked(true);
			break;
		case 1:
			mRadQualityN.setChecked(true);
			break;
		case 2:
			mRadQualityH.setChecked(true);
			break;
		}

		mGlaSkins = (Gallery) findViewById(R.id.setting_glaSkins);
		mGlaSkins.setAdapter(new ImageAdapter(this, SKIN));
		mGlaSkins.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The gallery position becomes the skin id, so tapping the second frame stores 1,
				// following the order of mSkins.
				showSkinChangeTip(position);
			}
		});

		mGlaHelps = (Gallery) findViewById(R.id.setting_glaHelps);
		mGlaHelps.setAdapter(new ImageAdapter(this, HELP));
		findViewById(R.id.setting_btn_about).setOnClickListener(this);
		findViewById(R.id.setting_btn_feedback).setOnClickListener(this);
		findViewById(R.id.setting_btn_rate).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_btn_rate:
			startActivity(WikiHelper.rateMe(this));
			break;
		case R.id.setting_btn_feedback:
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case R.id.setting_btn_about:
			WikiHelper.showUs(this);
			break;
		}
	}

	private void showSkinChangeTip(final int skinId) {
		final SharedPreferences preferences = getSharedPreferences(
				"mirror", Context.MODE_PRIVATE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.skin_change_tip))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only OK stores the skin; NO leaves it unchanged, and
						// setCancelable(false) stops the back key from dismissing the dialog
						// without a choice.
						preferences.edit().putInt("skin", skinId)
								.commit();
						// The event name carries the skin id, for example "skin_2" for the third
						// frame.
						MobclickAgent.onEvent(SettingActivity.this,
								"skin_" + skinId);
					}
				}).setNegativeButton("NO", null)
				.setMessage(getString(R.string.skin_change_info))
				.setCancelable(false).create().show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls with isChecked false are ignored, so only the newly selected button updates and
		// saves the level.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.setting_rad_qualityH:
				mMirrorParam = 2;
				Log.i(TAG, "0");
				break;
			case R.id.setting_rad_qualityN:
				Log.i(TAG, "1");
				mMirrorParam = 1;
				break;
			case R.id.setting_rad_qualityL:
				mMirrorParam = 0;
				Log.i(TAG, "2");
				break;
			}
			// commit writes synchronously, so the level is saved before this method returns.
			mSharedPreferences.edit()
					.putInt("mirror_param", mMirrorParam)
					.commit();
			Log.i(TAG, "update");
		}
	}

	/**
	 * Supplies ImageViews for either gallery from the array chosen in the constructor.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Integer[] mImageIds = { R.drawable.mirror_help_step1,
				R.drawable.mirror_help_step2, R.drawable.mirror_help_step3 };
		private Integer[] mSkins = { R.drawable.frame_christmas_closed,
				R.drawable.frame_nomal_closed, R.drawable.frame_flower_closed,
				R.drawable.frame_lover_closed };
		private Context mContext;
		private Integer[] mImageItem;

		public ImageAdapter(Context context, byte type) {
			mContext = context;
			// A type other than HELP or SKIN leaves mImageItem null, and getCount would then
			// throw.
			switch (type) {
			case HELP:
				mImageItem = mImageIds;
				break;
			case SKIN:
				mImageItem = mSkins;
				break;
			}
		}

		@Override
		public int getCount() {
			return mImageItem.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the drawable id.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Make an ImageView to show a picture
			ImageView imageView = new ImageView(mContext);
			// A new ImageView is built on every call; convertView is not reused.
			imageView.setImageResource(mImageItem[position]);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return imageView;
		}
	}
}
