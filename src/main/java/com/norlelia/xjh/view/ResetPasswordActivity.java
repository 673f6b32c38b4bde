/*
 * Changes the password after the old one and the new one, typed twice, are entered. Confirm checks
 * that both new entries match and are not blank, then posts the old and new passwords to the reset
 * endpoint. task toasts success, or on failure the server's message or a fallback text. Cancel
 * pops the activity.
 */
package com.norlelia.xjh.view;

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
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

public class ResetPasswordActivity extends BaseActivity implements View.OnFocusChangeListener {

	@InjectView(id = R.id.cancel, click = "click")
	private TextView cancel;
	@InjectView(id = R.id.confirm, click = "click")
	private TextView confirm;

	@InjectView(id = R.id.confirm_pwd)
	private EditTextWithDel confirmPwd;
	@InjectView(id = R.id.old_pwd)
	private EditTextWithDel oldPwd;
	@InjectView(id = R.id.new_pwd)
	private EditTextWithDel newPwd;
	@Inject
	private IDialog dialog;
	
	private Boolean confirmed = false;
	/**
	 * Set by both the focus check and confirm, but only confirm reads it.
	 */
	private Boolean isMatch= false;

	DhNet dhNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_modify);
		dhNet = new DhNet();
		// The confirm field warns of a mismatch when it loses focus; confirm checks the match again.
		confirmPwd.setOnFocusChangeListener(this);
	}

	/**
	 * Named in the InjectView annotations of cancel and confirm, so both taps land here.
	 */
	public void click(View v) {
		if (v.getId() == R.id.cancel) {
			ActivityTack.getInstanse().popActivity(ResetPasswordActivity.this);
		} else if (v.getId() == R.id.confirm) {
			// Resets only if the fields match now and the new password is not blank after
			// trimming. Otherwise the mismatch toast is shown.
			isMatch = newPwd.getText().toString().equals(confirmPwd.getText().toString());
			if (isMatch && newPwd.getText().toString().trim().length() > 0) {
				resetPwd();
			} else {
				dialog.showToastLong(ResetPasswordActivity.this,
						getString(R.string.pwd_not_match));
			}
		}

	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (!hasFocus) {
			// 此处为失去焦点时的处理内容
			String newStr = newPwd.getText().toString();
			String cfmStr = confirmPwd.getText().toString();
			if (newStr.equals(cfmStr)) {
				isMatch = true;
			} else {
				isMatch = false;
				dialog.showToastLong(ResetPasswordActivity.this,
						getString(R.string.pwd_not_match));
			}

		}
	}

	/**
	 * Both passwords are sent untrimmed, while the blank check in click trims.
	 */
	private void resetPwd() {
		dhNet.clean();
		dhNet.setUrl(RCApplication.mServerUrl
				+ "/m/accountInfo/resetpassword");
		dhNet.addParam("oldpwd", oldPwd.getText());
		dhNet.addParam("newpwd", newPwd.getText());
		dhNet.execuseInDialog(task);
	}

	/**
	 * On failure, shows the server's msg when it has one, else the modify_fail text; the screen
	 * stays open either way.
	 */
	private NetTask task = new NetTask(ResetPasswordActivity.this) {

		@Override
		public void doInUI(Response response, Integer transfer) {
			if (response.isSuccess()) {
				ResetPasswordActivity.this.dialog.showToastLong(ResetPasswordActivity.this,
						getString(R.string.modify_success));
			} else {
				String msg = getString(R.string.modify_fail);
				if(response.msg!=null){
					msg=response.msg;
				}
				ResetPasswordActivity.this.dialog.showToastLong(ResetPasswordActivity.this,msg);
			}
		}
	};
}
