/*
 * Shows a three-day weather forecast for the item passed in the "smu" intent extra. onCreate
 * parses that extra into smuInfo, sets the layout and calls initData, which sends the item's id to
 * the weatherInfo endpoint and runs the request with netTask as its callback. netTask's doInUI
 * fills a headline panel and three dated columns from the response's weatherBeanVOs array. It
 * picks day or night values from the report hour and the current hour. All three columns share the
 * calendar built from the report time and move it forward one day at a time, so the column steps
 * must run in order.
 */
package com.norlelia.xjh.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlelia.xjh.R;
import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.util.ValueUtil;

import java.util.Calendar;
import java.util.Date;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each field marked InjectView is tied to a layout id; the id must exist in weather_info for its
 * view to be found.
 */
public class WeatherInfoActivity extends BaseActivity {
	//参数
	private JSONObject smuInfo;
	//网络请求信息
	DhNet dhNet;
	//UI控件
	@InjectView(id=R.id.city)
	private TextView cityName;
	@InjectView(id=R.id.pubDateLabel)
	private TextView pubDateLabel;
	@InjectView(id=R.id.date1)
	private TextView date1;
	@InjectView(id=R.id.date2)
	private TextView date2;
	@InjectView(id=R.id.date3)
	private TextView date3;
	@InjectView(id=R.id.weekDay1)
	private TextView weekDay1;
	@InjectView(id=R.id.weekDay2)
	private TextView weekDay2;
	@InjectView(id=R.id.weekDay3)
	private TextView weekDay3;
	@InjectView(id=R.id.day1)
	private ImageView day1;
	@InjectView(id=R.id.night1)
	private ImageView night1;
	@InjectView(id=R.id.day2)
	private ImageView day2;
	@InjectView(id=R.id.night2)
	private ImageView night2;
	@InjectView(id=R.id.day3)
	private ImageView day3;
	@InjectView(id=R.id.night3)
	private ImageView night3;
	@InjectView(id=R.id.temp1)
	private TextView temp1;
	@InjectView(id=R.id.temp2)
	private TextView temp2;
	@InjectView(id=R.id.temp3)
	private TextView temp3;
	@InjectView(id=R.id.todTemp)
	private TextView todTemp;
	@InjectView(id=R.id.todWeather)
	private TextView todWeather;
	@InjectView(id=R.id.todWind)
	private TextView todWind;
	@InjectView(id=R.id.todWspd)
	private TextView todWspd;
	@InjectView(id=R.id.sunSet)
	private TextView sunSet;
	@InjectView(id=R.id.weatherIcon)
	private ImageView weatherIcon;
	@InjectView(click="back", id=R.id.back)
	private TextView back;
	
	//方法
	//返回星期几。参数为日历类
	private String getWeekDay(Calendar calendar){
		// Stays empty if the field holds anything outside 1 to 7.
		String dayStr = "";
		// Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, so case 1 is Sunday and case 7 is
		// Saturday.
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case 1:
			dayStr = "星期日";
			break;
		case 2:
			dayStr = "星期一";
			break;
		case 3:
			dayStr = "星期二";
			break;
		case 4:
			dayStr = "星期三";
			break;
		case 5:
			dayStr = "星期四";
			break;
		case 6:
			dayStr = "星期五";
			break;
		case 7:
			dayStr = "星期六";
			break;
		}
		return dayStr;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// smuInfo must be set before initData, which reads its "id"; if parsing fails the
		// exception is only printed and smuInfo stays null.
		String smuJson = getIntent().getStringExtra("smu");
		try {
			smuInfo = new JSONObject(smuJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The layout is set before initData so the result handler has views to fill.
		setContentView(R.layout.weather_info);
		dhNet = new DhNet();
		
		initData();
	}

	private void initData() {
		dhNet.clean();
		// The shared dhNet is cleaned first so parameters from an earlier request do not carry
		// over.
		dhNet.setUrl(RCApplication.mServerUrl+"/m/smu/weatherInfo");
		dhNet.addParam("smuId", JSONUtil.getStringNoEmpty(smuInfo,"id"));
		dhNet.useCache(CachePolicy.POLICY_BEFORE_AND_AFTER_NET);
		dhNet.execuseInDialog(netTask);

	}

	/**
	 * Created by a field initializer, so it already exists when onCreate calls initData.
	 */
	private NetTask netTask = new NetTask(this) {
		@Override
		public void doInUI(Response response, Integer what) {
			JSONObject weatherInfo = response.jSONFromData();
			// Views are filled only on a successful response that carries a data object; otherwise
			// they keep their layout contents.
			if (response.isSuccess()) {
				if (weatherInfo != null) {
					cityName.setText(JSONUtil.getStringNoEmpty(weatherInfo, "cityName"));
					Date serverHereDate = new Date();
					Calendar serverHereCalendar = Calendar.getInstance();
					Calendar pubTimeCalendar = Calendar.getInstance();
					// The first-column branch and all three date labels come from this report
					// time, not from the current date.
					pubTimeCalendar.setTime(ValueUtil.parseDate(JSONUtil.getStringNoEmpty(weatherInfo, "reportTime")));
					serverHereCalendar.setTime(serverHereDate);
					JSONArray weatherData = JSONUtil.getJSONArray(weatherInfo, "weatherBeanVOs");
					ViewUtil.bindView(pubDateLabel, JSONUtil.getStringNoEmpty(weatherInfo, "reportTime")+"发布");
					
					//第一天
					JSONObject firstDayWeather = JSONUtil.getJSONObjectAt(weatherData, 0);
					// A report at or after 18:00, e.g. 18:30, means day 0's daytime is over, so
					// its column shows only the night icon and night temperature.
					if(pubTimeCalendar.get(Calendar.HOUR_OF_DAY)>=18){//在晚上 地一天只显示晚上天气
						ViewUtil.bindView(date1, 
								(pubTimeCalendar.get(Calendar.MONTH)+1)+"月"+pubTimeCalendar.get(Calendar.DAY_OF_MONTH)+"日");
						ViewUtil.bindView(weekDay1, getWeekDay(pubTimeCalendar));
						day1.setVisibility(View.GONE);
						ViewUtil.bindView(night1, RCApplication.mServerResourceUrl
								+JSONUtil.getString(firstDayWeather, "icon_night"), "weatherIcon");
						ViewUtil.bindView(temp1, JSONUtil.getString(firstDayWeather, "tempNight")
								+"\u00B0C");
						
						
						/**
						 * 当前时间不晚于8点时 显示第二天白天天气
						 *否则显示第一天晚上天气
						 */
						if(serverHereCalendar.get(Calendar.HOUR_OF_DAY)<=8){
							// A current hour of 8, including 8:59, still passes since HOUR_OF_DAY
							// is 8; from 9:00 the else branch shows day 0's night instead. Index 1
							// is the next day's entry.
							JSONObject secondDayWeather = JSONUtil.getJSONObjectAt(weatherData, 1);
							ViewUtil.bindView(weatherIcon, RCApplication.mServerResourceUrl
									+JSONUtil.getString(secondDayWeather, "icon_day"));
							ViewUtil.bindView(todTemp, JSONUtil.getString(secondDayWeather, "tempDay")
									+"\u00B0C");
							ViewUtil.bindView(todWeather, JSONUtil.getString(secondDayWeather, "weatherDay"));
							ViewUtil.bindView(todWind, JSONUtil.getString(secondDayWeather, "wdDay"));
							ViewUtil.bindView(todWspd, JSONUtil.getString(secondDayWeather, "wspdDay"));
							ViewUtil.bindView(sunSet, JSONUtil.getString(secondDayWeather, "sunRiseSet"));
							
						}
						else{//第一天 晚上天气
							// The same element as firstDayWeather, read again under another name.
							JSONObject todNightWeather = JSONUtil.getJSONObjectAt(weatherData, 0);
							ViewUtil.bindView(weatherIcon, RCApplication.mServerResourceUrl
									+JSONUtil.getString(todNightWeather, "icon_night"));
							ViewUtil.bindView(todTemp, JSONUtil.getString(todNightWeather, "tempNight")
									+"\u00B0C");
							ViewUtil.bindView(todWeather, JSONUtil.getString(todNightWeather, "weatherNight"));
							ViewUtil.bindView(todWind, JSONUtil.getString(todNightWeather, "wdNight"));
							ViewUtil.bindView(todWspd, JSONUtil.getString(todNightWeather, "wspdNight"));
							ViewUtil.bindView(sunSet, JSONUtil.getString(todNightWeather, "sunRiseSet"));
						}
					}
					else{//在白天 第一天白天天气
						// Set back to VISIBLE because the evening branch may have hidden it with
						// GONE when the handler ran before.
						day1.setVisibility(View.VISIBLE);
						//第一天
						JSONObject todWeatherObject = JSONUtil.getJSONObjectAt(weatherData, 0);
						ViewUtil.bindView(weatherIcon, RCApplication.mServerResourceUrl
								+JSONUtil.getString(todWeatherObject, "icon_day"));
						ViewUtil.bindView(todTemp, JSONUtil.getString(todWeatherObject, "tempDay")
								+"\u00B0C");
						ViewUtil.bindView(todWeather, JSONUtil.getString(todWeatherObject, "weatherDay"));
						ViewUtil.bindView(todWind, JSONUtil.getString(todWeatherObject, "wdDay"));
						ViewUtil.bindView(todWspd, JSONUtil.getString(todWeatherObject, "wspdDay"));
						ViewUtil.bindView(sunSet, JSONUtil.getString(todWeatherObject, "sunRiseSet"));
						
						// Calendar.MONTH is zero-based, hence the +1; a report on 5 March gives
						// month 2 and the label 3月5日.
						ViewUtil.bindView(date1, 
								(pubTimeCalendar.get(Calendar.MONTH)+1)+"月"+pubTimeCalendar.get(Calendar.DAY_OF_MONTH)+"日");
						ViewUtil.bindView(weekDay1, getWeekDay(pubTimeCalendar));
						ViewUtil.bindView(day1, RCApplication.mServerResourceUrl
								+JSONUtil.getString(firstDayWeather, "icon_day"), "weatherIcon");
						ViewUtil.bindView(night1, RCApplication.mServerResourceUrl
								+JSONUtil.getString(firstDayWeather, "icon_night"), "weatherIcon");
						// Day and night values are joined, e.g. 25 and 18 give 25°C/18°C.
						ViewUtil.bindView(temp1, JSONUtil.getString(firstDayWeather, "tempDay")
								+"\u00B0C/"+JSONUtil.getString(firstDayWeather, "tempNight")+"\u00B0C");
					}
					
					//第二天
					JSONObject secondDayWeather = JSONUtil.getJSONObjectAt(weatherData, 1);
					// Adding to DAY_OF_MONTH rolls into the next month, so a report dated 31
					// January labels this column 2月1日; this must come before the date2 label is
					// built.
					pubTimeCalendar.add(Calendar.DAY_OF_MONTH, 1);
					ViewUtil.bindView(date2, 
							(pubTimeCalendar.get(Calendar.MONTH)+1)+"月"+pubTimeCalendar.get(Calendar.DAY_OF_MONTH)+"日");
					ViewUtil.bindView(weekDay2, getWeekDay(pubTimeCalendar));
					ViewUtil.bindView(day2, RCApplication.mServerResourceUrl
							+JSONUtil.getString(secondDayWeather, "icon_day"), "weatherIcon");
					ViewUtil.bindView(night2, RCApplication.mServerResourceUrl
							+JSONUtil.getString(secondDayWeather, "icon_night"), "weatherIcon");
					ViewUtil.bindView(temp2, JSONUtil.getString(secondDayWeather, "tempDay")
							+"\u00B0C/"+JSONUtil.getString(secondDayWeather, "tempNight")+"\u00B0C");
					//第三天
					JSONObject thirdDayWeather = JSONUtil.getJSONObjectAt(weatherData, 2);
					// A second increment on the same calendar gives the report date plus two, so
					// this relies on the increment above having run once.
					pubTimeCalendar.add(Calendar.DAY_OF_MONTH, 1);
					ViewUtil.bindView(date3, 
							(pubTimeCalendar.get(Calendar.MONTH)+1)+"月"+pubTimeCalendar.get(Calendar.DAY_OF_MONTH)+"日");
					ViewUtil.bindView(weekDay3, getWeekDay(pubTimeCalendar));
					ViewUtil.bindView(day3, RCApplication.mServerResourceUrl
							+JSONUtil.getString(thirdDayWeather, "icon_day"), "weatherIcon");
					ViewUtil.bindView(night3, RCApplication.mServerResourceUrl
							+JSONUtil.getString(thirdDayWeather, "icon_night"), "weatherIcon");
					ViewUtil.bindView(temp3, JSONUtil.getString(thirdDayWeather, "tempDay")
							+"\u00B0C/"+JSONUtil.getString(thirdDayWeather, "tempNight")+"\u00B0C");
				}

			}
		}
	};
	
	/**
	 * The back view's click attribute names this method by string, so renaming it breaks the
	 * button.
	 */
	public void back(){
		ActivityTack.getInstanse().popActivity(this);
	}

}
