/*
 * Shows one station's detail screen, built from a JSON object passed in the "listTemp" intent
 * extra, held in jo and exposed through getJo. onCreate parses that JSON, loads preferences and
 * registers with ActivityTack. It then runs initView, initData, initPopWindow and initFragments in
 * that order, because initData writes to views that initView finds and highLightMenu uses views
 * that initPopWindow builds. A bottom bar swaps three fragments in R.id.content and highlights the
 * chosen tab. A side popup menu returns a navigation choice to the caller through an "fmIndex"
 * extra, or starts the scanner or logout. onActivityResult loads new station JSON and resets the
 * screen to the first tab.
 */
package com.norlelia.xjh.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlelia.xjh.R;
import com.norlelia.xjh.barcode.core.CaptureActivity;
import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.common.RCPerference;
import com.norlelia.xjh.fragment.FragmentStationChart;
import com.norlelia.xjh.fragment.FragmentStationComponent;
import com.norlelia.xjh.fragment.FragmentStationGeneral;
import com.norlelia.xjh.util.ColorUtil;
import com.norlelia.xjh.util.ValueUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.HttpManager;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StationDetailActivity extends FragmentActivity implements
		android.view.View.OnClickListener {

	/**
	 * Screen size in pixels, read in onCreate. The popup menu uses half the width and the full
	 * height.
	 */
	public Integer SCREEN_WIDTH;
	public Integer SCREEN_HEIGHT;

	private TextView stationBack;
	private TextView stationMenu;
	private PopupWindow popupWindow;
	private ImageView logo;
	private TextView stationTree;
	/**
	 * Root of the inflated popup menu layout, created in initPopWindow.
	 */
	LinearLayout menu;
	private ImageView weather;

	private FragmentManager fm;

	private ImageView generalIv;
	private ImageView chartIv;
	private ImageView componentIv;

	private TextView generalTv;
	private TextView chartTv;
	private TextView componentTv;

	/**
	 * The tab fragments in bar order: 0 general, 1 chart, 2 component. onCreate, onClick and
	 * onActivityResult index into this list by position.
	 */
	private List<Fragment> fragments;
	/**
	 * Station data from the "listTemp" extra. The logo, tree and weather screens receive it whole
	 * as the "smu" extra.
	 */
	private JSONObject jo;
	RCPerference rcPerference;
	public JSONObject getJo() {
		return jo;
	}

	private ImageView stationMenuIcon;
	private TextView stationMenuTv;
	private ImageView mapMenuIcon;
	private TextView mapMenuTv;
	private ImageView mineMenuIcon;
	private TextView mineMenuTv;
	private TextView stationTitleCenter;

	/**
	 * Created in onCreate. showProgressDialog sets its loading message before showing it.
	 */
	public ProgressDialog progressDialog;

	/**
	 * Network helper reused by getWeather for each request.
	 */
	DhNet dhnet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String listTemp = getIntent().getStringExtra("listTemp");
		// Malformed JSON is only printed. jo keeps its previous value, which is null on first
		// creation, and setup continues.
		try {
			jo = new JSONObject(listTemp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dhnet = new DhNet();

		setContentView(R.layout.station_detail_view);
		rcPerference = IocContainer
				.getShare().get(RCPerference.class);
		rcPerference.load();
		ActivityTack.getInstanse().addActivity(this);
		progressDialog = new ProgressDialog(StationDetailActivity.this);
		// The metrics must be read before initPopWindow, which sizes the popup from them.
		SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;
		initView();
		initData();
		initPopWindow();
		initFragments();
		// fm is assigned only after initFragments. The first tab is then shown, and the bar and
		// the popup menu both highlight their first entry.
		fm = getSupportFragmentManager();
		fm.beginTransaction().replace(R.id.content, fragments.get(0)).commit();
		highLightBar(R.id.general_bar);
		highLightMenu(0);
	}

	/**
	 * Becomes true only when the "isSmu" field equals 1. The default applies only until initData
	 * runs.
	 */
	private boolean isSMU = true;

	private void initData() {
		isSMU = JSONUtil.getInt(jo, "isSmu") == 1;
		// The logo URL is the server resource base followed by the "devcompLogo" path from the
		// station JSON.
		ViewUtil.bindView(
				logo,
				RCApplication.mServerResourceUrl
						+ JSONUtil.getStringNoEmpty(jo, "devcompLogo"),
				"min_logo_round");
		stationTitleCenter.setText(JSONUtil.getString(jo, "name"));
	}

	/**
	 * Builds the side popup menu. All five items share one listener, which runs appMenuOnClick
	 * with the item's id and then dismisses the popup.
	 */
	private void initPopWindow() {
		menu = (LinearLayout) getLayoutInflater().inflate(R.layout.home_menu,
				null);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 菜单响应
				appMenuOnClick(v.getId());
				popupWindow.dismiss();

			}
		};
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

		TextView logout = (TextView) menu.findViewById(R.id.logout);
		logout.setOnClickListener(listener);

		// With a background drawable set, the outside-touchable and focusable flags let a touch
		// outside the popup or the back key dismiss it.
		popupWindow = new PopupWindow(menu, SCREEN_WIDTH / 2, SCREEN_HEIGHT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
	}

	/**
	 * Reuses this activity's launching intent as the result data. The three navigation items store
	 * "fmIndex" 0, 1 or 2; for example, tapping the map item returns RESULT_CANCELED with fmIndex
	 * 1. The scan and logout branches also fall through to setting the result and popping this
	 * activity.
	 */
	private void appMenuOnClick(int id) {
		Intent intent = getIntent();
		switch (id) {
		case R.id.station_list_menu_item:
			intent.putExtra("fmIndex", 0);
			break;
		case R.id.map_menu_item:
			intent.putExtra("fmIndex", 1);
			break;
		case R.id.mine_menu_item:
			intent.putExtra("fmIndex", 2);
			break;
		case R.id.scan_menu_item:
			Intent it = new Intent();
			it.putExtra("hasLogin", true);
			it.setClass(StationDetailActivity.this, CaptureActivity.class);
			startActivity(it);
			break;
		// Clears the stored token and the cookie store, starts LoginActivity, and asks
		// ActivityTack to pop activities up to HomeActivity, then HomeActivity itself if it is
		// still tracked.
		case R.id.logout:
			rcPerference.token = "";
			rcPerference.commit();

			Intent logout = new Intent();
			HttpManager.getCookieStore().clear();
			logout.setClass(this, LoginActivity.class);
			startActivity(logout);

			ActivityTack.getInstanse().popUntilActivity(HomeActivity.class);
			Activity home = ActivityTack.getInstanse().getActivityByClass(
					HomeActivity.class);
			if (null != home) {
				ActivityTack.getInstanse().popActivity(home);
			}

			break;
		}
		// The result code is always RESULT_CANCELED, so the caller tells the choices apart by the
		// fmIndex extra alone.
		setResult(RESULT_CANCELED, intent);
		// Pops whatever is above this activity, then pops this one if ActivityTack still holds an
		// instance of this class.
		ActivityTack.getInstanse().popUntilActivity(getClass());
		if (ActivityTack.getInstanse().getActivityByClass(getClass()) != null) {
			ActivityTack.getInstanse().popActivity(this);
		}
	}

	private void initView() {
		stationBack = (TextView) findViewById(R.id.station_back);
		stationBack.setOnClickListener(this);
		stationMenu = (TextView) findViewById(R.id.main_title_menu);
		stationMenu.setOnClickListener(this);
		logo = (ImageView) findViewById(R.id.logo);
		logo.setOnClickListener(this);
		stationTree = (TextView) findViewById(R.id.station_tree);
		stationTree.setOnClickListener(this);
		weather = (ImageView) findViewById(R.id.weather);
		weather.setOnClickListener(this);

		findViewById(R.id.general_bar).setOnClickListener(this);
		findViewById(R.id.chart_bar).setOnClickListener(this);
		findViewById(R.id.component_bar).setOnClickListener(this);
		generalIv = (ImageView) findViewById(R.id.general_icon);
		chartIv = (ImageView) findViewById(R.id.chart_icon);
		componentIv = (ImageView) findViewById(R.id.component_icon);
		generalTv = (TextView) findViewById(R.id.general_text);
		chartTv = (TextView) findViewById(R.id.chart_text);
		componentTv = (TextView) findViewById(R.id.component_text);
		this.stationTitleCenter = (TextView) findViewById(R.id.station_title_center);
	}

	/**
	 * Each fragment is constructed with this activity, so it holds a reference to it.
	 */
	private void initFragments() {
		fragments = new ArrayList<Fragment>();
		fragments.add(new FragmentStationGeneral(this));
		fragments.add(new FragmentStationChart(this));
		fragments.add(new FragmentStationComponent(this));
	}

	/**
	 * The logo, tree and weather views open their screens with the full station JSON. Each bar id
	 * highlights its tab and replaces the content with fragment 0, 1 or 2.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.station_back:
			ActivityTack.getInstanse().popActivity(this);
			break;

		case R.id.main_title_menu:
			showMenu();
			break;
		case R.id.logo:
			Intent logo = new Intent(StationDetailActivity.this,
					DevCompanyActivity.class);
			logo.putExtra("smu", jo.toString());
			startActivity(logo);
			break;
		case R.id.station_tree:
			Intent it = new Intent(StationDetailActivity.this,
					RelateStationActivity.class);
			it.putExtra("smu", jo.toString());
			startActivity(it);
			break;
		case R.id.weather:
			Intent weather = new Intent(StationDetailActivity.this,
					WeatherInfoActivity.class);
			weather.putExtra("smu", jo.toString());
			startActivity(weather);
			break;
		case R.id.general_bar:
			highLightBar(v.getId());
			fm.beginTransaction().replace(R.id.content, fragments.get(0))
					.commit();
			break;
		case R.id.chart_bar:
			highLightBar(v.getId());
			fm.beginTransaction().replace(R.id.content, fragments.get(1))
					.commit();
			break;
		case R.id.component_bar:
			highLightBar(v.getId());
			fm.beginTransaction().replace(R.id.content, fragments.get(2))
					.commit();
			break;
		}
	}

	/**
	 * Callback for getWeather. It reads the response data as JSON and acts only when the request
	 * succeeded and the data is non-null, then parses the "reportTime" field.
	 */
	private NetTask netTask = new NetTask(StationDetailActivity.this) {
		@Override
		public void doInUI(Response response, Integer transfer) {
			JSONObject weatherInfo = response.jSONFromData();
			if (response.isSuccess() && weatherInfo != null) {
				Date date = new Date();
				Date d = ValueUtil.parseDate(JSONUtil.getStringNoEmpty(
						weatherInfo, "reportTime"));
			}
		}
	};

	/**
	 * Requests "/m/smu/weatherInfo" with the station's "id" field as smuId, reusing the shared
	 * dhnet after calling clean() on it.
	 */
	public void getWeather() {
		this.dhnet.clean();
		this.dhnet
				.setUrl(RCApplication.mServerUrl + "/m/smu/weatherInfo");
		this.dhnet.addParam("smuId", JSONUtil.getStringNoEmpty(jo, "id"));
		this.dhnet.execuse(netTask);
	}

	/**
	 * Exactly one tab gets its light icon and highlight color, and the other two get their normal
	 * icon and color. An id outside the three bar ids changes nothing.
	 */
	public void highLightBar(int resId) {
		switch (resId) {
		case R.id.general_bar:
			generalIv.setBackgroundResource(R.drawable.general_light);
			chartIv.setBackgroundResource(R.drawable.chart);
			componentIv.setBackgroundResource(R.drawable.components);

			generalTv.setTextColor(ColorUtil
					.getBarHighLightColor().intValue());
			chartTv.setTextColor(ColorUtil
					.getBarNormalColor().intValue());
			componentTv.setTextColor(ColorUtil
					.getBarNormalColor().intValue());
			break;
		case R.id.chart_bar:
			generalIv.setBackgroundResource(R.drawable.station_general_icon);
			chartIv.setBackgroundResource(R.drawable.chart_light);
			componentIv.setBackgroundResource(R.drawable.components);

			generalTv.setTextColor(ColorUtil
					.getBarNormalColor().intValue());
			chartTv.setTextColor(ColorUtil
					.getBarHighLightColor().intValue());
			componentTv.setTextColor(ColorUtil
					.getBarNormalColor().intValue());
			break;
		case R.id.component_bar:
			generalIv.setBackgroundResource(R.drawable.station_general_icon);
			chartIv.setBackgroundResource(R.drawable.chart);
			componentIv.setBackgroundResource(R.drawable.components_light);

			generalTv.setTextColor(ColorUtil
					.getBarNormalColor().intValue());
			chartTv.setTextColor(ColorUtil
					.getBarNormalColor().intValue());
			componentTv.setTextColor(ColorUtil
					.getBarHighLightColor().intValue());
			break;
		}
	}

	/**
	 * Does nothing when progressDialog is null; otherwise sets the loading string and shows the
	 * dialog.
	 */
	public void showProgressDialog() {
		if (this.progressDialog != null) {
			this.progressDialog.setMessage(getResources().getString(
					R.string.loading));
			this.progressDialog.show();
		}
	}

	/**
	 * The menu key only reaches onMenuOpened when the options menu has an item, so this
	 * placeholder lets that key open the custom popup.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");// 必须创建一个item
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Skips the call when the popup is missing or already showing, so a second press does not
		// show it again.
		if (this.popupWindow != null && !this.popupWindow.isShowing()) {
			showMenu();
		}
		return false; // 返回为true 则显示系统menu

	}

	/**
	 * 自定义菜单
	 */
	public void showMenu() {
		// Anchors the popup to the R.id.home_bg view, placed at the right edge with zero offsets.
		popupWindow.showAtLocation((View) findViewById(R.id.home_bg), Gravity.RIGHT,
				0, 0);// 需要指定Gravity

	}

	/**
	 * 高亮菜单图标
	 */
	private void highLightMenu(int resId) {
		// The parameter is a menu index (0 station list, 1 map, 2 mine), not a resource id. The
		// chosen item gets its light icon and highlight color, and the others are reset.
		// initPopWindow must already have run, because these views come from the popup layout.
		switch (resId) {
		case 0:
			stationMenuIcon
					.setBackgroundResource(R.drawable.menu_station_list_light);
			stationMenuTv.setTextColor(ColorUtil
					.getMenuHighLightColor().intValue());

			mapMenuIcon.setBackgroundResource(R.drawable.menu_map);
			mapMenuTv.setTextColor(ColorUtil
					.getMenuNormalColor().intValue());
			mineMenuIcon.setBackgroundResource(R.drawable.menu_mine);
			mineMenuTv.setTextColor(ColorUtil
					.getMenuNormalColor().intValue());

			break;
		case 1:
			stationMenuIcon
					.setBackgroundResource(R.drawable.menu_station_list);
			stationMenuTv.setTextColor(ColorUtil
					.getMenuNormalColor().intValue());

			mapMenuIcon.setBackgroundResource(R.drawable.menu_map_light);
			mapMenuTv.setTextColor(ColorUtil
					.getMenuHighLightColor().intValue());
			mineMenuIcon.setBackgroundResource(R.drawable.menu_mine);
			mineMenuTv.setTextColor(ColorUtil
					.getMenuNormalColor().intValue());

			break;
		case 2:
			stationMenuIcon
					.setBackgroundResource(R.drawable.menu_station_list);
			stationMenuTv.setTextColor(ColorUtil
					.getMenuNormalColor().intValue());
			mapMenuIcon.setBackgroundResource(R.drawable.menu_map);
			mapMenuTv.setTextColor(ColorUtil
					.getMenuNormalColor().intValue());

			mineMenuIcon.setBackgroundResource(R.drawable.menu_mine_light);
			mineMenuTv.setTextColor(ColorUtil
					.getMenuHighLightColor().intValue());
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key asks ActivityTack to pop this activity, and the event still goes on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityTack.getInstanse().popActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != data) {
			String listTemp = data.getStringExtra("listTemp");
			try {
				jo = new JSONObject(listTemp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			initData();
			this.fm.beginTransaction()
					.replace(R.id.content, fragments.get(0))
					.commitAllowingStateLoss();
			highLightBar(R.id.general_bar);
			highLightMenu(0);
		}
	}

}
