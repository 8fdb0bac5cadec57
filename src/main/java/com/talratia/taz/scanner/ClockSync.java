/*
 * Maps sensor event timestamps onto the uptime millisecond clock. The first addSample call stores
 * a reference pair. The next call with a nonzero uptime gap chooses the unit and fixes the offset,
 * and isReady then turns true.
 */
package com.talratia.taz.scanner;

import android.os.SystemClock;

public final class ClockSync
{
	private long divisor;
	private long lastUptime = -1L;
	private long lastEventTime;
	private long offset = -1L;
	private boolean ready = false;

	public final void addSample(long sensorEventTime)
	{
		long uptime = SystemClock.uptimeMillis();
		if (this.lastUptime == -1L) {
			this.lastUptime = SystemClock.uptimeMillis();
			this.lastEventTime = sensorEventTime;
			return;
		}
		if (this.offset == -1L) {
			long eventDelta = sensorEventTime - this.lastEventTime;
			long uptimeDelta = uptime - this.lastUptime;
			this.lastUptime = uptime;
			this.lastEventTime = sensorEventTime;
			if (uptimeDelta == 0L) {
				return;
			}
			// Event times advancing much faster than uptime are taken as nanoseconds.
			this.divisor = ( (eventDelta / uptimeDelta > 1000L) ? 1000000L : 1L );

			// Example: an event at 5,000,000,000 ns with uptime 4000 gives an offset of 5000 -
			// 4000 = 1000, so a later event at 5,500,000,000 maps to 4500.
			this.offset = (sensorEventTime / this.divisor - uptime);
			this.ready = true;
		}
	}
	
	public final boolean isReady() {
		return ready;
	}
	
	/**
	 * Call only once isReady is true: before that divisor is zero and the division throws
	 * ArithmeticException.
	 */
	public final long toEventTime(long sensorEventTime) {
		return sensorEventTime / this.divisor - this.offset;
	}


}
