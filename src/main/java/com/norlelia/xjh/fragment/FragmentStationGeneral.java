/*
 * Shows one solar station's live and summary figures on three swipeable pages: a power dashboard,
 * energy, profit and savings totals, and a profile with a picture that opens a full-screen
 * gallery. Static station fields come from the host StationDetailActivity's JSON, and live figures
 * come from a server request whose single reusable NetTask fills every page in doInUI. Refreshes
 * go through getDeviceData, which the isLoading and try_counts guard lets only one request run at
 * a time. onCreateView must build the views and the DhNet before the first request. onResume then
 * starts a Timer that posts to the Handler, and onPause stops it.
 */
package com.norlelia.xjh.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.norlelia.xjh.R;
import com.norlelia.xjh.adapter.ViewPagerAdapter;
import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.component.DashBoardView;
import com.norlelia.xjh.util.ColorUtil;
import com.norlelia.xjh.util.ValueUtil;
import com.norlelia.xjh.view.StationDetailActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.thread.ThreadWorker;
import net.duohuo.dhroid.util.ImageUtil;

import org.json.JSONObject;

/**
 * Acts as its own click and page listener: the three dots, the profile link and the popup's
 * dismiss text all come to onClick, and swipes on the main pager come to the page callbacks.
 */
public class FragmentStationGeneral extends Fragment implements OnClickListener,OnPageChangeListener{
	private Context mContext;
	private DhNet dhNet;
	/**
	 * Station record taken from the host activity; it is read again on each resume so that
	 * initData shows current values.
	 */
	private  JSONObject jo;
	private ViewPager vp;
	private PagerAdapter vpAdapter;
	private List<View> views;
	/**
	 * One dot per page; the dot that is disabled marks the page now shown.
	 */
	private ImageView[] dots;
	private int currentIndex;
	private DashBoardView dbv;
	private TextView powerValue,powerUnit,recDate,todEnergy,todProfit,monEnergy,monProfit,totalEnergy,totalProfit,co2,stdMine,road;
	private TextView installComp,regDate,runDays,smuNo;
	private ImageView proPic;
	private ProgressDialog dialog;
	/**
	 * Pager inside the picture popup, separate from vp, which holds the three station pages.
	 */
	private ViewPager viewPager;	
	private TextView clickView,pop_dismiss;	
	private PopupWindow popupWindow;
	private List<View> picViews;
	private ViewPagerAdapter picVpAdapter;		
	private Timer timer;
	private TimerTask timerTask;	
	/**
	 * True while a request is running. Every callback of the task sets it back to false, so later
	 * refreshes are not skipped.
	 */
	private Boolean isLoading = false;
	boolean isScrolled = false;
	/**
	 * Counts the refreshes skipped while a request is still loading.
	 */
	private int try_counts = 0;
	/**
	 * A Handler built with no Looper runs on the looper of the thread that creates it. Timer ticks
	 * from the Timer's own thread are therefore handed over here before getDeviceData touches the
	 * views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			getDeviceData();
		}
	};
	
	/**
	 * The context must be a StationDetailActivity, or the cast throws; the progress dialog is
	 * borrowed from it.
	 */
	public FragmentStationGeneral(Context context){
		mContext = context;
		dialog = ((StationDetailActivity)context).progressDialog;
	}
	/** The system recreates the fragment with this one; onAttach then takes the activity. */
	public FragmentStationGeneral(){
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only fills the context when the no-argument constructor was used, so a context passed in
		// earlier is kept.
		if(mContext == null){
			mContext = activity;
			dialog = ((StationDetailActivity)activity).progressDialog;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters here. initData fills the views that initView creates, and
		// getDeviceData needs the DhNet made just before it.
		jo = ((StationDetailActivity)mContext).getJo();
		View view=inflater.inflate(R.layout.station_general_view, null);
		initView(view,inflater);
		initData();
		initDots(view);
		dhNet = new DhNet();
		getDeviceData(); 	
		return view;
	}	
    private void initData() {
    	// Sizes the picture to the screen width at a 1.85 ratio; a width of 1080 gives a height of
    	// 583.
    	int width =((StationDetailActivity)mContext).SCREEN_WIDTH;
    	// Each loaded bitmap is scaled to the same width and height before it is set, so the
    	// downloaded picture replaces the placeholder at the same size.
    	DisplayImageOptions dio = new DisplayImageOptions.Builder().displayer(new BitmapDisplayer() {
			@Override
			public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
				Bitmap bp = ImageUtil.zoomBitmap(bitmap, width, (int)(width/1.85));
				imageView.setImageBitmap(bp);
				return bp;
			}
		}).cacheInMemory().cacheOnDisc().build();
    	ImageLoader.getInstance().displayImage(RCApplication.mServerResourceUrl+JSONUtil.getString(jo, "pic"), proPic,dio);
    	installComp.setText(JSONUtil.getString(jo, "devCompany"));
    	regDate.setText(JSONUtil.getString(jo, "regTime"));
    	runDays.setText(JSONUtil.getString(jo, "runDays"));
    	smuNo.setText(JSONUtil.getString(jo, "smuId"));
    	initPics();
	}

	@SuppressWarnings("deprecation")
	private void initView(View view, LayoutInflater inflater) {
    	views = new ArrayList<View>();
    	View stationPower = inflater.inflate(R.layout.station_power, null);
    	dbv = (DashBoardView) stationPower.findViewById(R.id.dbv);
    	recDate= (TextView) stationPower.findViewById(R.id.recDate);
    	powerValue=(TextView) stationPower.findViewById(R.id.powerValue);
    	powerUnit=(TextView) stationPower.findViewById(R.id.valueUnit);
    	todEnergy = (TextView)  stationPower.findViewById(R.id.todEnergy);
    	todProfit = (TextView)  stationPower.findViewById(R.id.todProfit);
    	views.add(stationPower);
    	
    	View stationEnergy = inflater.inflate(R.layout.station_energy, null);
    	monEnergy = (TextView)  stationEnergy.findViewById(R.id.monEnergy);
    	monProfit = (TextView)  stationEnergy.findViewById(R.id.monProfit);
    	totalEnergy = (TextView)  stationEnergy.findViewById(R.id.totalEnergy);
    	totalProfit = (TextView)  stationEnergy.findViewById(R.id.totalProfit);
    	co2 = (TextView)  stationEnergy.findViewById(R.id.co2);
    	stdMine = (TextView)  stationEnergy.findViewById(R.id.stdMine);
    	road = (TextView)  stationEnergy.findViewById(R.id.road);
    	views.add(stationEnergy);
    	
    	View stationProfile= inflater.inflate(R.layout.station_profile, null);
    	proPic = (ImageView) stationProfile.findViewById(R.id.pic);
    	int width =((StationDetailActivity)mContext).SCREEN_WIDTH;
    	LayoutParams layoutParams = proPic.getLayoutParams();  
    	layoutParams.width = width;  
    	layoutParams.height = (int) (layoutParams.width/1.85);
    	proPic.setLayoutParams(layoutParams);
    	// The bundled default picture is shown until the image loader delivers the station's own
    	// picture.
    	Bitmap bitmap = ImageUtil.readBitMap(mContext, R.drawable.rclist2_default);
    	bitmap = ImageUtil.zoomBitmap(bitmap, width, (int) (width/1.85));
		proPic.setImageBitmap(bitmap);
		installComp = (TextView) stationProfile.findViewById(R.id.insComp);
		regDate = (TextView) stationProfile.findViewById(R.id.regDate);
		runDays = (TextView) stationProfile.findViewById(R.id.runDays);
		smuNo = (TextView) stationProfile.findViewById(R.id.smuNo);
		clickView = (TextView) stationProfile.findViewById(R.id.clickViewPro);
		clickView.setOnClickListener(this);
		// The popup is built once here, but initPics gives its pager a new adapter every time
		// initData runs.
		View contentView = inflater.inflate(R.layout.pop_pic_view, null);
		viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
		popupWindow = new PopupWindow(contentView,((StationDetailActivity)mContext).SCREEN_WIDTH, ((StationDetailActivity)mContext).SCREEN_HEIGHT);
		popupWindow.setOutsideTouchable(true);
		// With a background drawable set, and outside touch and focus turned on, a tap outside the
		// popup or the back key dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		pop_dismiss = (TextView) contentView.findViewById(R.id.pop_dismiss);
		pop_dismiss.setOnClickListener(this);		
		views.add(stationProfile);
    	vp = (ViewPager) view.findViewById(R.id.viewpager);
    	vpAdapter = new ViewPagerAdapter(views);
    	vp.setAdapter(vpAdapter);
    	vp.setOnPageChangeListener(this);
	}  
 
    private void initPics() { 
    	picViews = new ArrayList<View>();
    	LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        String str = JSONUtil.getStringNoEmpty(jo, "projectMap");
        // split takes a regular expression, so the bar must be escaped. For example,
        // "a.jpg||b.jpg" gives two picture pages, because empty pieces are skipped.
        String [] arr = str.split("\\|");
		for (int i = 0; i < arr.length; i++) {
			if(!TextUtils.isEmpty(arr[i])){
			ImageView imageView =new ImageView(mContext);
			imageView.setLayoutParams(mParams);
			ImageLoader.getInstance().displayImage(RCApplication.mServerResourceUrl+arr[i], imageView);
			picViews.add(imageView);
			}		
		}
		// When no path is usable, one centred text page with the "no picture" string takes the
		// place of the gallery.
		if(picViews.size()<=0){
			TextView tv = new TextView(mContext);
			tv.setLayoutParams(mParams);
			tv.setText(getString(R.string.noPic));
			tv.setGravity(Gravity.CENTER);
			picViews.add(tv);
		}
		picVpAdapter = new ViewPagerAdapter(picViews);
		viewPager.setAdapter(picVpAdapter);	
	}
    private void initDots(View view) {
    	// Uses the first three children of the layout as dots, so the layout must have at least
    	// three ImageViews there.
    	LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
    	dots = new ImageView[3];
    	for (int i=0; i<3; i++) {
    	dots[i] = (ImageView) ll.getChildAt(i);
    	dots[i].setEnabled(true);
    	dots[i].setOnClickListener(this);
    	dots[i].setTag(i);
    	}
    	currentIndex = 0;
    	dots[currentIndex].setEnabled(false);
    }	    
    private void getDeviceData() {
    	// While a request runs, the first three calls only count up and return. The fourth call,
    	// with try_counts at 3, cancels the running request and starts a new one.
    	synchronized (isLoading) {
			if(isLoading)
			{
				if(try_counts < 3)
				{
					++try_counts;
					return ;
				}else
				{
					dhNet.cancel(true);
				}
			}
			try_counts=0;
			isLoading = true;
		}		
		// The single DhNet is reused, so earlier parameters are cleared before the URL and station
		// id are set again.
		dhNet.clean();
		dhNet.setUrl(RCApplication.mServerUrl+"/m/smu/generalData");
		dhNet.addParam("smuId",JSONUtil.getString(jo,"id") );
		// The progress dialog is only shown when the activity supplied one.
		if(dialog!=null){
			((StationDetailActivity)mContext).showProgressDialog();
			task.dialog = dialog;
		}
		dhNet.execuse(task);
	}
    NetTask task = new NetTask(mContext) {
		@Override
		public void onCancelled() {
			isLoading = false;
			super.onCancelled();
		}
		@Override
		public void OnCode(Response response) {	
			isLoading = false;
			super.OnCode(response);
		}
		@Override
		public void onErray(Response response) {
			isLoading = false;
			super.onErray(response);
		}		
		@Override
		public void doInUI(Response response, Integer transfer) {
			isLoading = false;
			JSONObject data = response.jSONFromData();
			if (data != null) {
				// Capacity comes from the station record, not from the response.
				String capStr = JSONUtil.getString(jo, "capacity");
				if(capStr!=null){
					String lowCap = capStr.toLowerCase();
					int index = lowCap.indexOf("kwp");
					int mIndex = lowCap.indexOf("mwp");
					int wIndex = lowCap.indexOf("wp");
					BigDecimal cap = BigDecimal.ONE;
					// "kwp" and "mwp" both contain "wp", so they must be tested first. For
					// example, "300Wp" matches only the last of the three tests, giving 300.
					if(index>0){
						String value = capStr.subSequence(0, index).toString();
						cap = new BigDecimal(Double.valueOf(value)).movePointRight(3);
					}else if(mIndex>0){
						cap = new BigDecimal(Double.valueOf(capStr.subSequence(0, mIndex).toString())).movePointRight(6);
					}else if(wIndex>0){
						cap = new BigDecimal(Double.valueOf(capStr.subSequence(0, wIndex).toString()));
					}else if(!capStr.contains("p")){
						cap = new BigDecimal(capStr);
					}
					// Capacity text in Wp, kWp or MWp, or a plain number of Wp, is brought into
					// the same base as "power"; a value such as "5kWp" gives cap 5000, and "power"
					// 25000 gives 25000*10/5000 = 50 percent. When the unit starts the string, cap
					// stays 1; a capacity below one Wp gives 0 percent.
					final Integer percent = cap.intValue()==0 ? 0 : JSONUtil.getInt(data, "power")*10/cap.intValue();
					// animates the dashboard needle step by step up to the current percentage
					final Runnable r = new Runnable() {
			            public void run() {
			            	// Locking on the dashboard keeps two overlapping animations from
			            	// interleaving their increments.
			            	synchronized (dbv) {			                	
			            		// Steps up to percent of the dashboard angle, and never more than
			            		// angle + 1 steps. With an angle of 200 and 50 percent, that is
			            		// 100 steps of about 5 ms each.
			            		for(int i=0;i<percent*dbv.getAngle()/100.0f&&(i<=dbv.getAngle());i++)
			                	{
			                		dbv.incrementProgress();
			                		try {
										Thread.sleep(5);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
			                	}                    	   
			                }                    
			            }
			        };			        
					dbv.setBarColor(ColorUtil.getColor(percent));
					dbv.resetCount();
					// Waits half a second, then runs the sleeping loop on a worker thread rather
					// than on the handler's thread.
					handler.postDelayed(new Runnable() {					
						@Override
						public void run() {
							ThreadWorker.executeRunalle(r);
						}
					},500);
					
				}
				// "power" is divided by 10, the same factor used in the percentage; for example,
				// 25000 is passed on as 2500 with the W, kW and MW labels.
				ValueUtil.prettyUnit(powerValue, powerUnit, JSONUtil.getInt(data, "power")/10, getString(R.string.W),getString(R.string.kW),getString(R.string.MW));
				recDate.setText(JSONUtil.getString(data, "recDate"));			
				ValueUtil.prettyUnit(todEnergy, null, JSONUtil.getInt(data, "energy"), getString(R.string.Wh),getString(R.string.kWh),getString(R.string.MWh));
				todProfit.setText(getString(R.string.rmb)+JSONUtil.getDouble(data, "benefit"));
				ValueUtil.prettyUnit(monEnergy, null, JSONUtil.getInt(data, "monEnergy"), getString(R.string.Wh),getString(R.string.kWh),getString(R.string.MWh));
				String totalUnit = JSONUtil.getString(data, "totalEnergyUnit");
				// A total given in kWh is turned into Wh for prettyUnit; for example, 12.5 becomes
				// 12500.
				if("kwh".equals(totalUnit)){
					ValueUtil.prettyUnit(totalEnergy, null, (int)(JSONUtil.getDouble(data, "totalEnergy")*1000), getString(R.string.Wh),getString(R.string.kWh),getString(R.string.MWh));
				}else{
					ValueUtil.prettyUnit(totalEnergy, null, JSONUtil.getInt(data, "totalEnergy"), getString(R.string.Wh),getString(R.string.kWh),getString(R.string.MWh));
				}				
				monProfit.setText(getString(R.string.rmb)+JSONUtil.getDouble(data, "monBenefit"));
				totalProfit.setText(getString(R.string.rmb)+JSONUtil.getDouble(data, "totalBenefit"));
				String co2Unit = JSONUtil.getString(data, "saveUnit");
				// Only "ton" maps to tonnes; any other value, or none at all, is shown in kg.
				if("ton".equals(co2Unit)){
					co2Unit= getString(R.string.t);
				}else{
					co2Unit= getString(R.string.kg);
				}
				// Rounds to one decimal, half up; for example, 12.34 shows as 12.3.
				co2.setText(new BigDecimal(JSONUtil.getDouble(data, "saveC")).setScale(1,BigDecimal.ROUND_HALF_UP).toString()+co2Unit);
				String mineUnit = JSONUtil.getString(data, "lessUnit");
				if("ton".equals(mineUnit)){
					mineUnit= getString(R.string.t);
				}else{
					mineUnit= getString(R.string.kg);
				}
				stdMine.setText(new BigDecimal(JSONUtil.getDouble(data, "lessM")).setScale(1,BigDecimal.ROUND_HALF_UP).toString()+mineUnit);
				String kmStr =JSONUtil.getStringNoEmpty(data, "km");
				// A missing distance is shown as 0.
				if(TextUtils.isEmpty(kmStr)){
					kmStr="0";
				}
				road.setText(kmStr+getString(R.string.km));				
			}
		
		}
	};
	private void setCurView(int position){
		if(position<0||position>=views.size()){
			return;
		}
		vp.setCurrentItem(position);
	}	
    private void setCurDot(int position){
    	// Does nothing for an index outside the pages or for the page already marked. Otherwise it
    	// swaps which dot is disabled.
    	if(position<0 || position >views.size()-1 ||currentIndex==position){
    		return;
    	}
    	dots[position].setEnabled(false);
    	dots[currentIndex].setEnabled(true);
    	currentIndex=position;
    }	
	@Override
	public void onClick(View v) {
		// The dots have no case of their own, so they fall to the default branch, which reads
		// their Integer tag.
		switch (v.getId()) {
		case R.id.pop_dismiss:
			popupWindow.dismiss();
			break;
		case R.id.clickViewPro:
			// The popup is centred over the activity's home_bg view.
			popupWindow.showAtLocation((View) ((StationDetailActivity)mContext).findViewById(R.id.home_bg), Gravity.CENTER,0, 0);
			break;
		default:
			int position = (Integer)v.getTag();
			setCurView(position);
			setCurDot(position);
			break;
		}		
	}	
	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			// wrap around when an edge page is dragged without settling
			if(vp.getCurrentItem()==vp.getAdapter().getCount()-1&&!isScrolled){
				vp.setCurrentItem(0, false);
			}else if(vp.getCurrentItem()==0&&!isScrolled){
				vp.setCurrentItem(vp.getAdapter().getCount()-1, false);
			}
			break;
		// Dragging clears the flag. If the pager then goes idle without settling, the drag went
		// past an edge page.
		case ViewPager.SCROLL_STATE_DRAGGING:
			isScrolled=false;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			isScrolled=true;
			break;
		default:
			break;
		}		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		// Keeps the dots in step with swipes as well as with dot taps.
		setCurDot(position);		
	}
	@Override
	public void onResume() {
		super.onResume();
		jo = ((StationDetailActivity)mContext).getJo();
		// On first display, onCreateView has already started a request. This call then usually
		// finds isLoading set and only counts a skip.
		handler.sendEmptyMessage(0);
		initData();
		vp.setCurrentItem(0);
		// A fresh timer and task are made on each resume because a cancelled TimerTask cannot be
		// scheduled again.
		timer = new Timer();
		timerTask = new TimerTask() {		
			@Override
			public void run() {				
				handler.sendEmptyMessage(0);
			}
		};
		// The first tick comes after 60 000 ms, and later ticks come every 30 000 ms.
		timer.schedule(timerTask,1000*60,1000*30);
	}
	@Override	
	public void onPause() {
		super.onPause();
		// Cancelling the task and its thread stops the periodic refresh while paused; the next
		// resume makes new ones.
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
