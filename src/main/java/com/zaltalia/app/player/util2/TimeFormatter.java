/*
 * Formats a millisecond duration as h:mm:ss, or as mm:ss when a zero hour may be dropped.
 */
package com.zaltalia.app.player.util2;

public class TimeFormatter {
	public static String format(long millis, boolean omitZeroHours) {
		long hours, minutes, seconds;
		String strHours, strMinutes, strSeconds;

		// Each unit subtracts the larger ones already counted: 3,725,000 ms gives hours 1, minutes
		// 62 - 60 = 2 and seconds 5, so "1:02:05".
		hours = millis / (1000 * 60 * 60);
		minutes = ((millis / (1000 * 60)) - (hours * 60));
		seconds = ((millis / 1000) - ((hours * (60 * 60)) + (minutes * 60)));

		strHours = String.valueOf(hours);
		strMinutes = String.valueOf(minutes);
		strSeconds = String.valueOf(seconds);

		if (strMinutes.length() < 2) {
			strMinutes = "0" + strMinutes;
		}
		
		if (strSeconds.length() < 2) {
			strSeconds = "0" + strSeconds;
		}
		
		// Hours are never padded, and they are dropped only when exactly 0, so 125,000 ms gives
		// "02:05".
		if (omitZeroHours && strHours.compareTo("0") == 0) {
			return strMinutes + ":" + strSeconds;
		}
		
		return strHours + ":" + strMinutes + ":" + strSeconds;
	}
}
