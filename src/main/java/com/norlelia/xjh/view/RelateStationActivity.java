/*
 * Shows a paged list of the stations under one station, which is passed in as JSON in the "smu"
 * intent extra, at a level picked by three tabs, and keeps each row's power and record time fresh.
 * A NetJSONAdapter loads pages from the tree-data endpoint with "level" and "smuId" params. Each
 * successful page load calls getDevicesData, which sends the ids of all loaded rows in one request
 * and writes the returned values back into those rows by position. A Timer made in onStart and a
 * TimerTask scheduled in onResume post to the UI handler every 30 s to repeat that refresh, and
 * onPause and onStop cancel them. Pulling down reloads from the first page, and pulling up loads
 * the next page while the server reports more.
 */
package com.norlelia.xjh.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlelia.xjh.R;
import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.component.ProgressWheel;
import com.norlelia.xjh.component.PullToRefreshView;
import com.norlelia.xjh.util.ColorUtil;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.adapter.BeanAdapter;
import net.duohuo.dhroid.adapter.FieldMap;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelateStationActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,View.OnClickListener {
	private IDialog dialoger;
	private TextView tv;
	private TextView lv1;
	private TextView lv2;
	private TextView lv3;
	private int firstLevel;
	private PullToRefreshView mPullToRefreshView;
	private ListView listV;
	private JSONArray stationArray;
	private JSONObject jo;
	/**
	 * Set while a live-value request is out, and checked at the start of getDevicesData to skip
	 * overlapping refreshes.
	 */
	private Boolean isLoading = false;
	/**
	 * Counts refresh calls skipped while a request is still loading. Calls one to three only
	 * increment it, and the fourth call in a row cancels the outstanding request and sends a new
	 * one.
	 */
	private int try_counts = 0;
	private NetJSONAdapter adapter;
	private DhNet dhNet;
	/**
	 * Maps a row id to its adapter position, so doInUI can find which row a server entry belongs
	 * to; entries are only ever added or overwritten.
	 */
	private Map<String, Integer> indexMap = new ConcurrentHashMap<String, Integer>();
	/**
	 * Time in ms when the last refresh was sent, read by handler's throttle.
	 */
	private long lastExc = 0;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Built while the activity is created, so it runs on the UI thread; ticks sent from the Timer
	 * thread therefore reach getDevicesData and the adapter on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Throttle: a tick is ignored if a refresh started less than 29 s ago, for example one
			// triggered by a page load; the second under the 30 s period allows for late ticks.
			if (System.currentTimeMillis() - lastExc >= 29000) {
				getDevicesData();
			}
		}
	};

	/**
	 * Asks the server for live values of every row now in the adapter, sending their ids
	 * comma-joined as "smus"; rows with ids 7 and 9 give "7,9". With no rows nothing is sent and
	 * isLoading is cleared again.
	 */
	private void getDevicesData() {
		synchronized (isLoading) {
			if (isLoading) {
				if (try_counts < 3) {
					try_counts++;
					return;
				}else {
					dhNet.cancel(true);
				}
			}
			try_counts=0;
			isLoading = true;
		}

		lastExc = System.currentTimeMillis();
		dhNet.clean();
		dhNet.setUrl(RCApplication.mServerUrl + "/m/refreshSmuData");
		String smus = "";
		// Each id's position is recorded as it is added, so the reply can be applied in whatever
		// order the server returns the rows.
		for (int i = 0; i < adapter.getValues().size(); i++) {
			JSONObject json =adapter.getValues().get(i);
			indexMap.put(JSONUtil.getString(json, "id"), i);
			smus += JSONUtil.getString(json, "id") + ",";
		}
		if (smus.length()>0) {
			// Drops the trailing comma.
			smus = smus.substring(0, smus.length() - 1);
			dhNet.addParam("smus", smus);
			dhNet.execuse(task);
		}else {
			isLoading = false;
		}
	}

	/**
	 * Callback for the live-value request. Each of its overrides clears isLoading, whether the
	 * request succeeds, returns an error code, fails or is cancelled, so the next tick can send
	 * again.
	 */
	NetTask task = new NetTask(this) {
		public void OnCode(Response response) {
			isLoading = false;
			super.OnCode(response);
		};
		public void onCancelled() {
			isLoading = false;
			super.onCancelled();
		};
		public void onErray(Response response) {
			isLoading = false;
			super.onErray(response);
		};
		public void doInUI(Response response, Integer transfer) {
			isLoading = false;
			
			JSONArray data = response.jSONArrayFromData();
			if (data != null && data.length() > 0) {
				try {
					for (int i = 0; i < data.length(); i++) {
						JSONObject jo = data.getJSONObject(i);
						// Server rows are matched back to list rows by id through indexMap; an id
						// not asked for is skipped.
						Integer po = indexMap.get(JSONUtil.getStringNoEmpty(jo, "id"));
						if (po == null) {
							continue;
						}
						// The row object is changed in place; the notifyDataSetChanged in finally
						// redraws the list once, after all entries are applied.
						JSONObject item = adapter.getTItem(po);
						item.put("recDate", jo.getString("recDate"));
						String capStr = item.getString("capacity");
						if (capStr!=null) {
							// Lower-casing lets "kWp", "KWP" and "MWp" all match. "wp" is also
							// found inside "kwp" and "mwp", so the k and m cases are tested first.
							// For example "12.5kWp" gives kIndex 4 and value "12.5", which becomes
							// 12500 Wp, and "1.5MWp" becomes 1500000 Wp.
							String lowCap = capStr.toLowerCase();
							int index=lowCap.indexOf("wp");
							int mIndex=lowCap.indexOf("mwp");
							int kIndex=lowCap.indexOf("kwp");
							// Stays 1 when the string has a "p" but no recognised unit before it,
							// so the power is then divided by 1.
							BigDecimal cap = BigDecimal.ONE;
							if (kIndex>0) {
								String value = capStr.subSequence(0, kIndex).toString();
								 cap = new BigDecimal(Double.valueOf(value));
								 cap = cap.movePointRight(3);
							}else if(mIndex>0){
								String value = capStr.subSequence(0, mIndex).toString();
								cap = new BigDecimal(Double.valueOf(value));
								cap = cap.movePointRight(6);
							}else if (index>0) {
								String value = capStr.subSequence(0, index).toString();
								cap = new BigDecimal(Double.valueOf(value));
							}else if (!capStr.contains("p")) {
								// a plain number is in Wp, as the capacity field shows it
								cap = new BigDecimal(capStr);
							}
							// power * 10 / capacity in Wp, using integer division. For example,
							// power 2500 with a 5000 Wp capacity gives "5". A capacity under 1 Wp
							// gives "0".
							item.put("power", String.valueOf(cap.intValue() == 0 ? 0 : jo.getInt("power") * 10 / cap.intValue()));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs even when an entry fails to parse, so the entries applied before it
					// still show.
					adapter.notifyDataSetChanged();
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String smu = getIntent().getStringExtra("smu");
		try {
			jo = new JSONObject(smu);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The first tab is one level below the given station, capped at 3: level 1 opens tab 2,
		// and levels 2 and 3 both open tab 3.
		int level = JSONUtil.getInt(jo, "level");
		if (level == 3) {
			firstLevel = 3;
		} else {
			firstLevel = level + 1;
		}
		setContentView(R.layout.station_level);
		// initView must come after setContentView and before checkTab, since it binds lv1 to lv3,
		// and it reads firstLevel and jo for the adapter params.
		initView();
		checkTab(firstLevel);
	}

	/**
	 * Highlights the tab for level and resets the other two; a level outside 1 to 3 changes
	 * nothing.
	 */
	private void checkTab(Integer level) {
		switch (level) {
		case 1:
			lv1.setTextColor(ColorUtil.getBarHighLightColor());
			lv1.setBackgroundColor(ColorUtil.getTabSelectedColor());
			lv2.setTextColor(ColorUtil.getBarNormalColor());
			lv2.setBackgroundColor(Color.TRANSPARENT);
			lv3.setTextColor(ColorUtil.getBarNormalColor());
			lv3.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 2:
			lv2.setTextColor(ColorUtil.getBarHighLightColor());
			lv2.setBackgroundColor(ColorUtil.getTabSelectedColor());
			lv1.setTextColor(ColorUtil.getBarNormalColor());
			lv1.setBackgroundColor(Color.TRANSPARENT);
			lv3.setTextColor(ColorUtil.getBarNormalColor());
			lv3.setBackgroundColor(Color.TRANSPARENT);
			break;
		case 3:
			lv3.setTextColor(ColorUtil.getBarHighLightColor());
			lv3.setBackgroundColor(ColorUtil.getTabSelectedColor());
			lv2.setTextColor(ColorUtil.getBarNormalColor());
			lv2.setBackgroundColor(Color.TRANSPARENT);
			lv1.setTextColor(ColorUtil.getBarNormalColor());
			lv1.setBackgroundColor(Color.TRANSPARENT);
			break;
		}
	}

	/**
	 * Binds the views, builds the list adapter with its field bindings and callbacks, and starts
	 * the first load at the end.
	 */
	private void initView() {
		lv1 = (TextView) findViewById(R.id.level1);
		lv1.setOnClickListener(this);
		lv2 = (TextView) findViewById(R.id.level2);
		lv2.setOnClickListener(this);
		lv3 = (TextView) findViewById(R.id.level3);
		lv3.setOnClickListener(this);
		dialoger = IocContainer.getShare().get(IDialog.class);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.relate_refresh_view);
		listV = (ListView) findViewById(R.id.list);
		this.adapter = new NetJSONAdapter(RCApplication.mServerUrl + "/m/smu/treeData", this,
				R.layout.station_item_for_list);
		this.adapter.addparam("level", firstLevel);
		this.adapter.dhnet.setDialogerMsg(getString(R.string.loading));
		adapter.addparam("smuId", JSONUtil.getLong(jo, "id",0L));
		this.adapter.setJump(StationDetailActivity.class, "id", "id");
		this.adapter.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		this.adapter.addField("name", R.id.name);
		this.adapter.addField("location", R.id.address);
		// Formats a plain number of Wp for display: 850 gives "850Wp", 12500 gives "12.500kWp",
		// 2345678 gives "2.35MWp". A value already containing "p" is shown unchanged, and null
		// shows empty.
		this.adapter.addField(new FieldMap("capacity", R.id.capacity) {
			@Override
			public Object fix(View itemV, Integer po, Object fieldValue, Object jo) {
				if(fieldValue==null){
					fieldValue="";
				}else {
					if (!fieldValue.toString().contains("p")) {
						Integer value = Integer.valueOf(fieldValue.toString());
						if (value < 1000) {
							fieldValue = value + "Wp";
						} else if (value >= 1000 && value < 1000000) {
							fieldValue = new BigDecimal(value).movePointLeft(3).toString() + "kWp";
						} else {
							fieldValue = new BigDecimal(value).movePointLeft(6).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "MWp";
						}
					}
				}
				return fieldValue;
			}
		});
		// Until the live refresh fills recDate, the row shows the loading text.
		this.adapter.addField(new FieldMap("recDate", R.id.time) {
			@Override
			public Object fix(View itemV, Integer position, Object fieldValue, Object jo) {
				if(fieldValue==null){
					fieldValue=getResources().getString(R.string.loading);
				}
				return fieldValue;
			}
		});

		// Drives the row's ProgressWheel from the percent string that doInUI stores. With no value
		// yet, the wheel is reset with the colour for 0 and given no text.
		this.adapter.addField(new FieldMap("power", R.id.powerBar) {

			@Override
			public Object fix(View itemV, Integer position, Object fieldValue,
					Object jo) {
				ProgressWheel pw = (ProgressWheel) itemV
						.findViewById(R.id.powerBar);
				if(fieldValue==null){
					Integer color = ColorUtil.getColor(0.0);
					pw.setBarColor(color);
					pw.setTextColor(color);
					pw.resetCount();
				}else{
					Integer percent=Integer.valueOf((String)fieldValue);
					Integer color = ColorUtil.getColor(percent);
					pw.setBarColor(color);
					pw.setTextColor(color);
					pw.resetCount();
					pw.setText(percent+"%");
					pw.setPercentValue(percent);
					pw.startAnimation();
				}
				return fieldValue;
			}
		});

		// Takes the rows from data.list and updates whether more pages exist before the adapter
		// receives them.
		this.adapter.setDataBulider(new NetJSONAdapter.DataBulider() {

			@Override
			public JSONArray onDate(Response response) {
				stationArray = response.jSONArrayFrom("data.list");
				checkHasMore(response);
				return stationArray;
			}
		});
		// Tapping a row's name toggles its text between the name and the "smuId" value, keeping
		// which one is shown in the view's tag; rows without an smuId ignore the tap.
		this.adapter.setOnInViewClickListener(R.id.name, new BeanAdapter.InViewClickListener() {
			@Override
			public void OnClickListener(View itemV, View v, Integer po, Object jo) {
				JSONObject joo = (JSONObject) jo;
				String smuSeriNo = JSONUtil.getStringNoEmpty(joo, "smuId");
				if (!TextUtils.isEmpty(smuSeriNo)) {
					TextView tv = (TextView) v;
					if (tv.getTag() != null && v.getTag().toString().equals("smuSeriNo")) {
						tv.setTag("name");
						tv.setText(JSONUtil.getStringNoEmpty(joo, "name"));
					} else {
						tv.setTag("smuSeriNo");
						tv.setText(smuSeriNo);
					}

				}
			}

		});
		// After each successful page, a first page scrolls the list to the top. Every success
		// starts a live refresh for all loaded rows, not only the new page.
		this.adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

			@Override
			public void callBack(Response response) {
				if (response.isSuccess()) {
					if (adapter.getPageNo() == 1) {
						listV.setSelection(0);
					}
					getDevicesData();
				}
			}
		});
		// Created before refreshDialog below starts the first load, whose success callback uses
		// it.
		dhNet=new DhNet();
		adapter.showProgressOnFrist(true);
		listV.setAdapter(this.adapter);
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Header views shift positions, so the header count is subtracted to reach the
				// adapter row, and taps on headers open nothing. The row's full JSON goes in
				// "listTemp", and its "id" is added as well, as set by setJump.
				Intent it = new Intent(RelateStationActivity.this, RelateStationActivity.this.adapter.getJumpClazz());
				if (position - listV.getHeaderViewsCount() + 1 > 0) {
					JSONObject jo = RelateStationActivity.this.adapter.getTItem(position
							- listV.getHeaderViewsCount());
					it.putExtra("listTemp", jo.toString());
					try {
						it.putExtra(RelateStationActivity.this.adapter.getJumpAs(),
								JSONUtil.getString(jo,RelateStationActivity.this.adapter.getJumpKey()));
					} catch (Exception e) {
					}
					startActivity(it);
				}
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		tv = (TextView) findViewById(R.id.back);
		tv.setOnClickListener(this);
		adapter.refreshDialog();
	}
	
	/**
	 * More pages exist while total exceeds current * pageSize: a total of 45 on page 2 of size 20
	 * gives 45 > 40, so there are more. If a field is missing, the previous hasMore value is kept.
	 */
	private void checkHasMore(Response response) {
		JSONObject jo = response.jSONFromData();
		if(jo!=null){
			try {
				long total = jo.getLong("total");
				int current = jo.getInt("current");
				int pageSize = jo.getInt("pageSize");
				adapter.hasMore(total > current * pageSize);
			} catch (Exception e) {
				
			}
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The header is closed right after the reload starts, not when it ends.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.refreshDialog();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 0);

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// When the last page is already loaded, a toast says so instead.
				if(adapter.hasMore()){
					adapter.showNextInDialog();
				}else{
					dialoger.showToastLong(RelateStationActivity.this, getString(R.string.noMore));
				}
				mPullToRefreshView.onFooterRefreshComplete();

			}
		}, 0);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			ActivityTack.getInstanse().popActivity(RelateStationActivity.this);
			break;
		case R.id.level1:
			checkTab(1);
			// Switching level drops the live values asked for the old rows, and clears them before
			// reloading with the new "level" param. The smuId param stays the same.
			dhNet.cancel(true);
			adapter.clear();
			adapter.addparam("level", 1);
			adapter.refreshDialog();
			break;
		case R.id.level2:
			checkTab(2);
			dhNet.cancel(true);
			adapter.clear();
			adapter.addparam("level", 2);
			adapter.refreshDialog();
			break;
		case R.id.level3:
			checkTab(3);
			dhNet.cancel(true);
			adapter.clear();
			adapter.addparam("level", 3);
			adapter.refreshDialog();
			break;
		}
	}

	/**
	 * A new Timer on each start, because onStop cancels the old one and a cancelled Timer cannot
	 * schedule again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		timer = new Timer();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// a cancelled TimerTask cannot be scheduled again, so each resume gets a fresh one
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		// The first tick comes 30 s after resume, then one every 30 s.
		timer.schedule(timerTask, 30 * 1000, 30 * 1000);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Stops the ticks while paused; the Timer thread itself lives until onStop.
		timerTask.cancel();
	}

	@Override
	public void onStop() {
		super.onStop();
		// ends the timer's thread; onStart makes a new timer
		timer.cancel();
	}
}
