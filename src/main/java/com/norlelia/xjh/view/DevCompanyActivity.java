/*
 * Displays owner details parsed from the smu JSON extra: a banner picture, name, website, email,
 * phone and address. onCreate sizes the banner and shows a local default before initData fills the
 * texts and starts a remote image load. onClick turns taps on the website, email and phone rows
 * into implicit intents built from the text currently on screen.
 */
package com.norlelia.xjh.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.norlelia.xjh.R;
import com.norlelia.xjh.common.RCApplication;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.util.ImageUtil;
import net.duohuo.dhroid.view.MarqueeTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *    
 * @Description:Dev所属公司
 */
public class DevCompanyActivity extends BaseActivity {

	@InjectView(click = "onClick", id = R.id.back)
	private TextView back;
	@InjectView(id = R.id.devImg)
	private ImageView devImg;// 头像
	@InjectView(id = R.id.devSite)
	private MarqueeTextView devSite;// 网址
	@InjectView(click = "onClick", id = R.id.siteBg)
	private View netLink;// 网址
	@InjectView(id = R.id.devEmail)
	private MarqueeTextView devEmail;// 邮箱
	@InjectView(click = "onClick", id = R.id.mailBg)
	private View mailLink;// 邮箱
	@InjectView(id = R.id.devPhone)
	private TextView devPhone;// 电话
	@InjectView(click = "onClick", id = R.id.phoneBg)
	private View phoneLink;// 电话
	@InjectView(id = R.id.dev_address)
	private TextView dev_address;// 地址
	@InjectView(click = "onClick", id = R.id.dev_title_center)
	private TextView title;// 标题
	/**
	 * Screen width in pixels, set in onCreate before initData so the image displayer can scale to
	 * it.
	 */
	private int SCREEN_WIDTH;
	private JSONObject smu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String smustr = getIntent().getStringExtra("smu");
		try {
			smu = new JSONObject(smustr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setContentView(R.layout.devcompany_info);
		ViewGroup.LayoutParams layoutParams = devImg.getLayoutParams();
		SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		layoutParams.width = SCREEN_WIDTH;
		// Banner height is the width divided by 1.85, truncated; a 1080 pixel wide screen gives
		// 583.
		layoutParams.height = (int) (layoutParams.width / 1.85);
		devImg.setLayoutParams(layoutParams);
		// The local default is scaled to that same size so the banner keeps its shape when the
		// remote picture replaces it.
		Bitmap bitmap = ImageUtil.readBitMap(DevCompanyActivity.this, R.drawable.rclist_default);
		bitmap = ImageUtil.zoomBitmap(bitmap, SCREEN_WIDTH, (int) (SCREEN_WIDTH / 1.85));
		devImg.setImageBitmap(bitmap);
		initData();
	}

	private void initData() {
		title.setText(JSONUtil.getStringNoEmpty(smu, "ownerName"));
		String imgUrl = JSONUtil.getStringNoEmpty(smu, "ownerPic");
		// The custom displayer scales the downloaded bitmap to the banner size before setting it,
		// and the result is cached in memory and on disc; with an empty ownerPic no load starts
		// and the default stays.
		DisplayImageOptions pic = new DisplayImageOptions.Builder()
				.displayer(new BitmapDisplayer() {

					@Override
					public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
						Bitmap pic = ImageUtil.zoomBitmap(bitmap, SCREEN_WIDTH, (int) (SCREEN_WIDTH / 1.85));// 压缩成模块中的图标的大小
						imageView.setImageBitmap(pic);
						return pic;
					}
				}).cacheInMemory().cacheOnDisc().build();
		if (!TextUtils.isEmpty(imgUrl)) {
			ImageLoader.getInstance().displayImage(RCApplication.mServerResourceUrl + imgUrl, devImg, pic);
		}
		devSite.setText(JSONUtil.getStringNoEmpty(smu, "ownerWebsite"));
		devEmail.setText(JSONUtil.getStringNoEmpty(smu, "ownerEmail"));
		devPhone.setText(JSONUtil.getStringNoEmpty(smu, "ownerPhone"));
		dev_address.setText(JSONUtil.getStringNoEmpty(smu, "ownerAddress"));

		
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityTack.getInstanse().popActivity(DevCompanyActivity.this);
			break;
		
		case R.id.siteBg:
			String wsSite = devSite.getText().toString();
			if (!TextUtils.isEmpty(wsSite)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				if(!wsSite.startsWith("http")){
					wsSite = "http://" + wsSite;
				}
				intent.setData(Uri.parse(wsSite));
				startActivity(intent);
			}
			break;
		case R.id.mailBg:
			String email = devEmail.getText().toString();
			if (!TextUtils.isEmpty(email)) {
				// ACTION_SENDTO with a mailto URI limits the choice to mail apps; subject and body
				// start empty.
				Intent data = new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:" + email));
				data.putExtra(Intent.EXTRA_SUBJECT, "");
				data.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(data);
			}
			break;
		case R.id.phoneBg:
			String phoneNum = devPhone.getText().toString();
			if (!TextUtils.isEmpty(phoneNum)) {// 直接拨打
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call itself.
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
				startActivity(dialIntent);
			}
			break;
		default:
			break;
		}
	}

}
