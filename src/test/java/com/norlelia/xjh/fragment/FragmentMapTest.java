/*
 * Checks the map screen against the backend's station data. Each of the 7 stations gets a marker
 * whose icon matches its live power band, markers follow a station moved on the server, and a
 * marker tap shows a popup that opens the station's detail. Expected powers come from the
 * backend's own solar model at the moment of checking. The app fetches at some moment between two
 * such computations, so each check accepts the value from either.
 */
package com.norlelia.xjh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.norlelia.xjh.BackendJobs;
import com.norlelia.xjh.JobSupport;
import com.norlelia.xjh.R;
import com.norlelia.xjh.view.HomeActivity;
import com.norlelia.xjh.view.StationDetailActivity;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FragmentMapTest extends BackendJobs {

	/**
	 * Holds ten icons for the ten 10% power bands, lowest first.
	 */
	private static final int[] ICONS = { R.drawable.loc_ten, R.drawable.loc_twenty, R.drawable.loc_thirty, R.drawable.loc_forty,
			R.drawable.loc_fifty, R.drawable.loc_sixty, R.drawable.loc_seventy, R.drawable.loc_eighty, R.drawable.loc_ninty,
			R.drawable.loc_hudrand };

	@Test
	public void markersCarryTheLivePowerIcons() throws Exception {
		final BaiduMap map = map(JobSupport.demoLogin(), powers());
		assertEquals(7, map.getMarkers().size());
		// a station moved on the server shows at its new place once a pan ends, and only there
		station(1).put("lat1", 30.5).put("lon1", 120.5);
		// Ending a pan makes the screen fetch the stations again.
		map.finishMapStatusChange();
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				return markerAt(map, 30.5, 120.5) != null;
			}
		});
		// The count stays at 7 because the refetch replaces markers instead of adding to them.
		assertEquals(7, map.getMarkers().size());
		assertTrue(map.performMarkerClick(markerAt(map, 30.5, 120.5)));
		assertEquals("杭州西湖屋顶电站", text(map.getInfoWindow().getView(), R.id.station_title));
	}

	@Test
	public void markerTapShowsThePopupThenTheStation() throws Exception {
		long[] before = powers();
		HomeActivity home = JobSupport.demoLogin();
		BaiduMap map = map(home, before);
		long[] after = powers();
		assertTrue(map.performMarkerClick(marker(map, station(1))));
		View pop = map.getInfoWindow().getView();
		assertEquals("杭州西湖屋顶电站", text(pop, R.id.station_title));
		assertEquals("12kWp", text(pop, R.id.station_capacity));
		String power = text(pop, R.id.station_power);
		// The popup's power may come from either moment of the fetch, so both formatted values are
		// accepted.
		assertTrue(power, power.equals(watts(before[1])) || power.equals(watts(after[1])));
		pop.performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(StationDetailActivity.class.getName(), open.getComponent().getClassName());
		// The station at index 1 carries id 2, passed as JSON in the listTemp extra.
		assertEquals(2, new JSONObject(open.getStringExtra("listTemp")).getInt("id"));
	}

	/**
	 * Opens the map through the menu and waits until each station's marker carries the icon of its
	 * live power, as the backend's model gives it between before and now.
	 */
	private BaiduMap map(HomeActivity home, final long[] before) {
		home.findViewById(R.id.main_title_menu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.map_menu_item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final BaiduMap map = ((MapView) home.findViewById(R.id.mapView)).getMap();
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() throws Exception {
				long[] now = powers();
				for (int i = 0; i < 7; i++) {
					Marker m = marker(map, station(i));
					// A missing marker gives 0, which matches no icon, so the wait goes on.
					int icon = m == null ? 0 : m.getIcon().getResId();
					if (icon != icon(station(i), before[i]) && icon != icon(station(i), now[i])) {
						return false;
					}
				}
				return true;
			}
		});
		return map;
	}

	/** The marker on top at a place (the last added there), null if none. */
	private static Marker markerAt(BaiduMap map, double lat, double lon) {
		Marker top = null;
		for (Marker m : map.getMarkers()) {
			// Coordinates are compared exactly, so a marker counts only at the very values the
			// server sent.
			if (m.getPosition().latitude == lat && m.getPosition().longitude == lon) {
				top = m;
			}
		}
		return top;
	}

	private static Marker marker(BaiduMap map, JSONObject st) throws Exception {
		return markerAt(map, st.getDouble("lat1"), st.getDouble("lon1"));
	}

	private JSONObject station(int i) throws Exception {
		return server.data().getJSONArray("stations").getJSONObject(i);
	}

	/** The icon for a power (0.1 W): by tens of percent of the capacity, offline at 0. */
	private static int icon(JSONObject st, long power) throws Exception {
		// Power is in 0.1 W and capacity in W, so power*10/capacity is the percent; e.g. 60000 on
		// 12000 Wp is 50, giving ICONS[4]. Percents 1 to 10 map to index 0 and 100 to index 9; 0
		// or over 100 map to offline.
		long percent = power * 10 / st.getLong("capacityWp");
		return percent <= 0 || percent > 100 ? R.drawable.loc_offline : ICONS[(int) (percent - 1) / 10];
	}

	private static String watts(long power) {
		long w = power / 10;
		// Whole watts under 1000 print as e.g. "999W"; above that they print as kW with one
		// decimal rounded half up, e.g. 12345 W gives 12.3kW and 9995 W gives 10.0kW.
		return w < 1000 ? w + "W" : BigDecimal.valueOf(w, 3).setScale(1, BigDecimal.ROUND_HALF_UP) + "kW";
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The power (0.1 W) of stations 1-7 by the backend's model now. */
	private long[] powers() throws Exception {
		// Calls the backend's private curve method by reflection, so the test uses the same daily
		// factor as the server for the current time.
		Method curve = Class.forName("backend.Solar").getDeclaredMethod("curve", Calendar.class);
		curve.setAccessible(true);
		double c = (Double) curve.invoke(null, Calendar.getInstance());
		long[] p = new long[7];
		for (int i = 0; i < 7; i++) {
			// Multiplies capacity by the station factor and the curve, then by 10 for 0.1 W units,
			// and rounds.
			p[i] = Math.round(station(i).getLong("capacityWp") * station(i).getDouble("factor") * c * 10);
		}
		return p;
	}
}
