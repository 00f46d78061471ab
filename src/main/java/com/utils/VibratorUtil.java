/*
 * Runs the device vibrator once for a given number of milliseconds.
 */
package com.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

	/** 震动 milliseconds 毫秒 */
	public static void Vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
