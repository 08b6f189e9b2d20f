/*
 * Shows short toasts one at a time: the toast kept in the static field is cancelled before the new
 * one is shown.
 */
package com.ixnovel.appcore.util.ui;

import android.content.Context;
import android.widget.Toast;

public class Toaster {
	private static Toast prevToast = null;

	public static void makeShortToast(Context context, String message) {
		if (prevToast != null)
			prevToast.cancel();
		prevToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		prevToast.show();
	}

}
