/*
 * Sets a new password with a token taken from the "token" intent extra, reusing the password
 * layout with the old-password field hidden. Confirm checks that both new entries match and are
 * not blank, then sends the token and the trimmed new password to the reset endpoint. On success,
 * an alert's OK button closes the screen; on failure, the server's message is toasted if there is
 * one.
 */
package com.norlelia.xjh.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norlelia.xjh.R;
import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.component.EditTextWithDel;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

public class ResetPwdActivity extends BaseActivity implements
		View.OnFocusChangeListener {
	@InjectView(id = R.id.new_pwd)
	private EditTextWithDel newText;
	@InjectView(id = R.id.old_pwd)
	private EditTextWithDel oldText;
	@InjectView(id = R.id.confirm_pwd)
	private EditTextWithDel confirmText;
	@InjectView(id = R.id.confirm, click = "onClick")
	private  TextView confirm;
	@InjectView(id = R.id.cancel, click = "onClick")
	private  TextView cancel;

	/**
	 * Set by both the focus check and onClick, but only onClick reads it.
	 */
	private boolean isMatch = false;
	private String token;
	private DhNet dhNet;
	@Inject
	private IDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The token comes from the launching intent and is sent unchanged with the request.
		token=getIntent().getStringExtra("token");
		setContentView(R.layout.pwd_modify);
		// Hidden because only the token and the new password are sent.
		oldText.setVisibility(View.GONE);
		// The confirm field warns of a mismatch when it loses focus; confirm checks the match again.
		confirmText.setOnFocusChangeListener(this);
		dhNet=new DhNet();
	}
	
	/**
	 * Named by the click attribute of confirm and cancel, so both taps land here.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			// Requires the fields to match now and a non-blank new password.
			isMatch = newText.getText().toString().equals(confirmText.getText().toString());
			if (isMatch && newText.getText().toString().trim().length() > 0) {
				modifyPwd();
			} else {
				dialog.showToastLong(ResetPwdActivity.this,
						getString(R.string.pwd_not_match));
			}
			break;
		case R.id.cancel:
			ActivityTack.getInstanse().popActivity(ResetPwdActivity.this);
			break;

		default:
			break;
		}

	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (!hasFocus) {
			String newStr = newText.getText().toString();
			String cfStr = confirmText.getText().toString();
			if (newStr.equals(cfStr)) {
				isMatch = true;
			} else {
				isMatch = false;
				dialog.showToastLong(ResetPwdActivity.this,
						getString(R.string.pwd_not_match));
			}

		}
	}
	
	private void modifyPwd(){
		dhNet.clean();
		dhNet.setUrl(RCApplication.mServerUrl + "/m/resetPwd");
		dhNet.addParam("token", token);
		// Trimmed here, so leading or trailing spaces are not part of the new password.
		dhNet.addParam("newPwd", newText.getText().toString().trim());
		dhNet.execuseInDialog(task);
	}
	
	private NetTask task = new NetTask(ResetPwdActivity.this) {
		
		@Override
		public void doInUI(Response response, Integer transfer) {
			if (response.isSuccess()) {
				AlertDialog.Builder builder =new AlertDialog.Builder(ResetPwdActivity.this)
				.setTitle(R.string.info_title).setMessage(R.string.modify_success).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only OK closes the screen; other ways of dismissing the dialog, such as
						// back, leave it open.
						dialog.dismiss();
						ActivityTack.getInstanse().popActivity(ResetPwdActivity.this);
					}
				});
				builder.show();
				
			} else {
				// A failure without a message shows nothing.
				String msg = response.getMsg();
				if (msg != null) {
					Toast.makeText(ResetPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
