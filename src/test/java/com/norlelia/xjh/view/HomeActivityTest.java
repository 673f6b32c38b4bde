/*
 * Checks Home's screen switching: from each screen's own title button the test opens the menu,
 * half the screen wide, picks the next screen, and checks the content fragment and that only the
 * picked label is highlighted. It also checks the scan entry, and that a tab chosen through an
 * activity result leaves no Home worker thread running.
 */
package com.norlelia.xjh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlelia.xjh.BackendJobs;
import com.norlelia.xjh.JobSupport;
import com.norlelia.xjh.R;
import com.norlelia.xjh.barcode.core.CaptureActivity;
import com.norlelia.xjh.fragment.FragmentMap;
import com.norlelia.xjh.fragment.FragmentMine;
import com.norlelia.xjh.fragment.FragmentStationList;
import com.norlelia.xjh.util.ColorUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeActivityTest extends BackendJobs {

	@Test
	public void menuSwitchesScreensAndHighlights() {
		HomeActivity home = JobSupport.demoLogin();
		assertTrue(content(home) instanceof FragmentStationList);

		int[] items = { R.id.map_menu_item, R.id.mine_menu_item, R.id.station_list_menu_item };
		Class<?>[] screens = { FragmentMap.class, FragmentMine.class, FragmentStationList.class };
		// titles[i] is the menu button of the screen showing before step i: the list first, then
		// the map, then Mine.
		int[] titles = { R.id.main_title_menu, R.id.map_title_menu, R.id.mine_title_menu };
		int[] labels = { R.id.menu_map, R.id.menu_mine, R.id.menu_station_list };
		for (int i = 0; i < items.length; i++) {
			// the title's menu button opens the half-width menu
			home.findViewById(titles[i]).performClick();
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			assertEquals(home.getResources().getDisplayMetrics().widthPixels / 2, menu.getWidth());
			menu.getContentView().findViewById(items[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(menu.isShowing());
			assertTrue(screens[i].isInstance(content(home)));
			for (int j = 0; j < labels.length; j++) {
				int color = ((TextView) menu.getContentView().findViewById(labels[j])).getCurrentTextColor();
				// Only the label of the screen just picked uses the highlight color; the other two
				// use the normal color.
				assertEquals((j == i ? ColorUtil.getMenuHighLightColor() : ColorUtil.getMenuNormalColor()).intValue(), color);
			}
		}
		// scan opens the QR scanner
		home.findViewById(R.id.main_title_menu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.scan_menu_item)
				.performClick();
		Intent scan = shadowOf(home).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertTrue(scan.getBooleanExtra("hasLogin", false));
	}

	@Test
	public void aTabPickedInAStationLeavesNoThread() {
		final HomeActivity home = JobSupport.demoLogin();
		// A result carrying fmIndex 2 selects Mine, as a station screen's menu result would.
		home.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("fmIndex", 2));
		JobSupport.waitFor(new JobSupport.Condition() {
			public boolean ok() {
				return content(home) instanceof FragmentMine;
			}
		});
		// Any live thread still running code of a Home inner or anonymous class, whose names
		// contain a $, fails the test.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				assertFalse(t.getName(), e.getClassName().startsWith(HomeActivity.class.getName() + "$"));
			}
		}
	}

	private static Fragment content(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content);
	}
}
