/*
 * Lets the user change one account field, chosen by the "param" extra and prefilled from the
 * "value" extra. Confirm posts the edited text to /m/accountInfo/save under the param name. On
 * success a dialog returns the server's value for that field as "data" with RESULT_OK and closes
 * the screen; on failure it shows a toast. The isLoading flag is set before each request and
 * cleared by every task callback, which limits repeated taps while a request is running.
 */
package com.norlelia.xjh.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlelia.xjh.R;
import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.component.EditTextWithDel;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

public class EditInfoActivity extends BaseActivity {

	@InjectView(id = R.id.edit_text)
	private EditTextWithDel editText;

	@InjectView(click = "onClick", id = R.id.confirm)
	private TextView confirm;

	@InjectView(click = "onClick", id = R.id.back)
	private TextView back;

	@InjectView(id = R.id.main_title_center)
	private TextView mainTitle;

	@InjectView(id = R.id.markEdit)
	private TextView markEdit;

	/**
	 * Serves as the title selector, the POST parameter name and the key read back from the
	 * response JSON, so it must be non-null.
	 */
	private String param;
	private String originalValue;
	@Inject
	private IDialog dialog;
	private DhNet dhNet;
	/**
	 * Set true when a request starts; cleared by each NetTask callback (cancel, error, code, UI).
	 */
	private Boolean isLoading = false;
	/**
	 * Counts confirm taps ignored while a request is in flight; reset whenever a new request
	 * starts.
	 */
	private int try_counts = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		param = intent.getStringExtra("param");
		originalValue = intent.getStringExtra("value");
		dhNet = new DhNet();
		setContentView(R.layout.edit_info_view);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// editText is the default editor; only the "mark" branch swaps to markEdit. An
		// unrecognised param leaves the title as laid out.
		markEdit.setVisibility(View.GONE);
		editText.setVisibility(View.VISIBLE);
		editText.setText(originalValue);
		if (param.equals("name")) {
			mainTitle.setText(getString(R.string.nik_name)
					+ getString(R.string.modify));
		} else if (param.equals("phone")) {
			mainTitle.setText(getString(R.string.tel)
					+ getString(R.string.modify));
		} else if (param.equals("company")) {
			mainTitle.setText(getString(R.string.compName)
					+ getString(R.string.modify));
		} else if (param.equals("address")) {
			mainTitle.setText(getString(R.string.addr)
					+ getString(R.string.modify));
		} else if (param.equals("mark")) {
			mainTitle.setText(getString(R.string.mark)
					+ getString(R.string.modify));
			editText.setVisibility(View.GONE);
			markEdit.setVisibility(View.VISIBLE);
			markEdit.setText(originalValue);
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityTack.getInstanse().popActivity(EditInfoActivity.this);
			break;
		case R.id.confirm:
			// Reads from whichever view initView made visible for this param.
			if (param.equals("mark")) {
				modifyAccountInfo(markEdit.getText().toString());
			} else {
				modifyAccountInfo(editText.getText().toString());
			}
			break;

		default:
			break;
		}
	}

	private NetTask task = new NetTask(this) {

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
		public void OnCode(Response response) {
			isLoading = false;
			super.OnCode(response);
		}
		@Override
		public void doInUI(Response response, Integer transfer) {
			isLoading = false;
			// Success needs both a success flag and a data object; anything else falls through to
			// the failure toast.
			if (response.isSuccess() && response.jSONFromData() != null) {
				final JSONObject jsonObject = response.jSONFromData();
				AlertDialog.Builder builder = new AlertDialog.Builder(EditInfoActivity.this);
				builder.setCancelable(false);
				builder.setTitle(EditInfoActivity.this.getString(R.string.info_title));
				builder.setMessage(R.string.modify_success);
				builder.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								// The returned value is looked up by the same key that was sent,
								// e.g. param "phone" reads "phone" from the data object.
								intent.putExtra("data",
										JSONUtil.getStringNoEmpty(jsonObject, param));
								setResult(RESULT_OK, intent);
								ActivityTack.getInstanse().popActivity(
										EditInfoActivity.this);
							}
						});
				builder.create().show();
			} else {
				EditInfoActivity.this.dialog.showToastLong(EditInfoActivity.this, getString(R.string.modify_fail));
			}
		}
	};

	/**
	 * 修改个人信息
	 */
	public void modifyAccountInfo(String value) {
		// Trace while loading: taps 2, 3 and 4 raise try_counts to 1, 2 and 3 and return. Tap 5
		// finds 3, cancels the pending request and sends a fresh one.
		synchronized (isLoading) {
			if(isLoading){
				if (try_counts < 3) {
					try_counts++;
					return;
				} else {
					dhNet.cancel(true);
				}
			}
			try_counts =0;
			isLoading =true;
		}
		// dhNet is reused across submissions, so earlier params are cleared before the new one is
		// added.
		dhNet.clean();
		dhNet.setUrl(RCApplication.mServerUrl + "/m/accountInfo/save");
		dhNet.addParam(param, value);
		dhNet.setMethod("POST");
		dhNet.execuseInDialog(task);
	}
}
