package com.norlelia.xjh.db;

/**
 * Totals of a station chart (Gson target of /m/smu/smuChartData data; labels and values are
 * read by the chart page, not here).
 */
public class ChartBeanData {

	// whole Wh, as an integer string
	private String energy;
	// money earned in the chart's period
	private String benefit;

	public String getEnergy() {
		// Returned as received; callers parse the integer string themselves.
		return energy;
	}

	public String getBenefit() {
		return benefit;
	}
}
