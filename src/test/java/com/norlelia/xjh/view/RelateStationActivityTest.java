/*
 * Checks the related-stations screen: which level tab it opens on, how tab clicks reload the list,
 * how live power values come out, and that its timer thread ends with the screen. relate logs in
 * with the demo account and opens the screen for one row of the home list, passing that row as
 * JSON in the smu extra. names waits until the list holds exactly n rows and the last one has a
 * power value. assertTab compares the three tabs' text colours.
 */
package com.norlelia.xjh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.norlelia.xjh.BackendJobs;
import com.norlelia.xjh.JobSupport;
import com.norlelia.xjh.R;
import com.norlelia.xjh.util.ColorUtil;

import java.util.Set;

import net.duohuo.dhroid.adapter.NetJSONAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class RelateStationActivityTest extends BackendJobs {

	@Test
	public void levelTabsSwitchTheRelatedStations() throws Exception {
		RelateStationActivity relate = relate(0);
		// a level 1 station opens on level 2
		assertEquals("杭州西湖屋顶电站,绍兴柯桥工业园电站", names(relate, 2));
		assertTab(relate, R.id.level2);
		relate.findViewById(R.id.level3).performClick();
		assertEquals("杭州文三路户用电站,绍兴越城户用电站", names(relate, 2));
		assertTab(relate, R.id.level3);
		relate.findViewById(R.id.level1).performClick();
		assertEquals("杭州滨江光伏电站", names(relate, 1));
		assertTab(relate, R.id.level1);
		ListView list = (ListView) relate.findViewById(R.id.list);
		// Tapping the first level 1 row must open the detail with that row, whose id is 1.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(relate).getNextStartedActivity();
		assertEquals(StationDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, new JSONObject(open.getStringExtra("listTemp")).getInt("id"));
	}

	@Test
	public void levelThreeStationStaysOnLevelThree() throws Exception {
		RelateStationActivity relate = relate(3);
		assertEquals("杭州文三路户用电站,绍兴越城户用电站", names(relate, 2));
		assertTab(relate, R.id.level3);
	}

	@Test
	public void liveValuesAfterALevelSwitchAndWithNoCapacity() throws Exception {
		RelateStationActivity relate = relate(0);
		names(relate, 2);
		// Station 1 gets zero capacity, so its shown percent must come out as 0.
		server.data().getJSONArray("stations").getJSONObject(1).put("capacityWp", 0);
		// and the second gives its capacity in plain watts
		server.data().getJSONArray("stations").getJSONObject(2).put("capacity", "80000");
		ListView list = (ListView) relate.findViewById(R.id.list);
		// reload, one task at a time until the rows are in: their live values are then on the way
		relate.findViewById(R.id.level2).performClick();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs the main looper one task at a time until two rows are in or 15 s pass. When the
		// looper is idle it sleeps 5 ms so background replies can post.
		for (long end = System.currentTimeMillis() + 15000; list.getAdapter().getCount() < 2 && System.currentTimeMillis() < end;) {
			if (main.isIdle()) {
				Thread.sleep(5);
			} else {
				main.runOneTask();
			}
		}
		Thread.sleep(300); // they come back meanwhile
		// Switching away and back to level 2 reloads the rows, so their values are computed from
		// the changed backend data.
		relate.findViewById(R.id.level3).performClick();
		assertEquals("杭州文三路户用电站,绍兴越城户用电站", names(relate, 2));
		// the first station of level 2 has no capacity now, so 0%; the second's percent is of its watts
		relate.findViewById(R.id.level2).performClick();
		assertEquals("杭州西湖屋顶电站,绍兴柯桥工业园电站", names(relate, 2));
		assertEquals("0", ((NetJSONAdapter) list.getAdapter()).getTItem(0).getString("power"));
		// With the capacity given as 80000 watts, the percent must stay at most 100.
		assertTrue(((NetJSONAdapter) list.getAdapter()).getTItem(1).getInt("power") <= 100);
	}

	@Test
	public void stoppingEndsTheTimer() {
		Intent it = relate(0).getIntent();
		// Threads alive here, including any timer of the first screen, are excluded from the later
		// check.
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		// A second screen goes through stop, restart and destroy. Afterwards no new thread named
		// Timer-, the default name of a java.util.Timer thread, may remain.
		Robolectric.buildActivity(RelateStationActivity.class, it).setup().pause().stop().restart().resume().pause().stop()
				.destroy();
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (!before.contains(t) && t.getName().startsWith("Timer-")) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** Logs in and opens the related stations of the i-th row of the station list. */
	private static RelateStationActivity relate(final int i) {
		HomeActivity home = JobSupport.demoLogin();
		final NetJSONAdapter rows = (NetJSONAdapter) ((ListView) home.findViewById(R.id.list)).getAdapter();
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				// The home list fills asynchronously, so row i must exist before it is read.
				return rows.getCount() > i;
			}
		});
		Intent it = new Intent(home, RelateStationActivity.class).putExtra("smu", rows.getTItem(i).toString());
		return Robolectric.buildActivity(RelateStationActivity.class, it).setup().get();
	}

	/** Waits for n rows with their live values and gives their names. */
	private static String names(RelateStationActivity relate, final int n) {
		final NetJSONAdapter rows = (NetJSONAdapter) ((ListView) relate.findViewById(R.id.list)).getAdapter();
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				// Checking the last row's power waits for the live values, not just the names.
				return rows.getCount() == n && rows.getTItem(n - 1).has("power");
			}
		});
		String names = "";
		for (int i = 0; i < n; i++) {
			names += (i > 0 ? "," : "") + rows.getTItem(i).optString("name");
		}
		return names;
	}

	private static void assertTab(RelateStationActivity relate, int tab) {
		for (int id : new int[] { R.id.level1, R.id.level2, R.id.level3 }) {
			int color = ((TextView) relate.findViewById(id)).getCurrentTextColor();
			// The selected tab must show the highlight colour and every other tab the normal
			// colour.
			assertEquals((id == tab ? ColorUtil.getBarHighLightColor() : ColorUtil.getBarNormalColor()).intValue(), color);
		}
	}
}
