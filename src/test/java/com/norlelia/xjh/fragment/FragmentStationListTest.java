/*
 * Drives Home's station list in Robolectric against the test backend: each test edits the
 * backend's data through server.data() before logging in, logs in, then waits in rowsShown until
 * the adapter holds the expected count and its last row carries a "power" value. The tests then
 * check how rows render, paging by a pull-up drag, local filtering versus server search, opening a
 * row in StationDetailActivity and feeding its menu result back to Home, and Home's survival
 * across a pause and recreation. percents reproduces the backend's live power figure by
 * reflection, so the percent shown on each row can be checked.
 */
package com.norlelia.xjh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlelia.xjh.BackendJobs;
import com.norlelia.xjh.JobSupport;
import com.norlelia.xjh.R;
import com.norlelia.xjh.adapter.FilterAdapter;
import com.norlelia.xjh.component.ProgressWheel;
import com.norlelia.xjh.util.ColorUtil;
import com.norlelia.xjh.view.HomeActivity;
import com.norlelia.xjh.view.LoginActivity;
import com.norlelia.xjh.view.StationDetailActivity;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FragmentStationListTest extends BackendJobs {

	@Test
	public void listShowsStationsWithLivePercent() throws Exception {
		// capacities in Wp, kWp and MWp, and plain watts
		String[] capacities = { "60kWp", "12kWp", "80kWp", "5kWp", "800Wp", "1.5MWp", "30.000kWp" };
		// Stations 4 to 6 are changed so the rows cover a Wp value, an MWp value and a station
		// given by a plain capacity string; their expected labels are entries 4 to 6 of
		// capacities.
		station(4).put("capacityWp", 800);
		station(5).put("capacityWp", 1500000);
		station(6).put("capacity", "30000");
		// The live percent moves with the clock, so it is taken before login and again after the
		// rows are drawn; each shown value must lie between the two.
		int[] before = percents();
		HomeActivity home = JobSupport.demoLogin();
		FilterAdapter adapter = rowsShown(home, 7);
		assertEquals("浙江新能光伏科技有限公司", ((TextView) home.findViewById(R.id.main_title_center)).getText().toString());
		View[] rows = new View[7];
		for (int i = 0; i < 7; i++) {
			// A null convert view makes the adapter build a fresh row for each position, whatever
			// the ListView has laid out itself.
			rows[i] = adapter.getView(i, null, home.findViewById(R.id.list));
		}
		// the arcs sweep up to the percent
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		int[] after = percents();
		for (int i = 0; i < 7; i++) {
			String texts = JobSupport.texts(rows[i]);
			String head = station(i).getString("name") + "\n" + station(i).getString("location") + "\n" + capacities[i] + "\n";
			// Each row's text is name, location and capacity label, each ending in a newline, then
			// a timestamp of the form yyyy-MM-dd HH:mm.
			assertTrue(texts, texts.startsWith(head) && texts.substring(head.length()).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\n"));
			ProgressWheel wheel = (ProgressWheel) rows[i].findViewById(R.id.powerBar);
			int shown = Integer.parseInt(wheel.getText().replace("%", ""));
			assertTrue(wheel.getText(), shown >= Math.min(before[i], after[i]) && shown <= Math.max(before[i], after[i]));
			// Progress is in degrees: 360 * percent / 100 with integer division, capped at 360, so
			// 45% gives 162 and 120% gives 360.
			assertEquals(Math.min(360, 360 * shown / 100), wheel.getProgress());
		}
	}

	@Test
	public void pullUpLoadsTheNextPage() throws Exception {
		// With the 7 stations already in the data this makes 23; the first page holds 20, and the
		// station added last sits at index 22 once the pull-up loads the rest.
		addStations(16);
		HomeActivity home = JobSupport.demoLogin();
		FilterAdapter adapter = rowsShown(home, 20);
		pullUp(home);
		rowsShown(home, 23);
		assertEquals("宁波北仑电站", adapter.getTItem(22).optString("name"));
		// A second pull-up finds nothing beyond row 23 and only shows the no-more-data toast.
		pullUp(home);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void typingFiltersTheLoadedRowsAndSearchAsksTheServer() throws Exception {
		addStations(16);
		HomeActivity home = JobSupport.demoLogin();
		FilterAdapter adapter = rowsShown(home, 20);
		home.findViewById(R.id.main_title_search).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.search_view).getVisibility());
		EditText search = (EditText) home.findViewById(R.id.search_text);
		// Typing filters the 20 loaded rows locally; only the two stations whose names contain the
		// typed text remain.
		search.setText("绍兴");
		rowsShown(home, 2);
		assertEquals("绍兴柯桥工业园电站", adapter.getTItem(0).getString("name"));
		assertEquals("绍兴越城户用电站", adapter.getTItem(1).getString("name"));
		// only on the second page, not loaded: the search button finds it on the server
		search.setText("宁波");
		rowsShown(home, 0);
		// The search button sends the text to the server, which finds the station outside the
		// loaded page.
		home.findViewById(R.id.net_search).performClick();
		rowsShown(home, 1);
		assertEquals("宁波北仑电站", adapter.getTItem(0).getString("name"));
		// cancel clears the search and reloads all
		home.findViewById(R.id.filter_cancel).performClick();
		rowsShown(home, 20);
		assertEquals(View.GONE, home.findViewById(R.id.search_view).getVisibility());
		assertEquals("", search.getText().toString());
	}

	@Test
	public void tappingARowOpensTheStationWhoseMenuLeadsBack() throws Exception {
		final HomeActivity home = JobSupport.demoLogin();
		rowsShown(home, 7);
		// openRow taps row 1, which carries station id 2.
		ActivityController<StationDetailActivity> shown = openRow(home);
		assertEquals("杭州西湖屋顶电站", ((TextView) shown.get().findViewById(R.id.station_title_center)).getText().toString());
		// the station's menu picks the station list, which Home already shows: it stays with its rows
		pickFromMenu(home, shown, R.id.station_list_menu_item);
		// Waits until Home's content is a FragmentStationList whose list view is in place, so
		// rowsShown below reads a live adapter.
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				return home.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FragmentStationList
						&& home.findViewById(R.id.list) != null;
			}
		});
		rowsShown(home, 7);
		// the station's menu picks the map: back home, the map shows
		pickFromMenu(home, openRow(home), R.id.map_menu_item);
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				return home.getSupportFragmentManager().findFragmentById(R.id.content) instanceof FragmentMap;
			}
		});
		// Opening the map screen's menu shows whether the map entry is highlighted after the
		// switch.
		home.findViewById(R.id.map_title_menu).performClick();
		int color = ((TextView) menu().findViewById(R.id.menu_map)).getCurrentTextColor();
		assertEquals(ColorUtil.getMenuHighLightColor().intValue(), color);
	}

	@Test
	public void homeSurvivesAPauseAndBeingRecreatedOnEachScreen() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.demo_login).performClick();
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		// Home is built from the intent Login actually started, so it gets the extras the demo
		// login put there.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		rowsShown(home.get(), 7);
		// a dialog-style screen covers Home: paused and resumed without a stop
		home.pause().resume();
		rowsShown(home.get(), 7);
		// the system recreates Home (a rotation) while each of its screens shows
		for (int item : new int[] { R.id.map_menu_item, R.id.mine_menu_item, R.id.station_list_menu_item }) {
			// appMenuOnClick switches the screen directly; idling the main looper lets the switch
			// complete before recreate.
			home.get().appMenuOnClick(item);
			shadowOf(Looper.getMainLooper()).idle();
			// recreate replaces the activity; home.get() then returns the new instance, whose list
			// must again show the 7 rows.
			home.recreate();
			rowsShown(home.get(), 7);
		}
	}

	/** Taps the second row and starts the station screen it asks for. */
	private static ActivityController<StationDetailActivity> openRow(HomeActivity home) throws Exception {
		ListView list = (ListView) home.findViewById(R.id.list);
		// Position and id 1 are the second row; the intent it starts must carry that station as
		// JSON in listTemp and its id as a string.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(2, new JSONObject(open.getStringExtra("listTemp")).getInt("id"));
		assertEquals("2", open.getStringExtra("id"));
		// setup runs create, start and resume on the station screen.
		return Robolectric.buildActivity(StationDetailActivity.class, open).setup();
	}

	/** Picks an item of the station screen's menu and hands its result back to Home. */
	private static void pickFromMenu(HomeActivity home, ActivityController<StationDetailActivity> shown, int item) {
		StationDetailActivity detail = shown.get();
		detail.findViewById(R.id.main_title_menu).performClick();
		menu().findViewById(item).performClick();
		// The menu click must finish the station screen before its result is read.
		assertTrue(detail.isFinishing());
		// a finished screen is paused and destroyed (its refresh timers stop)
		shown.pause().stop().destroy();
		// The station screen's own intent identifies the request Home started, and its result code
		// and data are delivered to Home's onActivityResult.
		shadowOf(home).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
	}

	private static View menu() {
		// Both Home's and the station screen's menus are popup windows, so this returns whichever
		// was opened last.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Scrolls to the end of the list and drags it up past the footer. */
	private static void pullUp(HomeActivity home) {
		ListView list = (ListView) home.findViewById(R.id.list);
		// Selecting the last row scrolls the list to its end; idling lets the layout settle so the
		// drag is a pull at the bottom.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View v = home.findViewById(R.id.main_pull_refresh_view);
		long t = SystemClock.uptimeMillis();
		// The drag goes from y 400 to y 100 in two moves, 300 pixels upward, then lifts; all
		// events share the down time t.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 370, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 100, 0));
		// Idling runs whatever the release posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the list shows n rows with their live values, and returns its adapter. */
	private static FilterAdapter rowsShown(HomeActivity home, final int n) {
		// The adapter is looked up once; the later filter and search checks rely on the list
		// keeping this adapter.
		final FilterAdapter adapter = (FilterAdapter) ((ListView) home.findViewById(R.id.list)).getAdapter();
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				// Count alone is not enough: the last row's "power" key shows the live values have
				// been merged in. With n 0 only the count is checked, since there is no last row.
				return adapter.getCount() == n && (n == 0 || adapter.getTItem(n - 1).has("power"));
			}
		});
		return adapter;
	}

	/** Adds n stations to the demo account; the last one is the only one in Ningbo. */
	private void addStations(int n) throws Exception {
		JSONArray all = server.data().getJSONArray("stations");
		JSONArray owned = server.data().getJSONArray("accounts").getJSONObject(0).getJSONArray("stations");
		for (int i = 0; i < n; i++) {
			// Each copy is parsed from station 3's JSON text so later edits do not touch station
			// 3; ids run 100, 101 and so on, and names end in i.
			JSONObject st = new JSONObject(all.getJSONObject(3).toString()).put("id", 100 + i).put("name", "临安户用电站" + i);
			if (i == n - 1) {
				st.put("name", "宁波北仑电站").put("location", "浙江省宁波市北仑区");
			}
			all.put(st);
			// Adding the id to the first account's station list lets that account see the new
			// station.
			owned.put(100 + i);
		}
	}

	private JSONObject station(int i) throws Exception {
		return server.data().getJSONArray("stations").getJSONObject(i);
	}

	/** The live percent of stations 1-7 by the backend's power model now: power (0.1 W) * 10 / Wp. */
	private int[] percents() throws Exception {
		// backend.Solar.curve is not public, so it is reached by reflection and called statically
		// with the current time.
		Method curve = Class.forName("backend.Solar").getDeclaredMethod("curve", Calendar.class);
		curve.setAccessible(true);
		double c = (Double) curve.invoke(null, Calendar.getInstance());
		int[] p = new int[7];
		for (int i = 0; i < 7; i++) {
			JSONObject st = station(i);
			long wp = st.getLong("capacityWp");
			// Power in 0.1 W is round(wp * factor * c * 10); times 10 over wp gives the integer
			// percent. With wp 800, factor 1 and c 0.5: power 4000, percent 4000 * 10 / 800 = 50.
			p[i] = (int) (Math.round(wp * st.getDouble("factor") * c * 10) * 10 / wp);
		}
		return p;
	}
}
