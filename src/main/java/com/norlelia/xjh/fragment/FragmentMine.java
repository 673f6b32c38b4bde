/*
 * Builds the "mine" screen of HomeActivity: it shows the user's name, avatar and cache size, and
 * turns taps into screen changes, a cache clean or an update check. getAccountInfo sends an
 * account request through dhNet, and the anonymous NetTask stores the reply in accountInfo, copies
 * fields into the shared RCPerference and refreshes the header views. The info and about entries
 * depend on that reply and do nothing until it arrives. onCreateView must run before any request,
 * because it loads rcPerference and creates dhNet; onResume then fetches again each time the
 * fragment returns.
 */
package com.norlelia.xjh.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlelia.xjh.R;
import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.common.RCPerference;
import com.norlelia.xjh.upgrade.UpdateManager;
import com.norlelia.xjh.util.DataCleanManager;
import com.norlelia.xjh.view.AccountInfoActivity;
import com.norlelia.xjh.view.DevCompanyActivity;
import com.norlelia.xjh.view.HomeActivity;
import com.norlelia.xjh.view.RCViewPagerActivity;
import com.norlelia.xjh.view.SafeActivity;

import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.ImageUtil;
import net.duohuo.dhroid.util.ViewUtil;

import org.json.JSONObject;

/**
 * 功能描述：我的功能
 */
@SuppressWarnings("deprecation")
public class FragmentMine extends Fragment implements View.OnClickListener {
	
	/**
	 * Set by the first constructor or by onAttach, then cast to HomeActivity in several places, so
	 * the host must be a HomeActivity.
	 */
	private Context mContext; 
	private TextView cacheSize;//缓存大小
	private ImageView safeEnter,aboutEnter,introduceEnter,helpEnter,cleanData,checkVersion;
	private TextView currentVersion;
	private View safeBg,aboutBg,cleanDataBg,checkUpdateBg,intrBg,helpBg;
	private DhNet dhNet;
	private TextView name;
	private ImageView headImg,qrCode;
	/**
	 * Stays null until a successful response; the info and about taps check it before use.
	 */
	private JSONObject accountInfo;
	private RCPerference rcPerference;
	private Dialog dialog;
	
	public FragmentMine(Context mContext){
		this.mContext = mContext;
		// The progress dialog belongs to the host activity. A host of any other type would throw
		// ClassCastException here.
		dialog = ((HomeActivity) mContext).progressDialog;
	}
	/** The system recreates the fragment with this one; onAttach then takes the activity. */
	public FragmentMine(){
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only fills in the context when no constructor supplied one, so a context already passed
		// in is kept.
		if(mContext == null){
			mContext = activity;
			dialog = ((HomeActivity) mContext).progressDialog;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_view,null);
		// The shared instance is loaded before initData starts the request, because the response
		// handler writes into it and commits it.
		rcPerference = IocContainer.getShare().get(RCPerference.class);
		rcPerference.load();
		initView(view);
		initData();
		return view;
	}
	private void initData(){
		// getAccountInfo reuses this instance. onResume also calls it, and it runs after
		// onCreateView, so dhNet already exists by then.
		dhNet = new DhNet();
		getAccountInfo();
	}
	private void getAccountInfo(){
		dhNet.setUrl(RCApplication.mServerUrl + "/m/accountInfo");
		// When a dialog exists it is shown and also given to the task through its dialog field;
		// without one the request runs silently.
		if(dialog != null){
			dialog.show();
			task.dialog = dialog;
		}
		dhNet.execuse(task);
	}
	private void initView(View view){
		TextView tv = (TextView)view.findViewById(R.id.mine_title_menu);
		tv.setOnClickListener((HomeActivity)mContext);
		LinearLayout ll = (LinearLayout)view.findViewById(R.id.info);
		ll.setOnClickListener(this);
		headImg = (ImageView)view.findViewById(R.id.head_img);
		// The default avatar is scaled to 100x100 and rounded with a radius of half its width
		// (50), which makes it a circle.
		Bitmap bitmap = ImageUtil.zoomBitmap(ImageUtil.readBitMap(mContext, R.drawable.user_icon_default_little), 100,100);
		headImg.setImageBitmap(ImageUtil.toRoundCorner(bitmap, bitmap.getWidth()/2));
		headImg.setOnClickListener(this);
		name = (TextView)view.findViewById(R.id.name);
		name.setOnClickListener(this);
		qrCode = (ImageView)view.findViewById(R.id.qrCode);
		qrCode.setOnClickListener(this);
		//安全
		safeEnter = (ImageView)view.findViewById(R.id.safe_enter);
		safeEnter.setOnClickListener(this);
		safeBg = view.findViewById(R.id.safe_bg);
		safeBg.setOnClickListener(this);
		//帮助
		helpEnter = (ImageView)view.findViewById(R.id.help_enter);
		helpEnter.setOnClickListener(this);
		helpBg = view.findViewById(R.id.help_bg);
		helpBg.setOnClickListener(this);
		//关于
		aboutEnter = (ImageView)view.findViewById(R.id.about_enter);
		aboutEnter.setOnClickListener(this);
		aboutBg = view.findViewById(R.id.about_bg);
		aboutBg.setOnClickListener(this);
		//使用介绍
		introduceEnter = (ImageView)view.findViewById(R.id.intr_enter);
		introduceEnter.setOnClickListener(this);
		intrBg = view.findViewById(R.id.intr_bg);
		intrBg.setOnClickListener(this);
		//检查更新
		checkVersion = (ImageView)view.findViewById(R.id.checkUpdate);
		checkVersion.setOnClickListener(this);
		checkUpdateBg = view.findViewById(R.id.checkUpdateBg);
		checkUpdateBg.setOnClickListener(this);
		//缓存清理
		cleanData = (ImageView)view.findViewById(R.id.cleanData);
		cleanData.setOnClickListener(this);
		cleanDataBg = view.findViewById(R.id.cleanDataBg);
		cleanDataBg.setOnClickListener(this);
		//显示已经缓存的数据量
		String size = DataCleanManager.getTotalCacheSize(mContext);
		cacheSize = (TextView)view.findViewById(R.id.cacheSize);
		cacheSize.setText(size);
		currentVersion = (TextView) view.findViewById(R.id.currentVersion);
		// The label is the localized prefix followed directly by RCApplication.mVersionName.
		currentVersion.setText(getString(R.string.currentVersion) + RCApplication.mVersionName);
	}

	@Override
	public void onClick(View view) {
		// Every case shares one Intent and sets only the target class and any extras it needs.
		Intent it = new Intent();
		switch(view.getId()){
		case R.id.info:
			// accountInfo is set only after a successful response; until then the tap does nothing.
			if(accountInfo == null){
				break;
			}
			it.putExtra("info",accountInfo.toString());
			it.setClass(mContext, AccountInfoActivity.class);
			mContext.startActivity(it);
			break;
		// The row background and its arrow icon lead to the same action; each pair below does the
		// same.
		case R.id.safe_bg:
		case R.id.safe_enter:
			it.setClass(mContext, SafeActivity.class);
			mContext.startActivity(it);
			break;
		case R.id.about_bg:
		case R.id.about_enter:
			if(accountInfo == null){
				break;
			}
			// Sends the same account JSON as the info entry, but under the key "smu".
			it.putExtra("smu",accountInfo.toString());
			it.setClass(mContext, DevCompanyActivity.class);
			mContext.startActivity(it);
			break;
		case R.id.intr_bg:
		case R.id.intr_enter:
			it.putExtra("isFromMine","true");
			it.setClass(mContext, RCViewPagerActivity.class);
			mContext.startActivity(it);
			break;
		case R.id.checkUpdateBg:
		case R.id.checkUpdate:
			UpdateManager.getUpdateManager().checkAppUpdate(mContext, true);
			break;
		case R.id.cleanDataBg:
		case R.id.cleanData:
			// Both caches are cleared first, and then the total is recomputed, so the label shows
			// the size after cleaning.
			DataCleanManager.cleanInternalCache(mContext);
			DataCleanManager.cleanExternalCache(mContext);
			ViewUtil.bindView(cacheSize, DataCleanManager
					.getTotalCacheSize(mContext));
			break;
		}
	}
	
	// Created during field initialization, before the constructor assigns mContext
	private NetTask task = new NetTask(mContext){

		@Override
		public void doInUI(Response response, Integer transfer) {
			// Only a successful reply is handled; on failure accountInfo and the header keep their
			// previous values.
			if (response.isSuccess()) {
				accountInfo = response.jSONFromData();
				// The picture URL is the resource base plus clientPic. It is stored on both client
				// and the preference itself, then persisted by commit.
				rcPerference.client.clientPic = RCApplication.mServerResourceUrl
						+ JSONUtil.getStringNoEmpty(accountInfo, "clientPic");
				rcPerference.clientPic = RCApplication.mServerResourceUrl
						+ JSONUtil.getStringNoEmpty(accountInfo, "clientPic");
				rcPerference.client.loginEmail = JSONUtil.getString(accountInfo, "bindEmail");
				rcPerference.client.loginPhone = JSONUtil.getString(accountInfo, "bindPhone");
				rcPerference.client.name = JSONUtil.getString(accountInfo, "name");
				rcPerference.commit();
				name.setText(JSONUtil.getString(accountInfo, "name"));
				// The avatar is reloaded from that same URL using the "little_round" style.
				ViewUtil.bindView(headImg, RCApplication.mServerResourceUrl
						+ JSONUtil.getStringNoEmpty(accountInfo, "clientPic"), "little_round");
			}
		}
		
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// This also runs on the first resume, right after onCreateView has already sent a request,
		// so the account is fetched twice when the screen first appears.
		getAccountInfo();
	}
}
