/*
 * Keeps a launch count in the private "apprater" preferences, read and written back on every call.
 * The call that brings the count to the limit shows a dialog whose positive button opens this
 * package's store page, and stores 0 instead of the count.
 */
package com.sydero.wmusic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's launches and, every LAUNCHES_UNTIL_PROMPT launches, asks the user to rate it.
 */
public class AppRater {

	static final int LAUNCHES_UNTIL_PROMPT = 5;

	public static void app_launched(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// A missing key reads as 0, so with a limit of 5 the fifth call is the one that prompts.
		int launches = prefs.getInt("launch_count", 0) + 1;
		if (launches >= LAUNCHES_UNTIL_PROMPT) {
			// Counting starts over, so Later asks again after as many launches.
			launches = 0;
			new AlertDialog.Builder(context)
			.setMessage(context.getString(R.string.rate_message))
			.setPositiveButton(context.getString(R.string.rate), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
				}
			})
			.setNegativeButton(context.getString(R.string.later), null)
			.show();
		}
		prefs.edit().putInt("launch_count", launches).commit();
	}
}
