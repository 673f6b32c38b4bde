/*
 * Shows a pull-to-refresh list of stations that a FilterAdapter loads by POST from the server's
 * refreshAllData endpoint, with field fixers that format capacity, record date and a power wheel
 * on each row. After each successful page load, and on a 30-second timer while resumed,
 * getDevicesData posts the ids of all loaded rows to refreshSmuData. The task then writes recDate
 * and a computed power value back into the matching rows through indexMap and redraws the list. A
 * search bar filters locally as the user types, or re-queries the server with a "params" value.
 * The context must be a HomeActivity, since it is cast to one for clicks, the title and starting
 * the detail screen.
 */
package com.norlelia.xjh.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norlelia.xjh.R;
import com.norlelia.xjh.adapter.FilterAdapter;
import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.component.ProgressWheel;
import com.norlelia.xjh.component.PullToRefreshView;
import com.norlelia.xjh.util.ColorUtil;
import com.norlelia.xjh.view.HomeActivity;
import com.norlelia.xjh.view.StationDetailActivity;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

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

public class FragmentStationList extends Fragment implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {
	private PullToRefreshView mPullToRefreshView;
	private FilterAdapter adapter;
	private ListView listV;
	private DhNet dhNet;
	private TextView tv;
	private IDialog dialoger;
	private Timer timer;
	private TimerTask timerTask;
	private TextView filterTv;
	private LinearLayout searchView;
	private EditText searchText;
	private ImageView searchIv;
	private ImageView cancelIv;
	private Context mContext = null;
	/**
	 * True while a refreshSmuData request is pending; every callback of task sets it back to
	 * false.
	 */
	private Boolean isLoading = false;
	/**
	 * Number of getDevicesData calls skipped while a request was pending; reset to 0 when a new
	 * request starts.
	 */
	private int try_counts = 0;
	/**
	 * Maps a row id to its position in the adapter values; getDevicesData fills it and doInUI
	 * reads it to find the row to update.
	 */
	private Map<String, Integer> indexMap = new ConcurrentHashMap<String, Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.station_view, null);
		initView(view);
		return view;
	}

	/**
	 * Keeps a context given before attach; onAttach only falls back to the activity when this was
	 * not called.
	 */
	public FragmentStationList(Context mContext) {
		this.mContext = mContext;
	}

	/** The system recreates the fragment with this one; onAttach then takes the activity. */
	public FragmentStationList() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (mContext == null) {
			mContext = activity;
		}
	}

	private void initView(View parent) {
		dialoger = IocContainer.getShare().get(IDialog.class);
		mPullToRefreshView = (PullToRefreshView) parent.findViewById(R.id.main_pull_refresh_view);
		listV = (ListView) parent.findViewById(R.id.list);
		// Rows are posted for at the server's refreshAllData endpoint, and a row tap opens
		// StationDetailActivity with the row's "id" passed under the extra "id".
		adapter = new FilterAdapter(RCApplication.mServerUrl + "/m/refreshAllData", mContext, R.layout.station_item_for_list);
		adapter.setMethod("POST");
		adapter.dhnet.setDialogerMsg(getResources().getString(R.string.loading));
		adapter.setJump(StationDetailActivity.class, "id", "id");
		adapter.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		adapter.addField("name", R.id.name);
		adapter.addField("location", R.id.address);
		adapter.addField(new FieldMap("capacity", R.id.capacity) {
			@Override
			public Object fix(View itemV, Integer po, Object o, Object jo) {
				// Null shows an empty text, and text already holding "p" is returned unchanged;
				// otherwise the number becomes, for example, 850 to "850Wp", 5000 to "5.000kWp"
				// (scale 3 is kept), and 2500000 to "2.50MWp".
				if (o == null) {
					o = "";
				} else if (!o.toString().contains("p")) {
					Integer value = Integer.valueOf(o.toString());
					if (value < 1000) {
						o = value + "Wp";
					} else if (value >= 1000 && value < 1000000) {
						o = new BigDecimal(value).movePointLeft(3).toString() + "kWp";
					} else {
						o = new BigDecimal(value).movePointLeft(6).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "MWp";
					}
				}
				return o;
			}
		});

		adapter.addField(new FieldMap("recDate", R.id.time) {

			@Override
			public Object fix(View itemV, Integer position, Object o, Object jo) {
				// Shows the loading text until refreshSmuData has written a recDate into the row.
				if (o == null) {
					o = getResources().getString(R.string.loading);
				}
				return o;
			}

		});

		adapter.addField(new FieldMap("power", R.id.powerBar) {

			@Override
			public Object fix(View itemV, Integer position, Object o, Object jo) {
				ProgressWheel pw = (ProgressWheel) itemV.findViewById(R.id.powerBar);
				// With no power yet, the wheel is reset to the colour for 0 and shows the loading
				// text; otherwise the value must be a numeric String, which is the form doInUI
				// stores, and drives colour, label and animated percentage.
				if (o == null) {
					Integer color = ColorUtil.getColor(0D);
					pw.setBarColor(color);
					pw.setTextColor(color);
					pw.resetCount();
					o = getResources().getString(R.string.loading);
				} else {
					Integer percent = Integer.valueOf((String) o);
					Integer color = ColorUtil.getColor(percent);
					pw.setBarColor(color);
					pw.setTextColor(color);
					pw.resetCount();
					pw.setText(percent + "%");
					pw.setPercentValue(percent);
					pw.startAnimation();
				}
				return o;
			}

		});

		// Updates hasMore from the paging info first, then hands the adapter the rows under
		// data.list.
		adapter.setDataBulider(new NetJSONAdapter.DataBulider() {
			@Override
			public JSONArray onDate(Response response) {
				checkHasMore(response);
				return response.jSONArrayFrom("data.list");
			}
		});

		// Tapping the name toggles between the station name and its smuId, using the view tag to
		// remember which is shown; rows with an empty smuId never toggle.
		adapter.setOnInViewClickListener(R.id.name, new BeanAdapter.InViewClickListener() {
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

		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			@Override
			public void callBack(Response response) {
				if (response.isSuccess()) {
					if (adapter.getValues().size() > 0) {
						Log.e("ss", JSONUtil.getString(adapter.getValues().get(0), "id"));
					}
					// Only a first-page load scrolls back to the top; every successful load then
					// refreshes device data for all loaded rows.
					if (adapter.getPageNo() == 1) {
						listV.setSelection(0);
					}
					getDevicesData();
				}
			}
		});
		dhNet = new DhNet();
		adapter.showProgressOnFrist(true);
		listV.setAdapter(adapter);

		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent it = new Intent(mContext, adapter.getJumpClazz());
				if (position - listV.getHeaderViewsCount() + 1 > 0) { // 判断点击的是否是header，如果是头部就不条目不可点击，也没有数据返回
					// The row index is the list position minus the header count; the whole row
					// goes along as "listTemp", and a failure to read the jump key only leaves
					// that extra out.
					JSONObject jo = adapter.getTItem(position - listV.getHeaderViewsCount());
					it.putExtra("listTemp", jo.toString());
					try {
						it.putExtra(adapter.getJumpAs(), JSONUtil.getString(jo, adapter.getJumpKey()));
					} catch (Exception e) {
					}
					((HomeActivity) mContext).startActivityForResult(it, 0);
				}
			}
		});

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		tv = (TextView) parent.findViewById(R.id.main_title_menu);
		tv.setOnClickListener((HomeActivity) mContext);

		// The centre title shows the owner name from HomeActivity's JSON when it is not empty.
		String cmpName = JSONUtil.getStringNoEmpty(((HomeActivity) mContext).jo, "ownerName");
		if (!TextUtils.isEmpty(cmpName)) {
			((TextView) parent.findViewById(R.id.main_title_center)).setText(cmpName);
		}

		filterTv = (TextView) parent.findViewById(R.id.main_title_search);
		filterTv.setOnClickListener(this);

		searchView = (LinearLayout) parent.findViewById(R.id.search_view);
		searchView.setVisibility(View.GONE);

		searchText = (EditText) parent.findViewById(R.id.search_text);
		searchText.addTextChangedListener(new Watcher());

		searchIv = (ImageView) parent.findViewById(R.id.net_search);
		searchIv.setOnClickListener(this);

		cancelIv = (ImageView) parent.findViewById(R.id.filter_cancel);
		cancelIv.setOnClickListener(this);
		// Starts the first page load once all listeners are in place.
		adapter.refreshDialog();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Posting with no delay runs this after the current event; the footer is marked complete
		// whether a next page was requested or the no-more toast was shown.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (adapter.hasMore()) {
					adapter.showNextInDialog();
				} else {
					dialoger.showToastLong(getActivity(), getString(R.string.noMore));
				}
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 0);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.refreshDialog();
				mPullToRefreshView.onHeaderRefreshComplete();

			}
		}, 0);
	}

	/**
	 * Sets hasMore when total exceeds the rows fetched so far; for example total 45, current 2,
	 * pageSize 20 gives 45 > 40, so true, while current 3 gives 45 > 60, so false. Missing data or
	 * fields leave hasMore unchanged.
	 */
	private void checkHasMore(Response response) {
		JSONObject jo = response.jSONFromData();
		if (jo != null) {
			try {
				long total = jo.getLong("total");
				int current = jo.getInt("current");
				int pageSize = jo.getInt("pageSize");
				adapter.hasMore(total > current * pageSize);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Receives the timer's messages on the thread that created the fragment and fetches only if 30
	 * seconds have passed since the last request, so a fetch started by a page load delays the
	 * next timed one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (System.currentTimeMillis() - lastExc >= 30000) {
				getDevicesData();
			}

		}
	};

	private void getDevicesData() {
		// Skip up to three calls while a request is pending, then cancel it and start over
		synchronized (isLoading) {
			if (isLoading)
				if (try_counts < 3) {
					try_counts++;
					return;
				} else {
					dhNet.cancel(true);
				}
			// Reached either with nothing pending or after cancelling the stale request; both
			// start a fresh skip count.
			try_counts = 0;
			isLoading = true;
		}
		lastExc = System.currentTimeMillis();
		dhNet.clean();
		dhNet.setUrl(RCApplication.mServerUrl + "/m/refreshSmuData");
		// Builds a comma-separated id list while recording each row's position; ids 7 and 9 give
		// "7,9" with 7 at 0 and 9 at 1, and the trailing comma is cut below.
		String smus = "";
		for (int i = 0; i < adapter.getValues().size(); i++) {
			JSONObject json = adapter.getValues().get(i);
			indexMap.put(JSONUtil.getString(json, "id"), i);
			smus += JSONUtil.getString(json, "id") + ",";
		}

		// With no rows loaded no request is sent, so the loading flag is cleared here instead of
		// in a callback.
		if (smus.length() > 0) {
			smus = smus.substring(0, smus.length() - 1);
			dhNet.addParam("smus", smus);
			dhNet.execuse(task);
		} else {
			isLoading = false;
		}
	}

	/**
	 * Time the last refreshSmuData request started, read by the handler's 30-second gate.
	 */
	private long lastExc = 0;
	/**
	 * Each callback clears isLoading so the next getDevicesData call can send a new request.
	 */
	NetTask task = new NetTask(mContext) {
		@Override
		public void OnCode(Response response) {
			isLoading = false;
			super.OnCode(response);
		}

		@Override
		public void onCancelled() {
			isLoading = false;
			super.onCancelled();
		}

		@Override
		public void onErray(Response response) {
			isLoading = false;
			super.onErray(response);
		}

		@Override
		public void doInUI(Response response, Integer transfer) {
			isLoading = false;
			// Each returned entry is matched to its row through indexMap, then its recDate and a
			// power percentage string are written into that row.
			JSONArray data = response.jSONArrayFromData();
			if (data != null && data.length() > 0) {
				for (int i = 0; i < data.length(); i++) {
					try {
						JSONObject jo = data.getJSONObject(i);
						Integer po = indexMap.get(jo.getString("id"));
						JSONObject item = (JSONObject) adapter.getItem(po);
						String recDate = jo.getString("recDate");
						Integer power = jo.getInt("power");
						item.put("recDate", recDate);
						String capStr = item.getString("capacity");

						if (capStr != null) {
							// Convert the capacity text (Wp, kWp or MWp) to Wp
							String lowCap = capStr.toLowerCase();
							int index = lowCap.indexOf("wp");
							int mIndex = lowCap.indexOf("mwp");
							int kIndex = lowCap.indexOf("kwp");

							// If the text has a suffix at position 0, the divisor stays 1.
							BigDecimal cap = BigDecimal.ONE;
							// kWp and MWp are checked before Wp because "wp" is also found inside
							// them; "2.5kWp" gives 2500, "1.20MWp" gives 1200000 and "850Wp" gives
							// 850.
							if (kIndex > 0) {
								String value = capStr.subSequence(0, kIndex).toString();
								cap = new BigDecimal(Double.valueOf(value));
								cap = cap.movePointRight(3);
							} else if (mIndex > 0) {
								String value = capStr.subSequence(0, mIndex).toString();
								cap = new BigDecimal(Double.valueOf(value));
								cap = cap.movePointRight(6);
							} else if (index > 0) {
								String value = capStr.subSequence(0, index).toString();
								cap = new BigDecimal(Double.valueOf(value));
							} else if (!capStr.contains("p")) {
								// a plain number is whole watts, as the capacity field shows it
								cap = new BigDecimal(capStr);
							}
							// The result is power * 10 divided by capacity in Wp; for example,
							// power 2500 on "5kWp" (5000 Wp) gives 25000 / 5000 = 5. Integer
							// division drops the fraction. A capacity below one Wp gives 0.
							item.put("power", Integer.valueOf(cap.intValue() == 0 ? 0 : power * 10 / cap.intValue()).toString());

						}
					} catch (JSONException e) {
						// An entry missing a field is logged and skipped, and the loop goes on
						// with the rest.
						e.printStackTrace();
					}
				}
				// One redraw after all rows are updated lets the power fixer read the new strings.
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// A new Timer and TimerTask are created on every resume, paired with the cancel in onPause.
		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				handler.sendEmptyMessage(0);
			}
		};
		// The first scheduled message comes after 30 seconds and then every 30 seconds; the direct
		// run below sends one at once, still subject to the handler's gate.
		timer.schedule(timerTask, 30 * 1000, 30 * 1000);
		timerTask.run();
	}

	@Override
	public void onPause() {
		super.onPause();
		timerTask.cancel();
		timer.cancel();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.main_title_search:
			// Shows the search bar and moves focus into its text field.
			searchView.setVisibility(View.VISIBLE);
			searchText.setFocusable(true);
			searchText.setFocusableInTouchMode(true);
			searchText.requestFocus();
			break;
		case R.id.net_search:
			filterSmu();
			break;
		case R.id.filter_cancel:
			searchView.setVisibility(View.GONE);
			// Clearing the text also runs the local filter with an empty string through Watcher;
			// the server params are then dropped and the list is reloaded.
			searchText.setText("");
			adapter.cleanParams();
			adapter.refreshDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces any earlier params with the current search text as "params" and reloads the list
	 * from the server.
	 */
	private void filterSmu() {
		adapter.cleanParams();
		adapter.addparam("params", searchText.getText());
		adapter.refreshDialog();
	}

	/**
	 * Filters the loaded rows locally on every edit, without a server request.
	 */
	class Watcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			adapter.getFilter().filter(editable.toString());
			adapter.notifyDataSetChanged();
		}
	}
}
