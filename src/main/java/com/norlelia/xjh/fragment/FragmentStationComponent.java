/*
 * Shows a station's components as a paged grid of value tiles under five period tabs (real time,
 * day, month, year, total), first loading the component rows page by page and then their values
 * for the chosen period. The host must be StationDetailActivity, whose JSON supplies the station
 * id and registration date. A shared NetJSONAdapter loads the rows, and each successful load calls
 * getDevicesData, whose reply is written into the rows' component objects before the grid is
 * redrawn. A ViewPager of 10000 pages, starting at 5000, turns swipes and the arrow buttons into
 * steps of mCalendar. A timer running from onResume to onPause refreshes the real-time view every
 * 30 seconds.
 */
package com.norlelia.xjh.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlelia.xjh.R;
import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.component.ChartViewPager;
import com.norlelia.xjh.component.PullToRefreshView;
import com.norlelia.xjh.util.ColorUtil;
import com.norlelia.xjh.util.ValueUtil;
import com.norlelia.xjh.view.StationDetailActivity;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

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
import org.json.JSONObject;

/**
 * Listens for pull-to-refresh at both ends of each grid and for clicks on the tabs, the arrows,
 * the current button and the date label.
 */
public class FragmentStationComponent extends Fragment  implements PullToRefreshView.OnHeaderRefreshListener,
                                                                   PullToRefreshView.OnFooterRefreshListener, View.OnClickListener{

	private Context context;
	private LayoutInflater inflater;
	private ChartViewPager gridViewPager;
	private IDialog dialoger;
	/**
	 * Station JSON from the host activity; it is read again on each resume.
	 */
	private JSONObject jo;
	private Boolean isLoading = false;
	private View.OnClickListener listener;
	private NetJSONAdapter adapter;
	/**
	 * Maps a component id to the adapter position of the row that holds it. getDevicesData fills
	 * it and the reply handler reads it to find where to write each value.
	 */
	private Map<String, Integer> indexMap = new ConcurrentHashMap<String, Integer>();
	/**
	 * Station registration day and the earliest date the picker and the prev arrow allow; it falls
	 * back to now when missing or unparsable.
	 */
	private Date regTime = null;

	private TextView realTimeTv, dayTv, monTv, yearTv, totalTv ,currentTv, timeLabel;
	private ImageView prevIv, nextIv;

	/**
	 * lastTab differs from currentTab right after a tab switch, which tells onPageSelected to
	 * reset the date to today instead of shifting it.
	 */
	private View lastTab = null;
	private View currentTab = null;

	/**
	 * The period shown; page swipes step it and the date picker sets it.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	GridView mGridView;

	/**
	 * Pager position of the shown page. 5000 stands for the current period, and the distance from
	 * a new position is the number of periods moved.
	 */
	private int mCurIndex;
	private View mCurveChart;

	/**
	 * df parses regTime by day; df_time formats the real-time label and the beginDate request
	 * parameter to the minute.
	 */
	private final static DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private final static DateFormat df_time  = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	private Timer timer;
	private TimerTask timerTask;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The cast requires the host to be StationDetailActivity.
		jo = ((StationDetailActivity)context).getJo();
		try {
			regTime = df.parse(JSONUtil.getString(jo, "regTime"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// regTime stays null when parsing fails, so now is used instead.
		if(regTime == null){
			regTime = new Date();
		}
		View view = inflater.inflate(R.layout.station_component_view, null);
		gridViewPager = (ChartViewPager) view.findViewById(R.id.component_vp);
		this.inflater = inflater;
		
		initTabView(view);

		// Starting mid-range leaves about 5000 pages to swipe in each direction. The listener is
		// set only after setCurrentItem, so this first move does not shift the date.
		mCurIndex = 5000;
		gridViewPager.setAdapter(mPagerAdapter);
		gridViewPager.setCurrentItem(5000);
		gridViewPager.setOnPageChangeListener(pageChangeListener);
		dhNet = new DhNet();
		dialoger = IocContainer.getShare().get(IDialog.class);
		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		};
		// Component rows for this station are fetched 8 per page, and cached results are used when
		// the network fails.
		adapter = new NetJSONAdapter(RCApplication.mServerUrl + "/m/smu/cmpList", context, R.layout.component_item);
		adapter.setStep(8);
		adapter.useCache(CachePolicy.POLICY_ON_NET_ERROR);
		adapter.dhnet.setDialogerMsg(getResources().getString(R.string.loading));
		adapter.addparam("smuId", JSONUtil.getString(jo, "id"));
		adapter.addField("name", R.id.invLabel);
		// Lays out the tile slots of a row. The fourth character of invId picks four visible slots
		// ('3') or two (anything else), and initPanels fills that many slots from cmpList.
		adapter.addField(new FieldMap("cmpList", R.id.panels) {
			@Override
			public Object fix(View itemV, Integer position, Object o, Object jo) {
				String invId = JSONUtil.getString((JSONObject) jo, "invId");
				JSONArray panels = JSONUtil.getJSONArray((JSONObject) jo, "cmpList");
				switch (invId.charAt(3)) {
				case '3':
					itemV.findViewWithTag("panel3").setVisibility(View.VISIBLE);
					itemV.findViewWithTag("panel4").setVisibility(View.VISIBLE);
					itemV.findViewWithTag("panel5").setVisibility(View.GONE);
					itemV.findViewWithTag("panel6").setVisibility(View.GONE);
					initPanels(itemV,4, panels);
					break;
				case '1':
					itemV.findViewWithTag("panel3").setVisibility(View.GONE);
					itemV.findViewWithTag("panel4").setVisibility(View.GONE);
					itemV.findViewWithTag("panel5").setVisibility(View.GONE);
					itemV.findViewWithTag("panel6").setVisibility(View.GONE);
					initPanels(itemV,2, panels);
					break;
				default:
					itemV.findViewWithTag("panel3").setVisibility(View.GONE);
					itemV.findViewWithTag("panel4").setVisibility(View.GONE);
					itemV.findViewWithTag("panel5").setVisibility(View.GONE);
					itemV.findViewWithTag("panel6").setVisibility(View.GONE);
					initPanels(itemV,2, panels);
					break;
				}
				return null;
			}
		});

		// Each page reply updates hasMore before its rows at data.list go to the adapter.
		adapter.setDataBulider(new NetJSONAdapter.DataBulider() {
			@Override
			public JSONArray onDate(Response response) {
				checkHasMore(response);
				return response.jSONArrayFrom("data.list");
			}
		});
		// After each successful page, the first page scrolls the grid to the top. Values are then
		// fetched for all loaded rows, not only the new page.
		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

			@Override
			public void callBack(Response response) {
				if (response.isSuccess()) {
					if (adapter.getPageNo() == 1) {
						mGridView.setSelection(0);
					}
					getDevicesData();
				}
			}
		});
		adapter.showProgressOnFrist(true);

		return view;
	}

	/**
	 * Tags 1 to 5 on the tabs are sent as the type parameter of the value request, and tags 3 and
	 * 4 also choose which picker spinners to hide. The fragment starts on the real-time tab at the
	 * current time.
	 */
	private void initTabView(View view) {
		realTimeTv = (TextView) view.findViewById(R.id.realTime);
		realTimeTv.setTag(1);
		realTimeTv.setOnClickListener(this);
		dayTv = (TextView) view.findViewById(R.id.dayTab);
		dayTv.setTag(2);
		dayTv.setOnClickListener(this);
		monTv = (TextView) view.findViewById(R.id.monthTab);
		monTv.setTag(3);
		monTv.setOnClickListener(this);
		yearTv = (TextView) view.findViewById(R.id.yearTab);
		yearTv.setTag(4);
		yearTv.setOnClickListener(this);
		totalTv = (TextView) view.findViewById(R.id.totalTab);
		totalTv.setTag(5);
		totalTv.setOnClickListener(this);

		currentTv = (TextView) view.findViewById(R.id.currentTab);
		currentTv.setOnClickListener(this);

		prevIv = (ImageView) view.findViewById(R.id.prev);
		prevIv.setOnClickListener(this);
		nextIv = (ImageView) view.findViewById(R.id.next);
		nextIv.setOnClickListener(this);
		timeLabel = (TextView) view.findViewById(R.id.dateLabel);
		timeLabel.setOnClickListener(this);
		mCalendar.setTime(new Date());
		currentTab = realTimeTv;
		setDateView(0);
		realTimeTv.setBackgroundColor(ColorUtil.getTabSelectedColor());
		realTimeTv.setTextColor(ColorUtil.getBarHighLightColor());
	}

	/**
	 * Moves one page back; onPageSelected makes the date change.
	 */
	private void showPrev(){
		int prev = mCurIndex -1;
		gridViewPager.setCurrentItem(prev, true);
	}

	/**
	 * Same as showPrev, one page forward.
	 */
	private void showNext(){
		int next = mCurIndex + 1;
		gridViewPager.setCurrentItem(next, true);
	}

	private void showCurrent(){
		// On the centre page the date goes back to now and the data is reloaded in place (a picked
		// date leaves the pager there); elsewhere the pager is moved back to 5000 and
		// onPageSelected does the date reset and reload.
		if(mCurIndex == 5000){
			mCalendar.setTime(new Date());
			if(currentTab.getId() == R.id.realTime){
				setDateView(0);
			}else if(currentTab.getId() == R.id.dayTab){
				setDateView(1);
			}else if(currentTab.getId() == R.id.monthTab){
				setDateView(2);
			}else if(currentTab.getId() == R.id.yearTab){
				setDateView(3);
			}else if(currentTab.getId() == R.id.totalTab){
				setDateView(4);
			}
			getDevicesData();
			lastTab = currentTab;
		}else{
			gridViewPager.setCurrentItem(5000, true);
		}
	}

	/**
	 * 0:real, 1:day, 2:month, 3:year, 4:total
	 */
	private void setDateView(int type){
		// The arrows are made visible first; the switch below hides them again for real time and
		// total.
		nextIv.setVisibility(View.VISIBLE);
		prevIv.setVisibility(View.VISIBLE);
		Calendar cal = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(regTime);
		cal.setTime(new Date());
		// Next is allowed only on day, month and year, and only while the shown period is before
		// now. For example, on the month tab next is allowed when the current year is later or the
		// current month number is later than the shown one.
		if(type != 4 && type != 0 && (type != 1||ValueUtil.pastDays(cal.getTime(), mCalendar.getTime())>0)&&(type != 2||cal.get(Calendar.YEAR)>mCalendar.get(Calendar.YEAR)||cal.get(Calendar.MONTH)>mCalendar.get(Calendar.MONTH))&&(type != 3||cal.get(Calendar.YEAR)>mCalendar.get(Calendar.YEAR))){
			nextIv.setImageResource(R.drawable.next);
			gridViewPager.canNext = true;
		} else {
			// An empty drawable blanks the arrow but keeps its place, and canNext false stops
			// swiping forward.
			nextIv.setImageDrawable(new BitmapDrawable());
			gridViewPager.canNext = false;
		}
		// Prev mirrors this against regTime, so the user cannot step to a period before
		// registration.
		if(type != 4 && type != 0 && (type != 1||ValueUtil.pastDays(mCalendar.getTime(), calendar.getTime())>0)&&(type != 2||calendar.get(Calendar.YEAR)<mCalendar.get(Calendar.YEAR)||calendar.get(Calendar.MONTH)<mCalendar.get(Calendar.MONTH))&&(type != 3||calendar.get(Calendar.YEAR)<mCalendar.get(Calendar.YEAR))){
			prevIv.setImageResource(R.drawable.prev);
			gridViewPager.canPrev = true;
		} else {
			prevIv.setImageDrawable(new BitmapDrawable());
			gridViewPager.canPrev = false;
		}
		// Labels use unpadded month and day numbers, with the month moved up from Calendar's zero
		// base.
		switch (type){
		case 0:
			prevIv.setVisibility(View.GONE);
			nextIv.setVisibility(View.GONE);
			timeLabel.setText(df_time.format(mCalendar.getTime()));
			break;
		case 1:
			timeLabel.setText(mCalendar.get(Calendar.YEAR) + "-" + (mCalendar.get(Calendar.MONTH) + 1) + "-" + mCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case 2:
			timeLabel.setText(mCalendar.get(Calendar.YEAR) + "-" + (mCalendar.get(Calendar.MONTH) + 1));
			break;
		case 3:
			timeLabel.setText("" + mCalendar.get(Calendar.YEAR));
			break;
		case 4:
			prevIv.setVisibility(View.GONE);
			nextIv.setVisibility(View.GONE);
			timeLabel.setText(getString(R.string.all));
			break;
		default:
			break;
		}
	}

	/**
	 * Only onPageSelected acts; it turns the page move into a date step for the current tab.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// offset is the signed page distance moved, e.g. swiping from 5000 to 4999 gives -1,
			// so the day, month or year steps back by one; it must be taken before mCurIndex is
			// overwritten.
			int offset = gridViewPager.getCurrentItem() - mCurIndex;
			mCurIndex = gridViewPager.getCurrentItem();
			// instantiateItem tags each page with its position, so the tag finds the page now
			// shown.
			for (int i = 0; i < gridViewPager.getChildCount(); i++) {
				LinearLayout view = (LinearLayout) gridViewPager.getChildAt(i);
				if((Integer)view.getTag() == mCurIndex){
					mCurveChart = view;
				}
			}
			// Real time always shows now, whatever the offset.
			if(currentTab.getId() == R.id.realTime){
				mCalendar.setTime(new Date());
				setDateView(0);
			} else if(currentTab.getId() == R.id.dayTab) {
				// The first selection after a tab change restarts at midnight today instead of
				// applying the offset.
				if(lastTab != currentTab){
					mCalendar.setTime(new Date());
					mCalendar.set(Calendar.HOUR_OF_DAY, 0);
					mCalendar.set(Calendar.MINUTE, 0);
					mCalendar.set(Calendar.SECOND, 0);
				}else{
					mCalendar.add(Calendar.DAY_OF_YEAR, offset);
				}
				setDateView(1);
			}else if(currentTab.getId() == R.id.monthTab){
				// Same reset rule as the day tab, but stepping by months.
				if(lastTab != currentTab){
					mCalendar.setTime(new Date());
					mCalendar.set(Calendar.HOUR_OF_DAY, 0);
					mCalendar.set(Calendar.MINUTE, 0);
					mCalendar.set(Calendar.SECOND, 0);
				}else{
					mCalendar.add(Calendar.MONTH, offset);
				}
				setDateView(2);
			}else if(currentTab.getId() == R.id.yearTab){
				if(lastTab != currentTab){
					mCalendar.setTime(new Date());
					mCalendar.set(Calendar.HOUR_OF_DAY, 0);
					mCalendar.set(Calendar.MINUTE, 0);
					mCalendar.set(Calendar.SECOND, 0);
				}else{
					mCalendar.add(Calendar.YEAR, offset);
				}
				setDateView(3);
			}else if(currentTab.getId() == R.id.totalTab){
				setDateView(4);
			}
			// Recording the tab makes later swipes on it step the date.
			lastTab = currentTab;
		}
	};
	
	/**
	 * 10000 pages make the pager seem endless. Each page is a new grid view bound to the one
	 * shared adapter, so every page shows the same rows.
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return 10000;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
			Log.e("", "destroyItem:" + position);
		}
		@Override
		public Object instantiateItem(View container, int position) {
			View view = initPageView(inflater);
			((ViewPager) container).addView(view);
			view.setTag(position);
			if(position == mCurIndex){
				mCurveChart = view;
			}
			return view;
		}
	};

	/**
	 * Points mGridView at the newest grid and hooks both pull directions to this fragment. It then
	 * starts a reload of the shared adapter, whose success handler fetches the values.
	 */
	private View initPageView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.component_grid_view, null);
		PullToRefreshView mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		mGridView = (GridView) view.findViewById(R.id.gridview);
		mGridView.setAdapter(adapter);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		adapter.refreshDialog();
		return view;
	}

	/**
	 * Fills the slots in order. j walks cmps and moves on only when a component's ord matches the
	 * slot number, so cmps must be sorted by ord. For example, ords 1 and 3 in four slots: slot 1
	 * gets the first component, slot 2 shows empty, slot 3 gets the second. A matched component
	 * with no valueText yet shows the loading text.
	 */
	private void initPanels(View itemView, int panels, JSONArray cmps) {
		int j = 0;
		for (int i = 0; i < panels; i++) {
			TextView tv = (TextView) itemView.findViewWithTag("panel" + (i + 1));
			JSONObject jsonObject = JSONUtil.getJSONObjectAt(cmps, j);
			if (JSONUtil.getInt(jsonObject, "ord") == i+1) {
				String valueText = JSONUtil.getString(jsonObject, "valueText");
				if(TextUtils.isEmpty(valueText)){
					tv.setText(getString(R.string.loading));
					tv.setBackgroundColor(ColorUtil.getColor(0));
				}else{
					tv.setText(valueText);
					tv.setBackgroundColor(JSONUtil.getInt(jsonObject, "colorValue"));
				}
				j++;
			} else {
				tv.setText(getString(R.string.empty));
				tv.setBackgroundColor(ColorUtil.getColor(0));
			}
			tv.setOnClickListener(listener);
		}
	}

	/**
	 * Ids of the components in the latest request. The reply handler removes each id it answers,
	 * so the ids left over get zero values.
	 */
	private List<String> requestIds = new ArrayList<String>();
	/**
	 * Time of the latest value request; the timer refresh is skipped if a request started within
	 * the last 30 seconds.
	 */
	private long lastExc = 0;
	private void getDevicesData() {
		synchronized (isLoading) {
			// A busy request is for a tab or date no longer shown: it is cancelled and the new one
			// starts, so the panels always show the period the label shows.
			if (isLoading) {
				dhNet.cancel(true);
			}
			isLoading = true;
		}
		// State from the previous request is dropped before this one is built.
		requestIds.clear();
		lastExc = System.currentTimeMillis();
		dhNet.clean();
		dhNet.setUrl(RCApplication.mServerUrl + "/m/smu/cmpData");
		String cmpIds = "";
		// Every component in all loaded rows is reset to the loading text and the base color, so
		// the grid shows which values are pending. Its id is joined into a list: ids a, b, c give
		// "a,b,c" once the trailing comma is cut.
		for (int i = 0; i < adapter.getValues().size(); i++) {
			JSONArray cmpList = JSONUtil.getJSONArray(adapter.getValues().get(i), "cmpList");
			for (int j = 0; j < cmpList.length(); j++) {
				JSONObject cmpJo = JSONUtil.getJSONObjectAt(cmpList, j);
				JSONUtil.put(cmpJo, "valueText", getString(R.string.loading));
				JSONUtil.put(cmpJo, "colorValue", ColorUtil.getColor(0));
				String cmpId = JSONUtil.getString(cmpJo, "id");
				cmpIds += cmpId + ",";
				requestIds.add(cmpId);
				indexMap.put(cmpId, i);
			}
		}
		// Rows with no components send no request, and the busy flag is cleared at once.
		if (cmpIds.length() > 0) {
			cmpIds = cmpIds.substring(0, cmpIds.length() - 1);
			dhNet.addParam("cmpIds", cmpIds);
			// type is the current tab's tag, 1 to 5, and beginDate is mCalendar to the minute.
			dhNet.addParam("type", currentTab.getTag());
			dhNet.addParam("beginDate", df_time.format(mCalendar.getTime()));
			dhNet.execuse(netTask);
		} else {
			isLoading = false;
		}
	}
	private DhNet dhNet;
	/**
	 * Every outcome clears isLoading, so the next getDevicesData does not try to cancel a request
	 * that has already finished.
	 */
	private NetTask netTask = new NetTask(context) {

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
			JSONArray data = response.jSONArrayFromData();
			// An empty or missing data array means there are no values: every requested component
			// is set to zero power or zero energy, depending on the tab.
			if (data == null || data.length() <= 0) {
				for (String rid : requestIds) {
					Integer po = indexMap.get(rid);
					JSONObject item = (JSONObject) adapter.getItem(po);
					JSONArray cmps = JSONUtil.getJSONArray(item, "cmpList");
					for (int i = 0; i < cmps.length(); i++) {
						JSONObject cmp = JSONUtil.getJSONObjectAt(cmps, i);
						if (rid.equals(JSONUtil.getStringNoEmpty(cmp, "id"))) {
							if(currentTab.getId() == R.id.realTime){
								JSONUtil.put(cmp, "valueText", "0% 0" + getString(R.string.W));
								JSONUtil.put(cmp, "colorValue", ColorUtil.getColor(0));
							} else {
								JSONUtil.put(cmp, "valueText", "0" + getString(R.string.Wh));
								JSONUtil.put(cmp, "colorValue", ColorUtil.getColor(0));
							}
						}
					}
				}
				adapter.notifyDataSetChanged();
				return;
			}
			try {
				// Each reply item names its component by solarCompModel.id. indexMap gives the
				// row, and the row's cmpList is searched for the matching id.
				for(int i = 0; i < data.length(); i++){
					JSONObject dataItem = JSONUtil.getJSONObjectAt(data, i);
					String rid = JSONUtil.getString(dataItem, "solarCompModel.id");
					Integer po = indexMap.get(rid);
					requestIds.remove(rid);
					JSONObject item = (JSONObject) adapter.getItem(po);
					JSONArray cmps = JSONUtil.getJSONArray(item, "cmpList");
					for (int j = 0; j < cmps.length(); j++) {
						JSONObject cmp = JSONUtil.getJSONObjectAt(cmps, j);
						if (rid.equals(JSONUtil.getStringNoEmpty(cmp, "id"))) {
							// Real time shows the percent of the component's standard power plus
							// the power in a scaled unit; the percent also picks the tile color.
							if(currentTab.getId() == R.id.realTime){
								int value = JSONUtil.getInt(dataItem, "power");
								int div = JSONUtil.getInt(cmp, "solarCompEntity.stdPower");
								// Percent of standard power rounded half up to whole numbers, e.g.
								// 1234 W of 5000 W gives 25; a standard power of zero gives 0.
								BigDecimal percent = div == 0 ? BigDecimal.ZERO : new BigDecimal(value * 100.0).divide(new BigDecimal(div), 0, BigDecimal.ROUND_HALF_UP);
								JSONUtil.put(cmp, "valueText", (percent)+"% "+ValueUtil.prettyUnit(value, getString(R.string.W), getString(R.string.kW), getString(R.string.MW)) );
								JSONUtil.put(cmp, "colorValue", ColorUtil.getColor(percent.doubleValue()));
							} else {
								// Other tabs show the period's energy in a scaled unit with a
								// fixed color.
								int value = JSONUtil.getInt(dataItem, "energy");
								JSONUtil.put(cmp, "valueText", ValueUtil.prettyUnit(value, getString(R.string.Wh), getString(R.string.kWh), getString(R.string.MWh)) );
								JSONUtil.put(cmp, "colorValue", ColorUtil.getColor(1.0));
							}
							JSONUtil.put(cmp, "reportDate", JSONUtil.getString(dataItem, "reportDate"));
						}
					}
				}
			} catch (Exception e) {
				// A bad item ends the loop; the finally block still zeroes the unanswered ids and
				// redraws.
				Log.e("componentView", e .getMessage());
			} finally{
				// Ids still in requestIds got no reply item, so they show zero.
				for (String rid : requestIds) {
					Integer po = indexMap.get(rid);
					JSONObject item = (JSONObject) adapter.getItem(po);
					JSONArray cmps = JSONUtil.getJSONArray(item, "cmpList");
					for (int i = 0; i < cmps.length(); i++) {
						JSONObject cmp = JSONUtil.getJSONObjectAt(cmps, i);
						if (rid.equals(JSONUtil.getStringNoEmpty(cmp, "id"))) {
							if(currentTab.getId() == R.id.realTime){
								JSONUtil.put(cmp, "valueText", "0% 0" + getString(R.string.W));
								JSONUtil.put(cmp, "colorValue", ColorUtil.getColor(0));
							} else {
								JSONUtil.put(cmp, "valueText", "0" + getString(R.string.Wh));
								JSONUtil.put(cmp, "colorValue", ColorUtil.getColor(0));
							}
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	};


	/**
	 * More pages exist while total is greater than the pages loaded times the page size. For
	 * example, total 20 after page 2 of 8 gives 20 > 16, so one more page is loaded.
	 */
	private void checkHasMore(Response response) {
		JSONObject jo = response.jSONFromData();
		Long total = JSONUtil.getLong(jo, "total");
		Integer current = JSONUtil.getInt(jo, "current");
		Integer pageSize = JSONUtil.getInt(jo, "pageSize");
		adapter.hasMore(total > current * pageSize);
	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// Posting with no delay runs the work on a later turn of the view's message queue, after
		// this callback returns. The footer spinner is closed in either case.
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (adapter.hasMore()) {
					adapter.showNextInDialog();
				} else {
					dialoger.showToastLong(getActivity(),getString(R.string.noMore));
				}
				view.onFooterRefreshComplete();
			}
		}, 0);
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// Restarts the list from page one; the load success handler then fetches the values.
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				adapter.refreshDialog();
				view.onHeaderRefreshComplete();
			}
		}, 0);
	}

	@Override
	public void onClick(View v) {
		// A tab click highlights the tab and records the old one before showCurrent, so the change
		// counts as a tab switch. The current button keeps the tab and sets lastTab to it.
		switch(v.getId()){
		case R.id.realTime:
		case R.id.dayTab:
		case R.id.monthTab:
		case R.id.yearTab:
		case R.id.totalTab:
			highLightTab(v.getId());
			lastTab = currentTab;
			currentTab = (TextView) v;
			showCurrent();
			break;
		case R.id.currentTab:
			lastTab = currentTab;
			showCurrent();
			break;
		case R.id.prev:
			showPrev();
			break;
		case R.id.next:
			showNext();
			break;
		case R.id.dateLabel:
			showDatePickDialog();
			break;
		default:
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showDatePickDialog(){
		// Real time and total have no date to pick.
		if(currentTab.getId() == R.id.totalTab || currentTab.getId() == R.id.realTime){
			return;
		}
		DatePickerDialog datePickerDialog = new DatePickerDialog(context, mOnDateSetListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		// Dates before the registration day or after now cannot be chosen.
		datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
		datePickerDialog.getDatePicker().setMinDate(regTime.getTime());
		datePickerDialog.show();
		// The spinners are hidden after show(), once the dialog's views exist. The month tab hides
		// the day spinner; the year tab hides both day and month.
		if(currentTab.getId() == R.id.monthTab){
			DatePicker dp = findDatePicker((ViewGroup)(datePickerDialog.getWindow().getDecorView()));
			if(dp != null){
				hidePicker(3,dp);
			}
		}else if(currentTab.getId() == R.id.yearTab){
			DatePicker dp = findDatePicker((ViewGroup)(datePickerDialog.getWindow().getDecorView()));
			if(dp != null){
				hidePicker(4,dp);
			}
		}
	}

	/**
	 * 设置日期对话框 时间选择回调
	 */
	DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Only year, month and day change, so mCalendar keeps its time of day. The pager does
			// not move, so mCurIndex stays the same.
			mCalendar.set(year, monthOfYear, dayOfMonth);
			if(currentTab.getId() == R.id.dayTab){
				setDateView(1);
			}
			if(currentTab.getId() == R.id.monthTab){
				setDateView(2);
			}
			if(currentTab.getId() == R.id.yearTab){
				setDateView(3);
			}
			getDevicesData();
		}
		
	};
	
	/**
	 * Reads the picker's private spinner fields by reflection, and their names differ before Ice
	 * Cream Sandwich. Types 3 and 4 match the month and year tab tags; any other value hides
	 * nothing. If a field is missing, the error is printed and the picker stays whole.
	 */
	public void hidePicker(int queryType, DatePicker picker) {
		Field fd, fm;
		@SuppressWarnings("rawtypes")
		Class c = picker.getClass();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				fd = c.getDeclaredField("mDaySpinner");
				fm = c.getDeclaredField("mMonthSpinner");
			} else {
				fd = c.getDeclaredField("mDayPicker");
				fm = c.getDeclaredField("mMonthPicker");
			}
			fd.setAccessible(true);
			fm.setAccessible(true);
			View vd = (View) fd.get(picker);
			View vm = (View) fm.get(picker);
			if (queryType == 3) {
				vd.setVisibility(View.GONE);
				vm.setVisibility(View.VISIBLE);
			} else if (queryType == 4) {
				vd.setVisibility(View.GONE);
				vm.setVisibility(View.GONE);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回DatePicker Control 的引用
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search that returns the first DatePicker found, or null when there is none
		// or group is null.
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	private void highLightTab(int i) {
		// Each case gives one tab the highlight colors and sets the other four to normal text on a
		// transparent background. An id not listed changes nothing.
		switch(i){
		case R.id.realTime:
			realTimeTv.setTextColor(ColorUtil.getBarHighLightColor());
			realTimeTv.setBackgroundColor(ColorUtil.getTabSelectedColor());
			dayTv.setTextColor(ColorUtil.getBarNormalColor());
			dayTv.setBackgroundColor(Color.TRANSPARENT);
			monTv.setTextColor(ColorUtil.getBarNormalColor());
			monTv.setBackgroundColor(Color.TRANSPARENT);
			yearTv.setTextColor(ColorUtil.getBarNormalColor());
			yearTv.setBackgroundColor(Color.TRANSPARENT);
			totalTv.setTextColor(ColorUtil.getBarNormalColor());
			totalTv.setBackgroundColor(Color.TRANSPARENT);
			break;
		case R.id.dayTab:
			dayTv.setTextColor(ColorUtil.getBarHighLightColor());
			dayTv.setBackgroundColor(ColorUtil.getTabSelectedColor());
			realTimeTv.setTextColor(ColorUtil.getBarNormalColor());
			realTimeTv.setBackgroundColor(Color.TRANSPARENT);
			monTv.setTextColor(ColorUtil.getBarNormalColor());
			monTv.setBackgroundColor(Color.TRANSPARENT);
			yearTv.setTextColor(ColorUtil.getBarNormalColor());
			yearTv.setBackgroundColor(Color.TRANSPARENT);
			totalTv.setTextColor(ColorUtil.getBarNormalColor());
			totalTv.setBackgroundColor(Color.TRANSPARENT);
			break;
		case R.id.monthTab:
			monTv.setTextColor(ColorUtil.getBarHighLightColor());
			monTv.setBackgroundColor(ColorUtil.getTabSelectedColor());
			dayTv.setTextColor(ColorUtil.getBarNormalColor());
			dayTv.setBackgroundColor(Color.TRANSPARENT);
			realTimeTv.setTextColor(ColorUtil.getBarNormalColor());
			realTimeTv.setBackgroundColor(Color.TRANSPARENT);
			yearTv.setTextColor(ColorUtil.getBarNormalColor());
			yearTv.setBackgroundColor(Color.TRANSPARENT);
			totalTv.setTextColor(ColorUtil.getBarNormalColor());
			totalTv.setBackgroundColor(Color.TRANSPARENT);
			break;
		case R.id.yearTab:
			yearTv.setTextColor(ColorUtil.getBarHighLightColor());
			yearTv.setBackgroundColor(ColorUtil.getTabSelectedColor());
			dayTv.setTextColor(ColorUtil.getBarNormalColor());
			dayTv.setBackgroundColor(Color.TRANSPARENT);
			monTv.setTextColor(ColorUtil.getBarNormalColor());
			monTv.setBackgroundColor(Color.TRANSPARENT);
			realTimeTv.setTextColor(ColorUtil.getBarNormalColor());
			realTimeTv.setBackgroundColor(Color.TRANSPARENT);
			totalTv.setTextColor(ColorUtil.getBarNormalColor());
			totalTv.setBackgroundColor(Color.TRANSPARENT);
			break;
		case R.id.totalTab:
			totalTv.setTextColor(ColorUtil.getBarHighLightColor());
			totalTv.setBackgroundColor(ColorUtil.getTabSelectedColor());
			dayTv.setTextColor(ColorUtil.getBarNormalColor());
			dayTv.setBackgroundColor(Color.TRANSPARENT);
			monTv.setTextColor(ColorUtil.getBarNormalColor());
			monTv.setBackgroundColor(Color.TRANSPARENT);
			yearTv.setTextColor(ColorUtil.getBarNormalColor());
			yearTv.setBackgroundColor(Color.TRANSPARENT);
			realTimeTv.setTextColor(ColorUtil.getBarNormalColor());
			realTimeTv.setBackgroundColor(Color.TRANSPARENT);
			break;
		}
	}

    /**
     * Runs on the looper of the thread that created the fragment, so ticks sent from the Timer
     * thread update views there. A tick refreshes to now only if no request started in the last 30
     * seconds; a tab click 10 seconds before a tick makes that tick do nothing.
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(System.currentTimeMillis()-lastExc >= 30*1000){
				mCalendar.setTime(new Date());
				setDateView(0);
				getDevicesData();
			}
    	};
    };
   
	/**
	 * Keeps the given context, and onAttach then leaves it in place.
	 */
	public FragmentStationComponent(Context context) {
		this.context = context;
	}

	/** The system recreates the fragment with this one; onAttach then takes the activity. */
	public FragmentStationComponent() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A context given to the constructor takes priority over the attached activity.
		if (context == null) {
			context = activity;
		}
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // Reloads the station JSON and restarts the list from scratch; the row index is cleared so
        // old ids do not point at new rows.
        jo = ((StationDetailActivity)context).getJo();
		try {
			regTime = df.parse(JSONUtil.getString(jo, "regTime"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(regTime == null){
			regTime = new Date();
		}
		indexMap.clear();
		adapter.clear();
		adapter.addparam("smuId", JSONUtil.getString(jo, "id"));
		adapter.refreshDialog();
		// A new timer and task are made on each resume because a cancelled TimerTask cannot be
		// scheduled again.
		timer = new Timer();
		timerTask = new TimerTask() {
				public void run() {
					if(currentTab.getId() == R.id.realTime){
						handler.sendEmptyMessage(0);
					}
				}
		};
		// Ticks every 30 seconds after a 30-second wait. The direct run below also checks once
		// right away on the UI thread. The task posts only while the real-time tab is shown.
		timer.schedule(timerTask, 30*1000, 30*1000);
		timerTask.run();
    }
    

    @Override
    public void onPause() {
        super.onPause();
        // The task and the timer thread stop; the next resume makes new ones.
        timerTask.cancel();
        timer.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply that comes after the tab is left has no screen to show on.
        dhNet.cancel(true);
    }

    
}
