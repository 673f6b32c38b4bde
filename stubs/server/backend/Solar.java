// Stand-in for the app's backend server (not available): the power model (a day curve) and its integral, energy.
package backend;

import java.util.Calendar;

/** Output of 1 Wp (times a station's factor): a sine bell from 6:00 to 18:00, zero at night. */
class Solar {
	static final double RISE = 6;
	static final double SET = 18;

	/** Share of the peak at hour h of the day (0..24). */
	static double curve(double h) {
		return h <= RISE || h >= SET ? 0 : Math.sin(Math.PI * (h - RISE) / (SET - RISE));
	}

	static double curve(Calendar c) {
		return curve(hours(c));
	}

	/** Integral of the curve from 0:00 to hour h, in hours. */
	static double area(double h) {
		double len = SET - RISE;
		if (h <= RISE) {
			return 0;
		}
		return len / Math.PI * (1 - Math.cos(Math.PI * (Math.min(h, SET) - RISE) / len));
	}

	static double hours(Calendar c) {
		return c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0 + c.get(Calendar.SECOND) / 3600.0;
	}

	/** Wh made by wp (peak watts) between two instants, day by day. */
	static double energy(double wp, long from, long to) {
		double sum = 0;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(from);
		while (c.getTimeInMillis() < to) {
			double a = hours(c);
			c.setTimeInMillis(start(c.getTimeInMillis(), Calendar.DAY_OF_MONTH));
			c.add(Calendar.DAY_OF_MONTH, 1);
			double b = 24;
			if (c.getTimeInMillis() > to) {
				c.setTimeInMillis(to);
				b = hours(c);
			}
			sum += wp * (area(b) - area(a));
		}
		return sum;
	}

	/** Start of the day (DAY_OF_MONTH), month (MONTH) or year (YEAR) holding t. */
	static long start(long t, int field) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (field != Calendar.DAY_OF_MONTH) {
			c.set(Calendar.DAY_OF_MONTH, 1);
		}
		if (field == Calendar.YEAR) {
			c.set(Calendar.MONTH, 0);
		}
		return c.getTimeInMillis();
	}
}
