/*
 * Shows power stations on a Baidu map inside a fragment and colours each marker by how much of its
 * capacity it is producing now. Loading runs in two steps over one shared DhNet: initMarker
 * fetches the station list through task, which rebuilds the markers and the stations, marksMap and
 * markerIdMap tables. It then calls getDevicesData, whose dataTask callback swaps each marker icon
 * from live values. Every finished pan or zoom repeats the cycle, and the isLoading flag makes a
 * guarded request cancel the one in flight first. Tapping a station marker fills a shared popup,
 * and tapping the popup opens the station detail screen.
 */
package com.norlelia.xjh.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.norlelia.xjh.R;
import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.common.RCPerference;
import com.norlelia.xjh.util.ValueUtil;
import com.norlelia.xjh.view.HomeActivity;
import com.norlelia.xjh.view.StationDetailActivity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.ImageUtil;
import net.duohuo.dhroid.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMap extends Fragment implements BaiduMap.OnMapStatusChangeListener,
		OnGetGeoCoderResultListener, BaiduMap.OnMarkerClickListener {
	private static final String LTAG = FragmentMap.class.getSimpleName();

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Only getMapCount reads this, to decide which region parameters to send; nothing in this
	 * class changes it from 0.
	 */
	private Integer level = 0;

	/**
	 * Icon for the markers built from the count response.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);
	/**
	 * Every station marker starts with this icon and keeps it until dataTask finds a percent from
	 * 1 to 100.
	 */
	BitmapDescriptor offLine = BitmapDescriptorFactory
			.fromResource(R.drawable.loc_offline);
	BitmapDescriptor loc_ten = BitmapDescriptorFactory
			.fromResource(R.drawable.loc_ten);
	BitmapDescriptor loc_twenty = BitmapDescriptorFactory
			.fromResource(R.drawable.loc_twenty);
	BitmapDescriptor loc_thirty = BitmapDescriptorFactory
			.fromResource(R.drawable.loc_thirty);
	BitmapDescriptor loc_forty = BitmapDescriptorFactory
			.fromResource(R.drawable.loc_forty);
	BitmapDescriptor loc_fifty = BitmapDescriptorFactory
			.fromResource(R.drawable.loc_fifty);
	BitmapDescriptor loc_sixty = BitmapDescriptorFactory
			.fromResource(R.drawable.loc_sixty);
	BitmapDescriptor loc_seventy = BitmapDescriptorFactory
			.fromResource(R.drawable.loc_seventy);
	BitmapDescriptor loc_eighty = BitmapDescriptorFactory
			.fromResource(R.drawable.loc_eighty);
	BitmapDescriptor loc_ninty = BitmapDescriptorFactory
			.fromResource(R.drawable.loc_ninty);
	BitmapDescriptor loc_hudrand = BitmapDescriptorFactory
			.fromResource(R.drawable.loc_hudrand);
	BitmapDescriptor loc_error = BitmapDescriptorFactory
			.fromResource(R.drawable.loc_error);

	/**
	 * Station JSON keyed by station id; onMarkerClick and the popup click read it, and dataTask
	 * writes live values into these same objects.
	 */
	private Map<String, JSONObject> stations = new HashMap<String, JSONObject>();

	private GeoCoder geoCoder;
	private LocationClient mLocClient;
	private MyLocationListenner mListener = new MyLocationListenner();
	LinearLayout mRequestLocBT = null;
	/**
	 * Set only by requestLocClick, so the next location fix re-centres the map once.
	 */
	boolean isRequest = false;
	/**
	 * The first fix always re-centres the map; later fixes only move the "my location" dot.
	 */
	boolean isFirstLoc = true;
	private TextView textView;
	private InfoWindow mInfoWindow;
	private LinearLayout popView;
	private ImageView headImg;
	private TextView stationTitle;
	private TextView power;
	private TextView capacity;

	private SDKReceiver mReceiver;
	/**
	 * Marker to station (or count) JSON, read by onMarkerClick to find what was tapped.
	 */
	private Map<Marker, JSONObject> marksMap = new ConcurrentHashMap<Marker, JSONObject>();
	/**
	 * Station id to marker, so dataTask can find the marker for each live record.
	 */
	private Map<String, Marker> markerIdMap = new ConcurrentHashMap<String, Marker>();

	private Context mContext;
	/**
	 * Guard shared by getMapDetail, getMapCount and getDevicesData; each task callback resets it
	 * when its request ends, succeeds or is cancelled.
	 */
	private Boolean isLoading = false;
	private int try_counts = 0;

	private Dialog dialog;
	private RCPerference rcPerference;

	/** The system recreates the fragment with this one; onAttach then takes the activity. */
	public FragmentMap() {
	}

	/**
	 * The context must be a HomeActivity, because its progress dialog is taken here.
	 */
	public FragmentMap(Context mContext) {
		this.mContext = mContext;
		dialog = ((HomeActivity) mContext).progressDialog;
		rcPerference = IocContainer.getShare().get(RCPerference.class);
		rcPerference.load();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only fills what the Context constructor did not, so a fragment rebuilt through the empty
		// constructor gets the same context, dialog and preferences.
		if (mContext == null) {
			mContext = activity;
			dialog = ((HomeActivity) mContext).progressDialog;
			rcPerference = IocContainer.getShare().get(RCPerference.class);
			rcPerference.load();
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {
	}

	private DhNet dhNet;
	/**
	 * Callback for getMapCount: draws one marker per region count at its latitude/longitude. These
	 * markers go into marksMap only, not stations or markerIdMap.
	 */
	private NetTask countTask = new NetTask(mContext) {

		@Override
		public void onCancelled() {
			super.onCancelled();
			isLoading = false;
		}

		@Override
		public void onErray(Response response) {
			super.onErray(response);
			isLoading = false;
		}

		@Override
		public void doInUI(Response response, Integer transfer) {
			isLoading = false;

			JSONArray countArr = response.jSONArrayFromData();

			if (response.isSuccess() && countArr != null) {
				for (int i = 0; i < countArr.length(); i++) {
					final JSONObject obj = JSONUtil.getJSONObjectAt(countArr, i);

					OverlayOptions ooA = new MarkerOptions()
							.position(
									new LatLng(JSONUtil.getDouble(obj,
											"latitude"), JSONUtil.getDouble(obj,
											"longitude"))).icon(bd).zIndex(5);
					Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
					marksMap.put(marker, obj);
				}
			}
		}

	};

	/**
	 * Callback for both initMarker and getMapDetail; the station list is read from the "data.list"
	 * path of the response.
	 */
	private NetTask task = new NetTask(mContext) {

		@Override
		public void onCancelled() {
			super.onCancelled();
			isLoading = false;
		}

		@Override
		public void onErray(Response markResponse) {
			super.onErray(markResponse);
			isLoading = false;

		}

		@Override
		public void doInUI(Response markResponse, Integer transfer) {
			isLoading = false;

			final JSONArray stationArr = markResponse
					.jSONArrayFrom("data.list");
			if (markResponse.isSuccess()) {
				// The old markers leave the map and marksMap, so each reload shows every station once.
				clearOverlay();
				markerIdMap.clear();
				stations.clear();
			}
			// An empty or missing list still clears the map on success, but getDevicesData is not
			// started.
			if (markResponse.isSuccess() && stationArr != null
					&& stationArr.length() > 0) {
				for (int i = 0; i < stationArr.length(); i++) {
					final JSONObject obj = JSONUtil
							.getJSONObjectAt(stationArr, i);
					// Station coordinates come from the "lat1"/"lon1" fields.
					stations.put(JSONUtil.getString(obj, "id"), obj);
					OverlayOptions ooA = new MarkerOptions().position(
							new LatLng(JSONUtil.getDouble(obj, "lat1"),
									JSONUtil.getDouble(obj, "lon1"))).icon(
							offLine).zIndex(5);
					Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
					marksMap.put(marker, obj);
					markerIdMap.put(JSONUtil.getString(obj, "id"), marker);

				}
				// 更新电站状态数据
				getDevicesData();

			}
		}

	};

	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		// 取消窗口
		mBaiduMap.hideInfoWindow();
		// Every finished pan or zoom reloads the whole station list and redraws all markers.
		initMarker();

	}

	@Override
	public void onMapStatusChange(MapStatus mapStatus) {

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		LatLng ll = marker.getPosition();
		JSONObject jsonObject = marksMap.get(marker);
		// An empty id takes the text-only path, which shows the object's "co" field in a window
		// made from a bitmap of a TextView. Otherwise the shared popView is filled from stations.
		String idStr = JSONUtil.getStringNoEmpty(jsonObject, "id");
		if (idStr.equals("")) {
			textView = new TextView(mContext.getApplicationContext());
			textView.setBackgroundResource(R.drawable.broker_map_marker_bg);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(30, 20, 30, 20);
			textView.setTextSize(18.0f);
			textView.setText(JSONUtil.getStringNoEmpty(jsonObject, "co"));
			mInfoWindow = new InfoWindow(
					BitmapDescriptorFactory.fromView(textView), ll, -47, null);
		} else {
			JSONObject item = stations.get(idStr);
			stationTitle.setText(JSONUtil.getStringNoEmpty(item, "name"));
			power.setText(ValueUtil.prettyUnit(JSONUtil.getInt(item, "power"),
					getString(R.string.W), getString(R.string.kW),
					getString(R.string.MW)));
			capacity.setText(JSONUtil.getStringNoEmpty(item, "capacity"));
			// The popup's click handler reads this tag to find the station it shows.
			popView.setTag(idStr);

			// The window is shifted by -47 on the y axis relative to the marker position.
			mInfoWindow = new InfoWindow(popView, ll, -47);
		}
		mBaiduMap.showInfoWindow(mInfoWindow);

		// Returning true marks the tap as handled here.
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_view, null);

		popView = (LinearLayout) inflater.inflate(R.layout.location_popup,
				null);
		headImg = (ImageView) popView.findViewById(R.id.userPic);
		Bitmap bitmap = ImageUtil.zoomBitmap(ImageUtil.readBitMap(mContext,
				R.drawable.user_icon_default_little), 100, 100);
		// The corner radius is half the width, so the 100 by 100 placeholder becomes a circle with
		// radius 50 until bindView loads the client picture.
		headImg.setImageBitmap(ImageUtil.toRoundCorner(bitmap,
				bitmap.getWidth() / 2));
		ViewUtil.bindView(headImg, rcPerference.clientPic, "little_round");

		stationTitle = (TextView) popView.findViewById(R.id.station_title);
		power = (TextView) popView.findViewById(R.id.station_power);
		capacity = (TextView) popView.findViewById(R.id.station_capacity);
		popView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The tag is the station id that onMarkerClick set, so the detail screen gets the
				// station JSON as a string under "listTemp".
				intent.putExtra("listTemp",
						stations.get(v.getTag()).toString());
				intent.setClass(mContext, StationDetailActivity.class);
				startActivity(intent);
			}
		});

		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		// Both actions are received, but SDKReceiver shows a message only for "network error".
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		mContext.registerReceiver(mReceiver, iFilter);

		// 初始化网络框架
		dhNet = new DhNet();

		// initView has to run before initMarker, because the task callback adds markers to
		// mBaiduMap, which initView assigns.
		initView(view);

		initMarker();
		return view;
	}

	/**
	 * Does not check or set isLoading, so it is not cancelled by the guarded requests and does not
	 * cancel them.
	 */
	private void initMarker() {
		dhNet.clean();
		dhNet.setUrl(RCApplication.mServerUrl + "/m/refreshAllData");
		dhNet.addParam("pageNo", 1);
		dhNet.addParam("pageSize", -1);
		// 获取电站列表，成功后再获取实时数据
		dhNet.execuse(task);
	}

	private void initView(View view) {
		// 标题菜单点击
		TextView tv = (TextView) view.findViewById(R.id.map_title_menu);
		// The title menu click is handled by the host HomeActivity.
		tv.setOnClickListener((HomeActivity) mContext);
		mMapView = (MapView) view.findViewById(R.id.mapView);
		mBaiduMap = mMapView.getMap();
		// 初始化地址解析
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);

		// The map opens at zoom 14 until the first location fix re-centres it.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);

		mBaiduMap.setOnMapStatusChangeListener(this);
		mBaiduMap.setOnMarkerClickListener(this);
		mBaiduMap.setMapStatus(msu);

		// 地位图层初始化
		mLocClient = new LocationClient(getActivity().getApplicationContext());
		mLocClient.registerLocationListener(mListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a new fix every 10000 ms; each fix goes to MyLocationListenner.
		option.setScanSpan(10000);
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 手动定位按钮
		mRequestLocBT = (LinearLayout) view.findViewById(R.id.map_nearby);
		mRequestLocBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestLocClick();
			}
		});

	}

	/**
	 * If a request is in flight, it is cancelled, the flag is cleared and the method calls itself
	 * once, and that call then takes the else branch and sets the flag.
	 */
	public void getMapDetail(LatLngBounds bounds) {
		synchronized (isLoading) {
			if (isLoading) {
				dhNet.cancel(true);
				isLoading = false;
				getMapDetail(bounds);
				return;
			} else {
				isLoading = true;
			}
		}

		dhNet.clean();
		dhNet.setUrl(RCApplication.mServerUrl + "/m/mapDetail");
		// The southwest corner goes as lat0/lon0 and the northeast corner as lat/lon.
		dhNet.addParam("lat0", bounds.southwest.latitude);
		dhNet.addParam("lon0", bounds.southwest.longitude);
		dhNet.addParam("lat", bounds.northeast.latitude);
		dhNet.addParam("lon", bounds.northeast.longitude);
		// The map is cleared before the request, so the old markers are gone even if it fails.
		clearOverlay();

		dhNet.execuse(task);
	}

	public void getMapCount(String nation, String prov, String city) {
		synchronized (isLoading) {
			if (isLoading) {
				dhNet.cancel(true);
				isLoading = false;
				getMapCount(nation, prov, city);
				return;
			} else {
				isLoading = true;
			}
		}
		dhNet.clean();
		dhNet.setUrl(RCApplication.mServerUrl + "/m/mapCount");
		dhNet.addParam("nation", nation);
		// With level 0 only the nation is sent; 1 adds the province and 2 or more adds the city.
		if (level >= 1) {
			dhNet.addParam("prov", prov);
		}
		if (level >= 2) {
			dhNet.addParam("city", city);
		}

		clearOverlay();

		dhNet.execuse(countTask);
	}

	/**
	 * 清除地图上的要素
	 */
	private void clearOverlay() {
		// The map objects and marksMap are cleared together, so no marker key points to a removed
		// overlay; markerIdMap and stations are left alone here.
		marksMap.clear();
		mBaiduMap.clear();
	}

	/**
	 * Callback for getDevicesData: matches each live record to its marker and station by id, then
	 * works out the fill percent from the station's stored capacity string.
	 */
	private NetTask dataTask = new NetTask(mContext) {

		@Override
		public void onCancelled() {
			super.onCancelled();
			isLoading = false;
		}

		@Override
		public void onErray(Response markResponse) {
			super.onErray(markResponse);
			isLoading = false;
		}

		@Override
		public void doInUI(Response markResponse, Integer transfer) {
			isLoading = false;

			JSONArray arr = markResponse.jSONArrayFromData();

			if (markResponse.isSuccess() && arr != null && arr.length() > 0) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jsonObject = JSONUtil.getJSONObjectAt(arr, i);
					Marker marker = markerIdMap.get(JSONUtil.getStringNoEmpty(
							jsonObject, "id"));
					JSONObject item = stations.get(JSONUtil.getStringNoEmpty(
							jsonObject, "id"));

					// Capacity comes from the stored station, not the live record; a station
					// without it keeps its icon and live values.
					String capStr = JSONUtil.getString(item, "capacity");
					if (capStr != null && capStr.length() > 0) {
						String lowCap = capStr.toLowerCase();
						int index = lowCap.indexOf("wp");
						int mIndex = lowCap.indexOf("mwp");
						int kIndex = lowCap.indexOf("kwp");

						// Stays ONE when the string has a unit but no number in front of it.
						BigDecimal cap = BigDecimal.ONE;
						// "kwp" and "mwp" also contain "wp", so they are tested before the bare
						// "wp" suffix. An index of 0 means there is no number in front of the
						// unit, and that case is skipped. A plain number is whole watts.
						if (kIndex > 0) {
							String value = capStr.subSequence(0, kIndex)
									.toString();
							cap = new BigDecimal(Double.valueOf(value))
									.movePointRight(3);
						} else if (mIndex > 0) {
							String value = capStr.subSequence(0, mIndex)
									.toString();
							cap = new BigDecimal(Double.valueOf(value))
									.movePointRight(6);
						} else if (index > 0) {
							String value = capStr.subSequence(0, index)
									.toString();
							cap = new BigDecimal(Double.valueOf(value));
						} else if (!capStr.contains("p")) {
							cap = new BigDecimal(capStr);
						}

						// percent is ten times the power value divided by the capacity in watts.
						// Example: power 4000 and capacity "2kWp" give 4000 * 10 / 2000 = 20,
						// which selects loc_twenty. A capacity below one watt (for example "0Wp")
						// gives 0, and the marker keeps the offLine icon.
						Integer percent = cap.intValue() == 0 ? 0 : (JSONUtil.getInt(jsonObject, "power") * 10)
								/ cap.intValue();
						// 合并当前电站状态的数据到静态电站集合中
						JSONUtil.put(item, "recDate",
								JSONUtil.getString(jsonObject, "recDate"));
						// Power is stored divided by 10, after percent has used the raw value: a
						// raw 4000 is stored as 400, which the popup then formats with prettyUnit.
						JSONUtil.put(item, "power",
								JSONUtil.getInt(jsonObject, "power") / 10);

						changeMarkerIcon(marker, percent);
					}
				}
			}
		}

	};

	/**
	 * 获取实时数据
	 */
	public void getDevicesData() {

		synchronized (isLoading) {
			if (isLoading) {
				dhNet.cancel(true);
				isLoading = false;
				getDevicesData();
				return;
			} else {
				isLoading = true;
			}
		}

		dhNet.clean();

		dhNet.setUrl(RCApplication.mServerUrl + "/m/refreshSmuData");

		// Ids are joined by commas, so ids "a" and "b" give "a,b"; the order follows the HashMap.
		// An empty stations map sends an empty string.
		String smus = "";
		for (String smuId : stations.keySet()) {
			smus += smuId + ",";
		}

		if (smus.length() > 0) {
			smus = smus.substring(0, smus.length() - 1);
		}
		dhNet.addParam("smus", smus);

		dhNet.execuse(dataTask);
	}

	/**
	 * A percent of 0, below 0 or above 100 changes nothing, so the marker keeps its current icon.
	 * Each upper bound is inclusive: 20 picks loc_twenty and 21 picks loc_thirty.
	 */
	private void changeMarkerIcon(Marker marker, Integer percent) {
		if (percent > 0 && percent <= 10)
			marker.setIcon(loc_ten);
		else if (percent > 10 && percent <= 20)
			marker.setIcon(loc_twenty);
		else if (percent > 20 && percent <= 30)
			marker.setIcon(loc_thirty);
		else if (percent > 30 && percent <= 40)
			marker.setIcon(loc_forty);
		else if (percent > 40 && percent <= 50)
			marker.setIcon(loc_fifty);
		else if (percent > 50 && percent <= 60)
			marker.setIcon(loc_sixty);
		else if (percent > 60 && percent <= 70)
			marker.setIcon(loc_seventy);
		else if (percent > 70 && percent <= 80)
			marker.setIcon(loc_eighty);
		else if (percent > 80 && percent <= 90)
			marker.setIcon(loc_ninty);
		else if (percent > 90 && percent <= 100)
			marker.setIcon(loc_hudrand);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(location.getDirection())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Re-centring only moves the map; it keeps the zoom.
			if (isRequest || isFirstLoc) {
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				isRequest = false;
			}
			isFirstLoc = false;
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	/**
	 * 手动请求定位
	 */
	public void requestLocClick() {
		// The flag is read and cleared by the next fix in MyLocationListenner.
		isRequest = true;
		mLocClient.requestLocation();
	}

	public class SDKReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			Log.d(LTAG, "action: " + s);
			// Other actions, such as "permission check error", are only logged.
			if (s.equals("network error")) {
				IocContainer
						.getShare()
						.get(IDialog.class)
						.showToastLong(
								mContext,
								getResources().getString(R.string.net_error));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		geoCoder.destroy();
		// The map view follows the fragment lifecycle through onResume, onPause and onDestroy. The
		// location client that initView started stops here.
		mLocClient.stop();
		mMapView.onDestroy();

		// Removes the receiver that onCreateView registered on the same context.
		mContext.unregisterReceiver(mReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

}
