package com.vallatec.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;

import com.vallatec.android.R;

/**
 * The settings screen's rate and about actions.
 */
public class WikiHelper {

	/**
	 * The store page of this app, for the caller to start.
	 */
	public static Intent rateMe(Context context) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
				+ context.getPackageName()));
	}

	public static void showUs(Context context) {
		new AlertDialog.Builder(context).setTitle(R.string.app_name)
				.setView(LayoutInflater.from(context).inflate(R.layout.about_us, null))
				.setPositiveButton("OK", null).create().show();
	}
}
