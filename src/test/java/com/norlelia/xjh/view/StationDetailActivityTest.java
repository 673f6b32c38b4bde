package com.norlelia.xjh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlelia.xjh.BackendJobs;
import com.norlelia.xjh.JobSupport;
import com.norlelia.xjh.R;
import com.norlelia.xjh.component.ChartViewPager;
import com.norlelia.xjh.component.DashBoardView;
import com.norlelia.xjh.util.ValueUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The station detail and its tabs (general, chart, components), weather and buttons. */
public class StationDetailActivityTest extends BackendJobs {

	private ActivityController<StationDetailActivity> controller;
	private StationDetailActivity a;
	// requests left running by earlier tests (their replies were dropped with the looper)
	private int leftOver;

	@Before
	public void setUp() throws Exception {
		// Requests still running from earlier tests; settle waits only for those above this count.
		leftOver = DhNet.getRunningCount();
	}

	@After
	public void tearDown() {
		// pausing stops the tabs' refresh timers, which would fire into later tests
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Sends a request through the app's DhNet (its cookies); await gives the reply. */
	private Response[] send(String path, String... kv) {
		final Response[] got = new Response[1];
		DhNet net = new DhNet(server.url() + path);
		// Only the login goes as POST.
		net.setMethod(path.endsWith("login") ? "POST" : "GET");
		// kv holds key, value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < kv.length; i += 2) {
			net.addParam(kv[i], kv[i + 1]);
		}
		// The reply arrives later on the main thread, and the slot stays null until then.
		net.execuse(new NetTask(null) {
			public void doInUI(Response response, Integer transfer) {
				got[0] = response;
			}
		});
		return got;
	}

	private static Response await(final Response[] got) {
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				return got[0] != null;
			}
		});
		return got[0];
	}

	private Response ask(String path, String... kv) {
		return await(send(path, kv));
	}

	/** Logs in as test and gives the station's row of /m/refreshAllData. */
	private JSONObject row(long id) throws Exception {
		assertTrue(ask("/m/qrcode/login", "account", "test", "password", "test").isSuccess());
		JSONArray rows = ask("/m/refreshAllData").jSONArrayFrom("data.list");
		// No end bound: an id not in the list ends in a JSONException past the last row.
		for (int i = 0;; i++) {
			if (rows.getJSONObject(i).getLong("id") == id) {
				return rows.getJSONObject(i);
			}
		}
	}

	/** Opens the detail of the row. */
	private void open(JSONObject row) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), StationDetailActivity.class);
		controller = Robolectric.buildActivity(StationDetailActivity.class, it.putExtra("listTemp", row.toString()));
		a = controller.setup().get();
	}

	/** Waits until no request is left (the general tab's first: a reply to a left tab would crash it), and lays out. */
	private void settle() {
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				return DhNet.getRunningCount() <= leftOver;
			}
		});
		// 100 ms of main-looper time lets the views lay out.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void openAndSettle(long id) throws Exception {
		open(row(id));
		settle();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The page on screen of the pager. */
	private View page(int pagerId) {
		ChartViewPager pager = (ChartViewPager) a.findViewById(pagerId);
		for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
			// Pages are tagged with their Integer index, so the page whose tag equals the current
			// item is the one on screen.
			if (pager.getChildAt(i).getTag().equals(pager.getCurrentItem())) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	private static String day(int offset, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	private static String kWh(int wh) {
		return ValueUtil.prettyUnit(wh, "Wh", "kWh", "MWh");
	}

	// ---- general

	/** The general page's texts for a /m/smu/generalData reply, and the needle's degrees. */
	private static String[] general(JSONObject d) throws Exception {
		// With unit "kwh" the total is in kWh and is turned to Wh for kWh(): 12.5 becomes 12500.
		boolean kwh = d.getString("totalEnergyUnit").equals("kwh");
		// Power is divided by 10 before it is formatted in W. For the needle's degrees,
		// power*10/3500 is integer division: a power of 12345 gives 123450/3500 = 35, then
		// 35*240/100.0 = 84, capped at 240.
		return new String[] { ValueUtil.prettyUnit(d.getInt("power") / 10, "W", "kW", "MW"), d.getString("recDate"), kWh(d.getInt("energy")),
				"¥" + d.getDouble("benefit"), kWh(d.getInt("monEnergy")), "¥" + d.getDouble("monBenefit"),
				kWh(kwh ? (int) (d.getDouble("totalEnergy") * 1000) : d.getInt("totalEnergy")), "¥" + d.getDouble("totalBenefit"),
				new BigDecimal(d.getDouble("saveC")).setScale(1, BigDecimal.ROUND_HALF_UP) + (d.getString("saveUnit").equals("ton") ? "t" : "kg"),
				new BigDecimal(d.getDouble("lessM")).setScale(1, BigDecimal.ROUND_HALF_UP) + (d.getString("lessUnit").equals("ton") ? "t" : "kg"),
				d.getString("km") + "km", String.valueOf(Math.min(240, (int) Math.ceil(d.getInt("power") * 10 / 3500 * 240 / 100.0))) };
	}

	@Test
	public void generalShowsTheStationFigures() throws Exception {
		// station 5 (3.5 kWp) moves slowly: the screen's reply matches the backend's answer of the
		// same moment, or the one just after. The backend answers once the screen is up, as a
		// network would (else onResume's refresh goes out too, and two needle sweeps add up).
		JSONObject row = row(5);
		Response[] same;
		synchronized (server) {
			open(row);
			same = send("/m/smu/generalData", "smuId", "5");
			// Both requests go out while the lock on server is held. The 200 ms lets them arrive
			// before the lock is released.
			Thread.sleep(200);
		}
		// x is the backend's answer at the screen's moment, y the one just after. Each shown value
		// must equal one of them.
		final String[] x = general(await(same).jSONFromData());
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				return text(R.id.recDate).length() > 0;
			}
		});
		final String[] y = general(ask("/m/smu/generalData", "smuId", "5").jSONFromData());
		assertEquals("绍兴越城户用电站", text(R.id.station_title_center));
		// half a second later the needle sweeps, a degree each 5 ms, to the percent of capacity
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		final DashBoardView dbv = (DashBoardView) a.findViewById(R.id.dbv);
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				String p = String.valueOf(dbv.getProgress());
				// Waits until the needle stops at either expected degree count.
				return p.equals(x[11]) || p.equals(y[11]);
			}
		});
		Thread.sleep(100);
		String[] shown = { text(R.id.powerValue) + text(R.id.valueUnit), text(R.id.recDate), text(R.id.todEnergy), text(R.id.todProfit),
				text(R.id.monEnergy), text(R.id.monProfit), text(R.id.totalEnergy), text(R.id.totalProfit), text(R.id.co2),
				text(R.id.stdMine), text(R.id.road), String.valueOf(dbv.getProgress()) };
		for (int i = 0; i < shown.length; i++) {
			assertTrue(i + ": " + shown[i] + " vs " + x[i] + "/" + y[i], shown[i].equals(x[i]) || shown[i].equals(y[i]));
		}
		// the third dot turns to the profile
		((LinearLayout) a.findViewById(R.id.ll)).getChildAt(2).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("浙江新能光伏科技有限公司", text(R.id.insComp));
		assertEquals("2025-08-08", text(R.id.regDate));
		assertEquals("SMU202508080005", text(R.id.smuNo));
	}

	// ---- chart

	/** The script last loaded into the chart on screen. */
	private String drawn() {
		View page = page(R.id.chartContent);
		// The chart is drawn by loading a javascript: URL into the page's WebView, so the last URL
		// is the last drawing.
		return page == null ? null : Shadows.shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** Clicks and waits for the chart on screen to draw something new with the function. */
	private void clickAndDraw(int id, final String function) {
		final String before = drawn();
		a.findViewById(id).performClick();
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				String url = drawn();
				// Must differ from the URL before the click, so a redraw counts only when its data
				// is new.
				return url != null && url.startsWith("javascript:" + function + "('") && !url.equals(before);
			}
		});
	}

	/** The view's width once laid out: an emptied arrow is one pixel, nothing to tap. */
	private static int width(View v) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return v.getWidth();
	}

	@Test
	public void chartDrawsThePeriodAskedFor() throws Exception {
		openAndSettle(1);
		// real time, today: no way forward
		clickAndDraw(R.id.chart_bar, "powerchart");
		ChartViewPager pager = (ChartViewPager) a.findViewById(R.id.chartContent);
		assertFalse(pager.canNext);
		assertEquals(1, width(a.findViewById(R.id.next)));
		// the day tab, then the day before
		clickAndDraw(R.id.dayTab, "energyChart");
		clickAndDraw(R.id.prev, "energyChart");
		assertEquals(day(-1, "yyyy-MM-dd"), text(R.id.dateLabel));
		// Type 2 asks for a day; the year chart below uses type 4.
		JSONObject reply = ask("/m/smu/smuChartData", "smuId", "1", "type", "2", "beginDate", day(-1, "yyyy-MM-dd")).jSONFromData();
		assertEquals("javascript:energyChart('" + reply + "')", drawn());
		assertEquals(kWh(reply.getInt("energy")), text(R.id.energy));
		// The benefit goes through Double, so "3.50" shows as "¥3.5".
		assertEquals("¥" + Double.valueOf(reply.getString("benefit")), text(R.id.money));
		assertTrue(pager.canNext);
		assertTrue(width(a.findViewById(R.id.next)) > 1);
	}

	@Test
	public void chartPagingStopsAtRegistrationAndTotalHasNoPages() throws Exception {
		// station 5 was registered on 2025-08-08
		openAndSettle(5);
		clickAndDraw(R.id.chart_bar, "powerchart");
		ChartViewPager pager = (ChartViewPager) a.findViewById(R.id.chartContent);
		clickAndDraw(R.id.yearTab, "yearEnergyChart");
		// One prev click per year back to 2025: two clicks if the current year is 2027.
		for (int y = Calendar.getInstance().get(Calendar.YEAR); y > 2025; y--) {
			assertTrue(pager.canPrev);
			clickAndDraw(R.id.prev, "yearEnergyChart");
		}
		assertEquals("2025", text(R.id.dateLabel));
		assertFalse(pager.canPrev);
		assertEquals(1, width(a.findViewById(R.id.prev)));
		JSONObject reply = ask("/m/smu/smuChartData", "smuId", "5", "type", "4", "beginDate", "2025-01-01").jSONFromData();
		// The year view ends with the flag 0, and the total view below with 1.
		assertEquals("javascript:yearEnergyChart('" + reply + "',0)", drawn());
		clickAndDraw(R.id.totalTab, "yearEnergyChart");
		assertTrue(drawn().endsWith("',1)"));
		assertEquals("全部", text(R.id.dateLabel));
		assertFalse(pager.canNext || pager.canPrev);
	}

	@Test
	public void chartDrawsTheTabPickedLastWhileEarlierOnesLoad() throws Exception {
		openAndSettle(1);
		clickAndDraw(R.id.chart_bar, "powerchart");
		// Three taps without waiting; only the last tab's chart may end up drawn.
		a.findViewById(R.id.dayTab).performClick();
		a.findViewById(R.id.monthTab).performClick();
		a.findViewById(R.id.yearTab).performClick();
		settle();
		String url = drawn();
		assertEquals(day(0, "yyyy"), text(R.id.dateLabel));
		// the year's twelve months, not the day's hours
		assertEquals(12, new JSONObject(url.substring(url.indexOf("('") + 2, url.lastIndexOf("',"))).getJSONArray("labels").length());
	}

	// ---- components

	/** Switches to the component tab and gives the grid on screen once all replies are in. */
	private GridView components() {
		a.findViewById(R.id.component_bar).performClick();
		settle();
		return (GridView) page(R.id.component_vp).findViewById(R.id.gridview);
	}

	private static String panel(GridView grid, int item, int n) {
		return ((TextView) grid.getChildAt(item).findViewWithTag("panel" + n)).getText().toString();
	}

	/** The backend's component values for the ids at that time, by id. */
	private JSONObject values(String ids, int type, String at) throws Exception {
		JSONArray data = ask("/m/smu/cmpData", "cmpIds", ids, "type", String.valueOf(type), "beginDate", at).jSONArrayFromData();
		JSONObject byId = new JSONObject();
		for (int i = 0; i < data.length(); i++) {
			byId.put(data.getJSONObject(i).getJSONObject("solarCompModel").getString("id"), data.getJSONObject(i));
		}
		return byId;
	}

	/** A real-time panel: percent of the standard power, and the power. */
	private static String power(JSONObject value, int stdPower) throws Exception {
		int p = value.getInt("power");
		// The percent is rounded half up to a whole number: 250 W of a 300 W standard is 83.33,
		// shown as 83%.
		return new BigDecimal(p * 100.0).divide(new BigDecimal(stdPower), 0, BigDecimal.ROUND_HALF_UP) + "% " + ValueUtil.prettyUnit(p, "W", "kW", "MW");
	}

	@Test
	public void componentsShowTheirPanelsWithValues() throws Exception {
		openAndSettle(1);
		GridView grid = components();
		assertEquals(2, grid.getChildCount());
		assertEquals("1号逆变器", ((TextView) grid.getChildAt(0).findViewById(R.id.invLabel)).getText().toString());
		assertEquals("2号逆变器", ((TextView) grid.getChildAt(1).findViewById(R.id.invLabel)).getText().toString());
		// real time, at the minute shown (the beginDate sent); INV3-0101 has four panels, INV1-0102 two
		JSONObject v = values("10101,10102,10103,10104,10201,10202", 1, text(R.id.dateLabel));
		for (int n = 1; n <= 4; n++) {
			assertEquals(power(v.getJSONObject("1010" + n), 300), panel(grid, 0, n));
			// The second inverter shows panels 1 and 2 and hides 3 and 4.
			assertEquals(n <= 2 ? View.VISIBLE : View.GONE, grid.getChildAt(1).findViewWithTag("panel" + n).getVisibility());
		}
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewWithTag("panel4").getVisibility());
		assertEquals(power(v.getJSONObject("10201"), 250), panel(grid, 1, 1));
		assertEquals(power(v.getJSONObject("10202"), 250), panel(grid, 1, 2));
	}

	@Test
	public void componentSlotsFollowTheOrderAndOtherPeriodsShowEnergy() throws Exception {
		// station 4's four-panel inverter has components in slots 1, 2 and 4 only
		openAndSettle(4);
		GridView grid = components();
		// An empty slot shows "空".
		assertEquals("空", panel(grid, 0, 3));
		assertEquals(power(values("40104", 1, text(R.id.dateLabel)).getJSONObject("40104"), 280), panel(grid, 0, 4));
		// the day before, on the day tab: each panel shows that day's energy
		a.findViewById(R.id.dayTab).performClick();
		settle();
		a.findViewById(R.id.prev).performClick();
		settle();
		assertEquals(day(-1, "yyyy-M-d"), text(R.id.dateLabel));
		// The label uses yyyy-M-d, while the request takes yyyy-MM-dd HH:mm at the current time of
		// that day.
		JSONObject v = values("40101,40102,40104", 2, day(-1, "yyyy-MM-dd HH:mm"));
		String[] ids = { "40101", "40102", null, "40104" };
		for (int n = 1; n <= 4; n++) {
			assertEquals(ids[n - 1] == null ? "空" : kWh(v.getJSONObject(ids[n - 1]).getInt("energy")), panel(grid, 0, n));
		}
	}

	@Test
	public void componentCurrentGoesBackToTodayAfterAPickedDate() throws Exception {
		openAndSettle(1);
		components();
		a.findViewById(R.id.dayTab).performClick();
		settle();
		a.findViewById(R.id.dateLabel).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -2);
		// Calendar months and the picker's months both start at 0, so the month passes as is.
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(day(-2, "yyyy-M-d"), text(R.id.dateLabel));
		a.findViewById(R.id.currentTab).performClick();
		settle();
		// The current tab goes back to today, not to the picked date.
		assertEquals(day(0, "yyyy-M-d"), text(R.id.dateLabel));
	}

	@Test
	public void tabsSurviveAPauseAndBeingRecreated() throws Exception {
		openAndSettle(1);
		for (int tab : new int[] { R.id.general_bar, R.id.chart_bar, R.id.component_bar }) {
			a.findViewById(tab).performClick();
			settle();
			// a dialog-style screen covers it: paused and resumed without a stop
			controller.pause().resume();
			settle();
			// the system recreates the screen (a rotation) with the tab showing
			a = controller.recreate().get();
			settle();
			assertTrue(text(R.id.recDate).length() > 0);
		}
	}

	// ---- weather and the buttons

	/** Opens the weather with the weather button, and waits for it. */
	private WeatherInfoActivity weather() {
		a.findViewById(R.id.weather).performClick();
		final WeatherInfoActivity w = JobSupport.follow(a, WeatherInfoActivity.class);
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				// Waits for the requests to finish and for the city to be filled in.
				return DhNet.getRunningCount() <= leftOver && text(w, R.id.city).length() > 0;
			}
		});
		return w;
	}

	private static String text(WeatherInfoActivity w, int id) {
		return ((TextView) w.findViewById(id)).getText().toString();
	}

	private static String temps(JSONObject day) throws Exception {
		return day.getString("tempDay") + "°C/" + day.getString("tempNight") + "°C";
	}

	@Test
	public void weatherShowsTheThreeDays() throws Exception {
		openAndSettle(1);
		final WeatherInfoActivity w = weather();
		JSONObject d = ask("/m/smu/weatherInfo", "smuId", "1").jSONFromData();
		JSONArray days = d.getJSONArray("weatherBeanVOs");
		Calendar c = Calendar.getInstance();
		c.setTime(ValueUtil.parseDate(d.getString("reportTime")));
		// a report of 18:00 or later shows only the first night
		boolean evening = c.get(Calendar.HOUR_OF_DAY) >= 18;
		assertEquals("杭州", text(w, R.id.city));
		assertEquals(d.getString("reportTime") + "发布", text(w, R.id.pubDateLabel));
		// In the evening the first card shows only the night temperature.
		assertEquals(evening ? days.getJSONObject(0).getString("tempNight") + "°C" : temps(days.getJSONObject(0)), text(w, R.id.temp1));
		assertEquals(temps(days.getJSONObject(1)), text(w, R.id.temp2));
		assertEquals(temps(days.getJSONObject(2)), text(w, R.id.temp3));
		int[] dates = { R.id.date1, R.id.date2, R.id.date3 };
		// Calendar months start at 0, hence the +1: month 7 shows as "8月". The dates count on from
		// the report's day.
		for (int i = 0; i < 3; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
			assertEquals((c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日", text(w, dates[i]));
		}
		// the cards' icons come from the backend
		final int[] icons = { R.id.night1, R.id.day2, R.id.night2, R.id.day3, R.id.night3 };
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				for (int id : icons) {
					ImageView v = (ImageView) w.findViewById(id);
					// An icon counts as loaded when it is a BitmapDrawable with a bitmap.
					if (!(v.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) v.getDrawable()).getBitmap() == null) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Test
	public void weatherShowsTheLastReportWhenTheBackendIsDown() throws Exception {
		openAndSettle(6);
		String shown = JobSupport.texts(weather().getWindow().getDecorView());
		assertTrue(shown.contains("南京"));
		// With the backend down, reopening must show exactly the texts shown before.
		server.stop();
		assertEquals(shown, JobSupport.texts(weather().getWindow().getDecorView()));
	}

	@Test
	public void logoTreeAndWeatherOpenTheirScreens() throws Exception {
		openAndSettle(1);
		a.findViewById(R.id.logo).performClick();
		DevCompanyActivity dev = JobSupport.follow(a, DevCompanyActivity.class);
		assertTrue(JobSupport.texts(dev.getWindow().getDecorView()).contains("service@xnpv.example.cn"));
		a.findViewById(R.id.station_tree).performClick();
		Intent tree = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(RelateStationActivity.class.getName(), tree.getComponent().getClassName());
		assertEquals(1, new JSONObject(tree.getStringExtra("smu")).getLong("id"));
		a.findViewById(R.id.weather).performClick();
		WeatherInfoActivity weather = JobSupport.follow(a, WeatherInfoActivity.class);
		assertEquals(1, new JSONObject(weather.getIntent().getStringExtra("smu")).getLong("id"));
	}
}
