/*
 * Plain holder for a start, an end and a total, set directly.
 */
package com.zaltalia.app.player.data;

public class TimeSpan {
	public long start;
	public long end;
	public long total;
}
