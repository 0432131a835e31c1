package com.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

/**
 * Stand-in for the feedback SDK, which cannot be had here: a plain feedback form whose text goes
 * to the log, as the feedback server cannot be reached.
 */
public class UMFeedbackService {
	private static final String TAG = "UMFeedbackService";

	public static void openUmengFeedbackSDK(Context context) {
		final EditText text = new EditText(context);
		text.setHint("Your feedback");
		new AlertDialog.Builder(context).setTitle("Feedback").setView(text)
				.setPositiveButton("Send", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.i(TAG, "feedback: " + text.getText());
					}
				}).setNegativeButton("Cancel", null).create().show();
	}
}
