/*
 * Helpers that show a non-cancelable alert with a single OK button and the app's icon. The
 * resource-id overloads resolve their strings and delegate to the string overload; the
 * two-argument one uses the app name as the title.
 */
package com.talteto.passenger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Dialogs {

	public static void showFullDialog(Context context, int titleResId, int messageResId, Runnable runnable) {
		showFullDialog(context, context.getString(titleResId), context.getString(messageResId), runnable);
	}

	public static void showFullDialog(Context context, int messageResId, Runnable runnable) {
		showFullDialog(context, context.getString(R.string.app_name), context.getString(messageResId), runnable);
	}

	public static void showFullDialog(Context context, String title, String message, final Runnable runnable) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setTitle(title).setCancelable(false).setIcon(PassengerApplication.getInstance().getIconResourceId())
				.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					// The optional runnable runs before the dialog is dismissed, so it runs while
					// the dialog is still open.
					public void onClick(DialogInterface dialog, int id) {
						if (runnable != null) {
							runnable.run();
						}
						dialog.dismiss();
					}

				});
		AlertDialog alert = builder.create();
		if (!PassengerApplication.getInstance().isOnBackground) {
			alert.show();
		}
		alert.show();

	}
}
