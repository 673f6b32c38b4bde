/*
 * Hosts three fragments (station list, map, mine) in R.id.content and switches between them from a
 * half-width popup menu. The menu opens through the options menu or this activity's onClick. The
 * index of each fragment in fragmentsList is the index highLightMenu uses to colour the menu and
 * the "fmIndex" that onActivityResult accepts. The menu also starts the barcode scanner or logs
 * out. Pressing back twice within two seconds kills the process.
 */
package com.norlelia.xjh.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlelia.xjh.R;
import com.norlelia.xjh.barcode.core.CaptureActivity;
import com.norlelia.xjh.common.RCPerference;
import com.norlelia.xjh.fragment.FragmentMap;
import com.norlelia.xjh.fragment.FragmentMine;
import com.norlelia.xjh.fragment.FragmentStationList;
import com.norlelia.xjh.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {

	// 上次按返回键的时间
	private long exitTime = 0;

	/**
	 * Built in initPopWindow; the null check in onMenuOpened covers calls before that.
	 */
	private PopupWindow popupWindow;

	/**
	 * Read in onCreate before initPopWindow, which sizes the popup from them.
	 */
	private Integer SCREEN_WIDTH;// 手机屏幕的宽
	private Integer SCREEN_HEIGHT;// 手机屏幕的高

	private List<Fragment> fragmentsList;
	private FragmentManager fm;

	private TextView stationMenuTv;
	private TextView mapMenuTv;
	private TextView mineMenuTv;
	private ImageView stationMenuIcon;
	private ImageView mapMenuIcon;
	private ImageView mineMenuIcon;
	private IDialog dialog;
	public ProgressDialog progressDialog;
	/**
	 * Parsed from the "info" extra; if parsing throws a JSONException, it is only printed and jo
	 * keeps its previous value.
	 */
	public JSONObject jo;
	RCPerference rcPerference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String info = getIntent().getStringExtra("info");

		try {
			jo = new JSONObject(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		setContentView(R.layout.home_view);

		// Loaded here because the logout item writes and commits its token.
		rcPerference = IocContainer.getShare().get(RCPerference.class);
		rcPerference.load();

		ActivityTack.getInstanse().addActivity(this);

		SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;

		progressDialog = new ProgressDialog(HomeActivity.this);
		progressDialog.setMessage(getResources().getString(R.string.loading));

		// Must run before highLightMenu, since it assigns the menu icon and text views that
		// highLightMenu colours.
		initPopWindow();

		// The list must exist before the first replace, which shows index 0 (station list).
		initFragment();
		fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.content, fragmentsList.get(0))
				.commit();
		highLightMenu(0); // 菜单高亮

	}

	private void initFragment() {

		// Insertion order fixes the indexes 0, 1 and 2 used by appMenuOnClick, highLightMenu and
		// fmIndex.
		fragmentsList = new ArrayList<Fragment>();
		// stationList Fragment
		fragmentsList.add(new FragmentStationList(HomeActivity.this));
		// map Fragment
		fragmentsList.add(new FragmentMap(HomeActivity.this));
		// mine Fragment
		fragmentsList.add(new FragmentMine(HomeActivity.this));

	}

	LinearLayout menu;

	private void initPopWindow() {
		dialog = IocContainer.getShare().get(IDialog.class);

		menu = (LinearLayout) getLayoutInflater().inflate(R.layout.home_menu,
				null);

		// 菜单点击事件
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					
				// Every item, including logout and scan, dismisses the popup after its action
				// runs.
				appMenuOnClick(v.getId());
				popupWindow.dismiss();
			}
		};
		// 设置菜单选项点击事件
		LinearLayout stationLL = (LinearLayout) menu
				.findViewById(R.id.station_list_menu_item);
		stationLL.setOnClickListener(listener);
		stationMenuIcon = (ImageView) menu
				.findViewById(R.id.station_list_menu_icon);
		stationMenuTv = (TextView) menu.findViewById(R.id.menu_station_list);

		LinearLayout mapLL = (LinearLayout) menu
				.findViewById(R.id.map_menu_item);
		mapLL.setOnClickListener(listener);
		mapMenuIcon = (ImageView) menu.findViewById(R.id.map_menu_icon);
		mapMenuTv = (TextView) menu.findViewById(R.id.menu_map);

		LinearLayout mineLL = (LinearLayout) menu
				.findViewById(R.id.mine_menu_item);
		mineLL.setOnClickListener(listener);
		mineMenuIcon = (ImageView) menu.findViewById(R.id.menu_mine_icon);
		mineMenuTv = (TextView) menu.findViewById(R.id.menu_mine);

		LinearLayout scanLL = (LinearLayout) menu
				.findViewById(R.id.scan_menu_item);
		scanLL.setOnClickListener(listener);

		// 设置注销菜单
		TextView logout = (TextView) menu.findViewById(R.id.logout);
		logout.setOnClickListener(listener);

		// Half the screen wide and full height, shown on the right edge by showMenu.
		popupWindow = new PopupWindow(menu, SCREEN_WIDTH / 2, SCREEN_HEIGHT);
		// 设置点击空白区域通知关闭菜单
		popupWindow.setOutsideTouchable(true);
		// 设置背景，可点击空白区域
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
	}

	public void appMenuOnClick(int id) {
		switch (id) {
		case R.id.station_list_menu_item: {
			fm.beginTransaction().replace(R.id.content, fragmentsList.get(0))
					.commit();
			highLightMenu(0);
			break;
		}
		case R.id.map_menu_item: {
			fm.beginTransaction().replace(R.id.content, fragmentsList.get(1))
					.commit();
			highLightMenu(1);
			break;
		}
		case R.id.mine_menu_item: {
			fm.beginTransaction().replace(R.id.content, fragmentsList.get(2))
					.commit();
			highLightMenu(2);
			break;
		}
		case R.id.scan_menu_item: {

			// Starts the scanner with hasLogin true; this activity stays on the stack.
			Intent it = new Intent();
			it.putExtra("hasLogin", true);
			it.setClass(this, CaptureActivity.class);
			startActivity(it);
			break;
		}
		case R.id.logout: {
			// Clearing the token and the shared cookie store leaves later requests without the old
			// session before the login screen opens.
			rcPerference.token = "";
			rcPerference.commit();
			HttpManager.getCookieStore().clear();
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			ActivityTack.getInstanse().popActivity(HomeActivity.this);
			break;
		}
		default:

		}
	}

	/**
	 * Gives the chosen index the light icon and highlight colour and resets the other two; any
	 * index other than 0 to 2 changes nothing.
	 */
	private void highLightMenu(int id) {

		switch (id) {
		case 0:
			stationMenuIcon
					.setBackgroundResource(R.drawable.menu_station_list_light);
			stationMenuTv.setTextColor(ColorUtil.getMenuHighLightColor());
			mapMenuIcon.setBackgroundResource(R.drawable.menu_map);
			mapMenuTv.setTextColor(ColorUtil.getMenuNormalColor());
			mineMenuIcon.setBackgroundResource(R.drawable.menu_mine);
			mineMenuTv.setTextColor(ColorUtil.getMenuNormalColor());
			break;
		case 1:
			stationMenuIcon.setBackgroundResource(R.drawable.menu_station_list);
			stationMenuTv.setTextColor(ColorUtil.getMenuNormalColor());
			mapMenuIcon.setBackgroundResource(R.drawable.menu_map_light);
			mapMenuTv.setTextColor(ColorUtil.getMenuHighLightColor());
			mineMenuIcon.setBackgroundResource(R.drawable.menu_mine);
			mineMenuTv.setTextColor(ColorUtil.getMenuNormalColor());
			break;

		case 2:
			stationMenuIcon.setBackgroundResource(R.drawable.menu_station_list);
			stationMenuTv.setTextColor(ColorUtil.getMenuNormalColor());
			mapMenuIcon.setBackgroundResource(R.drawable.menu_map);
			mapMenuTv.setTextColor(ColorUtil.getMenuNormalColor());
			mineMenuIcon.setBackgroundResource(R.drawable.menu_mine_light);
			mineMenuTv.setTextColor(ColorUtil.getMenuHighLightColor());
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With one item present, opening the options menu reaches onMenuOpened, which shows the
		// popup instead.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returning false keeps the system options menu closed; the guard avoids re-showing an
		// open popup.
		if (popupWindow != null && !popupWindow.isShowing()) {
			showMenu();
		}
		return false;
	}

	public void showMenu() {
		// 在主页面右侧弹出菜单
		popupWindow.showAtLocation((View) HomeActivity.this
				.findViewById(R.id.home_bg), Gravity.RIGHT, 0, 0);
	}

	@Override
	public void onClick(View v) {
		this.showMenu();
	}

	/**
	 * 双击返回键退出程序
	 */
	@Override
	public void onBackPressed() {
		// Example: a second press 1.5 s after the first exits; one after 2.5 s shows the toast
		// again and restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2 * 1000) {
			dialog.showToastShort(HomeActivity.this, getString(R.string.doubleClickLeave));
			exitTime = System.currentTimeMillis();
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Any non-null result switches fragments, whatever the request or result code; a
			// missing extra gives 0 (station list). The index must be 0 to 2.
			final Integer index = data.getIntExtra("fmIndex", 0);
			// This transaction and the menu highlighting run on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// commitAllowingStateLoss avoids the IllegalStateException commit throws if
					// this runs after the activity's state was saved.
					fm.beginTransaction()
							.replace(R.id.content, fragmentsList.get(index))
							.commitAllowingStateLoss();
					highLightMenu(index);
				}
			});
		}
	}

}
