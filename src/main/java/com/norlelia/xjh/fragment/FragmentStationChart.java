/*
 * Shows a station's power and energy charts for five periods (real time, day, month, year, total),
 * with a date label, prev/next arrows and a date picker. A ViewPager with 10000 virtual pages
 * starts at 5000 and recycles a small pool of inflated WebView pages; swiping by n pages moves
 * mCalendar by n days, months or years, depending on the selected tab. Each period change goes
 * through refreshData to getDeviceData, which posts type, beginDate and smuId with DhNet. The
 * reply reaches task.doInUI, and afterGetCurveData passes the JSON to a JavaScript chart function
 * in the current page and fills the energy and money labels. The host must be a
 * StationDetailActivity, which supplies the station JSON and the progress dialog.
 */
package com.norlelia.xjh.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlelia.xjh.R;
import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.component.ChartViewPager;
import com.norlelia.xjh.db.ChartBeanData;
import com.norlelia.xjh.util.ColorUtil;
import com.norlelia.xjh.util.ValueUtil;
import com.norlelia.xjh.view.StationDetailActivity;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

/**
 * Every lifecycle path casts the host context to StationDetailActivity, so attaching to any other
 * activity throws ClassCastException.
 */
public class FragmentStationChart extends Fragment implements View.OnClickListener {
    private Context mContext;
    private DhNet dhNet;
    private ProgressDialog dialog;
    /**
     * df formats day labels and the beginDate request parameter, and parses the station's regTime;
     * df1 formats month labels.
     */
    private static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    private static final DateFormat df1 = new SimpleDateFormat("yyyy-MM");
    /**日期*/
    private Date regTime = null;
    /**
     * The five period tabs carry tags 1 to 5 from initView, and that tag is sent as the request
     * type; currentTv has no tag and only returns to the default page.
     */
    private TextView realTimeTv, yearTv, dayTv, totalTv, currentTv, monTv;
    private TextView energy, money;
    /**
     * The page view at position mCurIndex, which is where chart data and the clearing call are
     * sent.
     */
    private View mCurveChart;
    /**标记当前的tab标签*/
    private View currentTab = null;
    /**
     * Each arrow image is cleared by setDateView when no further period exists in its direction.
     */
    private ImageView prevIv, nextIv;
    private TextView timeLabel;
    /**
     * The period being shown, with its time of day zeroed; onPageSelected shifts it by the page
     * offset in the current tab's unit.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * setDateView writes its canNext and canPrev flags alongside the arrow images.
     */
    private ChartViewPager mViewPager;
    private WebViewClient webViewClient;
    /**
     * Adapter position last selected; it starts at 5000, and the difference to a new position is
     * the number of periods moved.
     */
    private int mCurIndex;
    private Gson mGson = new Gson();
    /**
     * Pool of page views not attached to the pager: instantiateItem takes from the front and
     * destroyItem puts views back.
     */
    private List<View> enableList;
    private LayoutInflater inflater;
    /**
     * True from the moment a request is sent until one of task's callbacks runs.
     */
    private Boolean isLoading = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Tab used for the previous load; when it differs from currentTab, onPageSelected resets to
     * today instead of shifting by the offset.
     */
    private View lastTab = null;
    /**
     * Station JSON from the host; regTime and id are read from it.
     */
    private JSONObject jo;


    private boolean isFirst = false;

    /**
     * Takes the context and the host's progress dialog immediately, so onAttach leaves them
     * unchanged.
     */
    public FragmentStationChart(Context context) {
        this();
        mContext = context;
        dialog = ((StationDetailActivity) context).progressDialog;
    }

    /** The system recreates the fragment with this one; onAttach then takes the activity. */
    public FragmentStationChart() {
        // One client is shared by all pooled WebViews, so loads stay inside them instead of
        // opening a browser.
        webViewClient = new WebViewClient();
        enableList = new ArrayList<View>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only fills the context when the context constructor did not already set it, as after the
        // system recreates the fragment.
        if (mContext == null) {
            mContext = activity;
            dialog = ((StationDetailActivity) activity).progressDialog;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        jo = ((StationDetailActivity)mContext).getJo();
        // If parsing fails, regTime keeps its earlier value; on a first creation that value is
        // null and is then replaced with now.
        try {
            regTime = df.parse(JSONUtil.getString(jo,"regTime"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //若注册时间未知，则设置为当前时间
        if( regTime == null)
            regTime = new Date();
        View view = inflater.inflate(R.layout.station_chart_view, null);
        initView(view);
        this.inflater = inflater;
        // Six pooled pages; instantiateItem removes index 0, so the pool must not run dry while
        // the pager holds its current page and neighbours.
        enableList.add(initWebView(inflater));
        enableList.add(initWebView(inflater));
        enableList.add(initWebView(inflater));
        enableList.add(initWebView(inflater));
        enableList.add(initWebView(inflater));
        enableList.add(initWebView(inflater));
        // Reused for every request: getDeviceData cleans it and then sets the URL and params each
        // time.
        dhNet = new DhNet();
        //页面初始化默认实时点击
        currentTab = realTimeTv;
        lastTab = currentTab;
        realTimeTv.setBackgroundColor(ColorUtil.getTabSelectedColor());
        realTimeTv.setTextColor(ColorUtil.getBarHighLightColor());
        return view;
    }

    /**
     * Wires every clickable view to onClick, tags the tabs with their request type, and places the
     * pager on the middle page.
     */
    public void initView(View view){
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter();
        realTimeTv = (TextView)view.findViewById(R.id.realTime);
        realTimeTv.setTag(1);
        realTimeTv.setOnClickListener(this);
        dayTv = (TextView)view.findViewById(R.id.dayTab);
        dayTv.setTag(2);
        dayTv.setOnClickListener(this);
        monTv = (TextView)view.findViewById(R.id.monthTab);
        monTv.setTag(3);
        monTv.setOnClickListener(this);
        yearTv = (TextView)view.findViewById(R.id.yearTab);
        yearTv.setTag(4);
        yearTv.setOnClickListener(this);
        totalTv = (TextView)view.findViewById(R.id.totalTab);
        totalTv.setTag(5);
        totalTv.setOnClickListener(this);
        currentTv = (TextView)view.findViewById(R.id.currentTab);
        currentTv.setOnClickListener(this);
        prevIv = (ImageView)view.findViewById(R.id.prev);
        prevIv.setOnClickListener(this);
        nextIv = (ImageView)view.findViewById(R.id.next);
        nextIv.setOnClickListener(this);
        timeLabel = (TextView)view.findViewById(R.id.dateLabel);
        timeLabel.setOnClickListener(this);
        energy = (TextView)view.findViewById(R.id.energy);
        money = (TextView)view.findViewById(R.id.money);
        // 设置默认当前
        mCurIndex = 5000;
        mViewPager = (ChartViewPager)view.findViewById(R.id.chartContent);
        mViewPager.setVerticalScrollBarEnabled(false);
        mViewPager.setAdapter(mPagerAdapter);
        // The page is set before the change listener is attached, so no load fires here; the first
        // load comes from onResume through showCurrent.
        mViewPager.setCurrentItem(5000);
        mViewPager.setOnPageChangeListener(pageChangeListener);
        // 显示当前时间
        mCalendar.setTime(new Date());
        mCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        setDateView(0);
    }

    // PagerAdapter
    class MyPagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return 10000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View collection, int position, Object object) {
            // The detached view goes back to the pool, to be reused for whichever position is
            // built next.
            View v = (View)object;
            ((ViewPager)collection).removeView(v);
            enableList.add(v);
            Log.e("", "destroyItem:" + position);

        }

        @Override
        public Object instantiateItem(View collection, int position) {
            Log.e("", "instantiateItem:" + position);
            // Takes a pooled view and tags it with its position, so onPageSelected can find the
            // page for a given index.
            View view = enableList.remove(0);
            ((ViewPager)collection).addView(view);
            view.setTag(position);
            // Covers the very first page built, before any onPageSelected has set mCurveChart.
            if(position == mCurIndex)
                mCurveChart = view;
            return view;
        }
    }

    // 控制手势屏幕切换
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Example: moving from 5000 to 4998 on the day tab gives offset -2, so mCalendar goes back
        // two days and that day is loaded.
        @Override
        public void onPageSelected(int position) {
            // 获取更新手势时间差
            int offset = mViewPager.getCurrentItem() - mCurIndex;

            mCurIndex = mViewPager.getCurrentItem();
            ((WebView) mCurveChart.findViewById(R.id.webView)).setVisibility(View.INVISIBLE);
            // Finds the attached page whose tag matches the new index; its root must be a
            // LinearLayout carrying an Integer tag.
            for (int i = 0; i < mViewPager.getChildCount(); i++) {
                LinearLayout view = (LinearLayout) mViewPager.getChildAt(i);
                if ((Integer) view.getTag() == mCurIndex) {
                    mCurveChart = view;
                }
            }
            // 更新时间信息
            if (currentTab.getId() == R.id.realTime) {
                if (lastTab != currentTab) {
                    mCalendar.setTime(new Date());
                    mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    mCalendar.set(Calendar.MINUTE, 0);
                    mCalendar.set(Calendar.SECOND, 0);
                } else {
                    mCalendar.add(Calendar.DAY_OF_YEAR, offset);
                }
                setDateView(0);
            } else if (currentTab.getId() == R.id.dayTab) {
                if (lastTab != currentTab) {
                    mCalendar.setTime(new Date());
                    mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    mCalendar.set(Calendar.MINUTE, 0);
                    mCalendar.set(Calendar.SECOND, 0);
                } else {
                    mCalendar.add(Calendar.DAY_OF_YEAR, offset);
                }
                setDateView(0);
            } else if (currentTab.getId() == R.id.monthTab) {
                if (lastTab != currentTab) {
                    mCalendar.setTime(new Date());
                    mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    mCalendar.set(Calendar.MINUTE, 0);
                    mCalendar.set(Calendar.SECOND, 0);
                } else {
                    mCalendar.add(Calendar.MONTH, offset);
                }
                setDateView(1);
            } else if (currentTab.getId() == R.id.yearTab) {
                if (lastTab != currentTab) {
                    mCalendar.setTime(new Date());
                    mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    mCalendar.set(Calendar.MINUTE, 0);
                    mCalendar.set(Calendar.SECOND, 0);
                } else {
                    mCalendar.add(Calendar.YEAR, offset);
                }
                setDateView(2);
            } else if (currentTab.getId() == R.id.totalTab) {
                setDateView(3);
            }
            // 获取数据
            refreshData();
            // Recording the tab now makes later swipes in the same tab shift the date.
            lastTab = currentTab;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Only moves the pager; onPageSelected then shifts the date and loads the data.
     */
    private void showPrev() {
        int prev = mCurIndex - 1;
        mViewPager.setCurrentItem(prev, true);
    }

    private void showNext() {
        int next = mCurIndex + 1;
        mViewPager.setCurrentItem(next, true);
    }

    /**
     * At 5000, setCurrentItem(5000) would select nothing new and fire no callback, so this path
     * loads directly; otherwise onPageSelected loads after the jump.
     */
    private void showCurrent() {
        if (mCurIndex == 5000) {
            if (currentTab.getId() == R.id.realTime) {
                setDateView(0);
            } else if (currentTab.getId() == R.id.dayTab) {
                setDateView(0);
            } else if (currentTab.getId() == R.id.monthTab) {
                setDateView(1);
            } else if (currentTab.getId() == R.id.yearTab) {
                setDateView(2);
            } else if (currentTab.getId() == R.id.totalTab) {
                setDateView(3);
            }
            refreshData();
            lastTab = currentTab;
        } else {
            // Example: on the day tab at 5003 with lastTab equal to currentTab, the offset is -3,
            // so three days are taken off and the date at 5000 is shown again.
            mViewPager.setCurrentItem(5000, true);
        }
    }

    /**
     * 显示当前时间并进行上一个和下一个切换按钮的处理
     * @param type(0,按天，1按月，2按年，3总)
     */
    private void setDateView(int type) {
        //取得当前日期
        Calendar cal = Calendar.getInstance();
        //注册日期
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(regTime);
        //判断是否是未来
        cal.setTime(new Date());
        if (type == 0 && ValueUtil.pastDays(cal.getTime(), mCalendar.getTime()) <= 0
                || type == 1
                && (cal.get(Calendar.YEAR) <= mCalendar.get(Calendar.YEAR) && cal.get(Calendar.MONTH) <= mCalendar
                .get(Calendar.MONTH))
                || type == 2
                && (cal.get(Calendar.YEAR) <= mCalendar
                .get(Calendar.YEAR))
                || type == 3) {
            // 当前时间
            nextIv.setImageDrawable(new BitmapDrawable());
            mViewPager.canNext = false;
        } else {
            nextIv.setImageResource(R.drawable.next);
            mViewPager.canNext = true;
        }
        if (type == 0 && ValueUtil.pastDays(mCalendar.getTime(), calendar.getTime()) <= 0
                || type == 1
                && (calendar.get(Calendar.YEAR) >= mCalendar.get(Calendar.YEAR) && calendar
                .get(Calendar.MONTH) >= mCalendar.get(Calendar.MONTH))
                || type == 2
                && (calendar.get(Calendar.YEAR) >= mCalendar
                .get(Calendar.YEAR))
                || type == 3) {
            // 注册时间
            prevIv.setImageDrawable(new BitmapDrawable());
            mViewPager.canPrev = false;
        } else {
            prevIv.setImageResource(R.drawable.prev);
            mViewPager.canPrev = true;
        }
        // The label shows yyyy-MM-dd for days, yyyy-MM for months, the bare year for years, and a
        // string resource for total.
        switch (type) {
        case 0:
            timeLabel.setText(df.format(mCalendar.getTime()));
            break;
        case 1:
            timeLabel.setText(df1.format(mCalendar.getTime()));
            break;
        case 2:
            timeLabel.setText(mCalendar.get(Calendar.YEAR) + "");
            break;
        case 3:
            timeLabel.setText(getString(R.string.all));
            break;
        default:
            break;
        }
    }

    /**
     * Each callback clears isLoading before running the base behaviour; doInUI passes the reply's
     * data JSON to afterGetCurveData.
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
            afterGetCurveData(response.jSONFromData());
        }
    };

    /**
     * A request still in flight is for a period no longer shown: it is cancelled and the new one
     * starts, so the chart always draws the period the label shows.
     */
    private void getDeviceData(int type) {
        // Checks and sets the in-flight flag as one step, before the request is rebuilt.
        synchronized (isLoading) {
            if (isLoading) {
                dhNet.cancel(true);
            }
            isLoading = true;
        }
        dhNet.clean();
        dhNet.setUrl(RCApplication.mServerUrl + "/m/smu/smuChartData");
        // type is the tab tag from 1 to 5; beginDate is always the full day yyyy-MM-dd, even for
        // the month and year tabs.
        dhNet.addParam("type", type);
        dhNet.addParam("beginDate", df.format(mCalendar.getTime()));
        dhNet.addParam("smuId", JSONUtil.getString(jo, "id"));
        // 显示进度框
        if (dialog != null) {
            ((StationDetailActivity) mContext).showProgressDialog();
            task.dialog = dialog;
        }
        dhNet.execuse(task);
        // 清空 webView
        if (mCurveChart != null) {
            WebView webView = (WebView) mCurveChart.findViewById(R.id.webView);
            webView.loadUrl("javascript:emptyContainer()");
        }
    }

    /**
     * Each period tab highlights itself, records the tab it replaces, and reloads through
     * showCurrent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.realTime:
            highLightTab(v.getId());
            lastTab = currentTab;
            currentTab = realTimeTv;
            showCurrent();
            break;
        case R.id.dayTab:
            highLightTab(v.getId());
            lastTab = currentTab;
            currentTab = dayTv;
            showCurrent();
            break;
        case R.id.monthTab:
            highLightTab(v.getId());
            lastTab = currentTab;
            currentTab = monTv;
            showCurrent();
            break;
        case R.id.yearTab:
            highLightTab(v.getId());
            lastTab = currentTab;
            currentTab = yearTv;
            showCurrent();
            break;
        case R.id.totalTab:
            highLightTab(v.getId());
            lastTab = currentTab;
            currentTab = totalTv;
            showCurrent();
            break;
        case R.id.currentTab:
            // Keeping the same tab with lastTab equal to it means the jump back to 5000 shifts the
            // date back by the pages moved, rather than resetting to today.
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
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showDatePickDialog() {
        if (currentTab.getId() != R.id.totalTab) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
                    mOnDateSetListener, mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DATE));
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            datePickerDialog.getDatePicker().setMinDate(regTime.getTime());
            datePickerDialog.show();
            // The DatePicker is searched for only after show(), once the dialog's views exist;
            // month mode hides the day field and year mode hides the day and month fields.
            if(currentTab.getId() == R.id.monthTab){
                DatePicker dp = findDatePicker((ViewGroup)datePickerDialog.getWindow().getDecorView());
                if (dp != null) {
                    hidePicker(3, dp);
                }
            }else if(currentTab.getId() == R.id.yearTab){
                DatePicker dp = findDatePicker((ViewGroup)datePickerDialog.getWindow().getDecorView());
                if (dp != null) {
                    hidePicker(4, dp);
                }
            }
        }
    }

    /**
     * Turns the picked date into a page offset and moves the pager; onPageSelected then applies
     * that offset to the date and loads.
     */
    DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            Date lastDate = mCalendar.getTime();
            // 按选中日期计算需要翻动的页数
            mCalendar.set(year, monthOfYear, dayOfMonth);
            long offset = 0;
            if(currentTab.getId() == R.id.realTime||currentTab.getId() == R.id.dayTab){
                offset = ValueUtil
                        .pastDays(mCalendar.getTime(), lastDate);
            }else if(currentTab.getId() == R.id.monthTab){
                offset = ValueUtil
                        .pastMonths(mCalendar.getTime(), lastDate);
            }else if(currentTab.getId() == R.id.yearTab){
                offset = ValueUtil
                        .pastYears(mCalendar.getTime(), lastDate);
            }
            // mCalendar is restored because onPageSelected adds the same page difference; without
            // this the date would move twice. An offset of 0 moves no page and loads nothing.
            mCalendar.setTime(lastDate);
            mViewPager.setCurrentItem((int) (mCurIndex + offset));
        }
    };

    /**
     * Reaches the picker's private spinner fields by reflection, with field names that depend on
     * the SDK level. If a lookup fails, the stack trace is printed and the picker is left as it
     * was.
     */
    public void hidePicker(int queryType,DatePicker picker){
        Class<? extends DatePicker> c = picker.getClass();
        try {

            Field fd,fm;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                fd = c.getDeclaredField("mDaySpinner");
                fm = c.getDeclaredField("mMonthSpinner");
            }else {
                fd = c.getDeclaredField("mDayPicker");
                fm = c.getDeclaredField("mMonthPicker");
            }
            fd.setAccessible(true);
            fm.setAccessible(true);
            View vd = (View) fd.get(picker);
            View vm = (View) fm.get(picker);

            // queryType 3 (month) hides only the day field; 4 (year) hides both the day and month
            // fields.
            if(queryType == 3){
                vd.setVisibility(View.GONE);
                vm.setVisibility(View.VISIBLE);
            }else if(queryType == 4){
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
     * Depth-first search returning the first DatePicker found, or null when the tree holds none.
     */
    private DatePicker findDatePicker(ViewGroup group) {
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

    /**
     * Highlights the tab with the given id and resets the other four; an unknown id changes
     * nothing.
     */
    private void highLightTab(int id) {
        switch (id) {
        case R.id.realTime:
            realTimeTv
                    .setTextColor(ColorUtil.getBarHighLightColor());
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
            realTimeTv
                    .setTextColor(ColorUtil.getBarNormalColor());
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
            realTimeTv
                    .setTextColor(ColorUtil.getBarNormalColor());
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
            realTimeTv
                    .setTextColor(ColorUtil.getBarNormalColor());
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
            realTimeTv
                    .setTextColor(ColorUtil.getBarNormalColor());
            realTimeTv.setBackgroundColor(Color.TRANSPARENT);
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //数据重新加载
        jo = ((StationDetailActivity)mContext).getJo();
       try {
            regTime = df.parse(JSONUtil.getString(jo,"regTime"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //若注册时间未知，则设置为当前时间
        if( regTime == null)
            regTime = new Date();
        // Every resume goes back to the real-time tab and loads the current period.
        highLightTab(realTimeTv.getId());
        currentTab = realTimeTv;
        lastTab = currentTab;
        showCurrent();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply that comes after the tab is left has no screen to draw on.
        dhNet.cancel(true);
    }

    private void afterGetCurveData(Object obj) {
        if (obj != null) {
            // Draws into mCurveChart, the page tracked for the current index; a null reply leaves
            // everything unchanged.
            WebView webView = (WebView) mCurveChart.findViewById(R.id.webView);
            // 转义后作为 JS 字符串参数传入
            String chartData = obj.toString().replace("\\", "\\\\").replace("'", "\\'");
            if (currentTab == realTimeTv) {
                webView.loadUrl("javascript:powerchart('" + chartData
                        + "')");
            } else if (currentTab == dayTv) {
                webView.loadUrl("javascript:energyChart('" + chartData
                        + "')");
            } else if (currentTab == monTv) {
                webView.loadUrl("javascript:monEnergyChart('" + chartData
                        + "')");
            } else if (currentTab == yearTv) {
                // The year and total tabs share one chart function; the trailing 0 or 1 tells it
                // which of the two it is drawing.
                webView.loadUrl("javascript:yearEnergyChart('" + chartData
                        + "',0)");
            } else if (currentTab == totalTv) {
                webView.loadUrl("javascript:yearEnergyChart('" + chartData
                        + "',1)");
            }
            webView.setVisibility(View.VISIBLE);
            // The same JSON is parsed again into ChartBeanData, and its energy is shown in Wh, kWh
            // or MWh as chosen by ValueUtil.prettyUnit.
            TypeToken<ChartBeanData> target = new TypeToken<ChartBeanData>() {
            };
            ChartBeanData chartBeanData = mGson.fromJson(obj.toString(),
                    target.getType());
            ValueUtil.prettyUnit(energy, null, Integer.valueOf(chartBeanData
                            .getEnergy()), getString(R.string.Wh),
                    getString(R.string.kWh), getString(R.string.MWh));
            double mo = 0;
           // An empty benefit is shown as 0.0 after the currency string.
           if(!TextUtils.isEmpty(chartBeanData.getBenefit())){
               mo = Double.valueOf(chartBeanData.getBenefit());
           }
            money.setText(getString(R.string.rmb)+mo);
        }
    }

    private void refreshData() {
        // The current tab's tag, from 1 to 5, is the type sent to the server.
        getDeviceData((Integer) currentTab.getTag());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private View initWebView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.station_power_chart, null);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        webView.setVisibility(View.INVISIBLE);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/chart.html");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        isFirst = true;
    }

}
