/*
 * Shows an account's profile, passed in as JSON, and lets each field be edited in EditInfoActivity
 * and the avatar be replaced from camera or gallery. onCreate parses the info extra into
 * accountInfo, which initData renders; onClickMethod routes taps to an edit launcher or the photo
 * picker. onActivityResult applies edit results to both the views and accountInfo, or drives the
 * photo chain of pick or camera, then zoom, then upload, with the path field linking those steps
 * across results.
 */
package com.norlelia.xjh.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlelia.xjh.R;
import com.norlelia.xjh.common.RCApplication;

import java.io.File;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.ImageUtil;
import net.duohuo.dhroid.util.PhotoUtil;
import net.duohuo.dhroid.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 账号信息
 */
public class AccountInfoActivity extends BaseActivity {

	/**
	 * Target file for the new avatar, set when the avatar is tapped and read again by each later
	 * step of the photo chain, so it must hold until the zoom result arrives.
	 */
	String path;
	/**
	 * Request codes 100 to 102 belong to the photo chain and 300 to 304 to the field editors;
	 * onActivityResult switches on them, so they must stay distinct.
	 */
	public static final int code_photo = 100;
	public static final int code_camera = 101;
	public static final int code_zoom = 102;
	public static final int mark_code = 300;
	public static final int cmp_code = 301;
	public static final int addr_code = 302;
	public static final int phone_code = 303;
	public static final int name_code = 304;
	@InjectView(click = "onClickMethod", id = R.id.back)
	private TextView back;
	@InjectView(id = R.id.name)
	private TextView name;// 用户名
	@InjectView(id = R.id.tel)
	private TextView tel;// 电话
	@InjectView(id = R.id.account)
	private TextView account;// 账号
	@InjectView(id = R.id.address)
	private TextView address;// 地址
	@InjectView(id = R.id.cmpName)
	private TextView company;// 公司
	@InjectView(id = R.id.mark)
	private TextView mark;// 备注
	@InjectView(click = "onClickMethod", id = R.id.qrCode)
	private TextView qrCode;// 二维码
	@InjectView(click = "onClickMethod", id = R.id.head_img)
	private ImageView headImg;// 头像
	@InjectView(click = "onClickMethod", id = R.id.nameModify)
	private ImageView nameEnter;// 修改名字
	@InjectView(click = "onClickMethod", id = R.id.telModify)
	private ImageView telEnter;// 修改电话
	@InjectView(click = "onClickMethod", id = R.id.addrModify)
	private ImageView addrEnter;// 修改地址
	@InjectView(click = "onClickMethod", id = R.id.qrCodeEnter)
	private ImageView qrCodeEnter;// 二维码
	@InjectView(click = "onClickMethod", id = R.id.cmpEnter)
	private ImageView cmpNameEnter;
	@InjectView(click = "onClickMethod", id = R.id.markEnter)
	private ImageView markEnter;
	@InjectView(click = "onClickMethod", id = R.id.qrCodeBg)
	private RelativeLayout qrCodeBg;// 二维码区域
	@InjectView(click = "onClickMethod", id = R.id.nameBg)
	private RelativeLayout nameBg;// 名称区域
	@InjectView(click = "onClickMethod", id = R.id.telBg)
	private RelativeLayout telBg;// 电话区域
	@InjectView(click = "onClickMethod", id = R.id.addressBg)
	private RelativeLayout addressBg;// 地址区域
	@InjectView(click = "onClickMethod", id = R.id.cmpNameBg)
	private RelativeLayout cmpNameBg;// 公司区域
	@InjectView(click = "onClickMethod", id = R.id.markBg)
	private RelativeLayout markBg;// 备注区域
	private JSONObject accountInfo; // 账号基本信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String info = getIntent().getStringExtra("info");
		// If the extra is missing or not valid JSON, accountInfo stays null, initData is skipped
		// and the screen keeps the layout's own text.
		try {
			accountInfo = new JSONObject(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setContentView(R.layout.mine_info);

		// initData writes into the injected views, so it has to run after setContentView.
		if (accountInfo != null) {
			initData();
		}

	}

	private void initData() {
		// A local default image, scaled to 100 by 100 and rounded with a radius of half its width
		// into a circle, is set before bindView is handed the remote picture URL.
		Bitmap bitmap = ImageUtil.readBitMap(this, R.drawable.user_icon_default_little);
		bitmap = ImageUtil.zoomBitmap(bitmap,100,100);
		headImg.setImageBitmap(ImageUtil.toRoundCorner(bitmap, (bitmap.getWidth() / 2)));
		String url = JSONUtil.getStringNoEmpty(accountInfo, "clientPic");
		ViewUtil.bindView(headImg, RCApplication.mServerResourceUrl + url, "little_round");

		// Missing fields fall back to the empty_input string, except account, which uses
		// getStringNoEmpty with no fallback.
		name.setText(JSONUtil.getString(accountInfo, "name", getString(R.string.empty_input)));
		tel.setText(JSONUtil.getString(accountInfo, "phone", getString(R.string.empty_input)));
		account.setText(JSONUtil.getStringNoEmpty(accountInfo, "account"));
		address.setText(JSONUtil.getString(accountInfo, "address", getString(R.string.empty_input)));
		company.setText(JSONUtil.getString(accountInfo, "company", getString(R.string.empty_input)));
		mark.setText(JSONUtil.getString(accountInfo, "mark", getString(R.string.empty_input)));
	}

	/**
	 * Each field's row and its arrow icon share a case, so tapping either opens the same editor.
	 */
	public void onClickMethod(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityTack.getInstanse().popActivity(AccountInfoActivity.this);
			break;
		case R.id.nameBg:
		case R.id.nameModify:
			showNameEditWindow();
			break;
		case R.id.telBg:
		case R.id.telModify:
			showTelEditWindow();
			break;
		case R.id.addressBg:
		case R.id.addrModify:
			showAddrEditWindow();
			break;
		case R.id.cmpNameBg:
		case R.id.cmpEnter:
			showCmpEditWindow();
			break;
		case R.id.markBg:
		case R.id.markEnter:
			showMarkEditWindow();
			break;

		case R.id.head_img:
			// The file name is the current time in milliseconds, giving a fresh name in the cache
			// directory for each attempt; PhotoUtil receives both request codes so camera and
			// gallery results can be told apart.
			File fileDir = new File(FileUtil.getCacheDir(), System.currentTimeMillis() + ".jpg");
			path = fileDir.getAbsolutePath();
			PhotoUtil.getPhoto(this, code_camera, code_photo, fileDir);
			break;
		default:
			break;
		}
	}

	private void showMarkEditWindow() {
		// The editor gets the current value and the JSON key naming the field; the request code
		// decides which view and key the returned data updates.
		Intent intent = new Intent(this, EditInfoActivity.class);
		intent.putExtra("value", JSONUtil.getStringNoEmpty(accountInfo, "mark"));
		intent.putExtra("param", "mark");
		startActivityForResult(intent, mark_code);
	}

	private void showCmpEditWindow() {
		Intent intent = new Intent(this, EditInfoActivity.class);
		intent.putExtra("value", JSONUtil.getStringNoEmpty(accountInfo, "company"));
		intent.putExtra("param", "company");
		startActivityForResult(intent, cmp_code);

	}

	private void showAddrEditWindow() {
		Intent intent = new Intent(this, EditInfoActivity.class);
		intent.putExtra("value", JSONUtil.getStringNoEmpty(accountInfo, "address"));
		intent.putExtra("param", "address");
		startActivityForResult(intent, addr_code);

	}

	private void showTelEditWindow() {
		Intent intent = new Intent(this, EditInfoActivity.class);
		intent.putExtra("value", JSONUtil.getStringNoEmpty(accountInfo, "phone"));
		intent.putExtra("param", "phone");
		startActivityForResult(intent, phone_code);

	}

	private void showNameEditWindow() {
		Intent intent = new Intent(this, EditInfoActivity.class);
		intent.putExtra("value", JSONUtil.getStringNoEmpty(accountInfo, "name"));
		intent.putExtra("param", "name");
		startActivityForResult(intent, name_code);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the views and accountInfo keep their
		// previous values.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case cmp_code:
				company.setText(data.getStringExtra("data"));
				// Writing back into accountInfo keeps the next editor launch in step with what the
				// screen shows.
				JSONUtil.put(accountInfo, "company", data.getStringExtra("data"));
				break;
			case addr_code:
				address.setText(data.getStringExtra("data"));
				JSONUtil.put(accountInfo, "address", data.getStringExtra("data"));
				break;
			case mark_code:
				mark.setText(data.getStringExtra("data"));
				JSONUtil.put(accountInfo, "mark", data.getStringExtra("data"));
				break;
			case phone_code:
				tel.setText(data.getStringExtra("data"));
				JSONUtil.put(accountInfo, "phone", data.getStringExtra("data"));
				break;
			case name_code:
				name.setText(data.getStringExtra("data"));
				JSONUtil.put(accountInfo, "name", data.getStringExtra("data"));

				break;
			case code_photo:
				// Picked and captured images both continue to code_zoom with the same path, so
				// both end in the same crop-and-upload step.
				PhotoUtil.onPhotoFromPick(this, code_zoom, path, data, 100, 100, 1);
				break;
			case code_camera:
				PhotoUtil.onPhotoFromCamera(this, code_zoom, path, 100, 100, 1);
				break;
			case code_zoom:
				// The cropped file is loaded at 50 by 50, scaled to 100 by 100 and rounded with
				// radius 50 into the circular avatar, and then the file itself is sent.
				File file = PhotoUtil.onPhotoZoom(path, 300, 300, 10);
				Bitmap bitmap = PhotoUtil.getLocalImage(file, 50, 50);
				bitmap = ImageUtil.zoomBitmap(bitmap,100,100);
				bitmap = ImageUtil.toRoundCorner(bitmap, (bitmap.getWidth() / 2));
				headImg.setImageBitmap(bitmap);
				uploadFile(file);
				break;

			}
		}
	}

	public void uploadFile(File file) {
		// Posts the file under the form field name file to the changeHeadPic endpoint of
		// mServerUrl; on a successful response doInUI checks the uploading flag before reading the
		// length and total counts.
		DhNet net = new DhNet(RCApplication.mServerUrl + "/m/accountInfo/changeHeadPic");
		net.upload("file", file, new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfered) {
				if (response.isSuccess()) {
					Boolean uploading = (Boolean) response.getBundle("uploading");
					if (uploading) {
						long length = (Long) response.getBundle("length");
						long total = (Long) response.getBundle("total");
					} 
				}
			}
		});
	}
}
