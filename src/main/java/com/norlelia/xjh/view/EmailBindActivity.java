/*
 * Binds an email address to the account. The field is prefilled with the stored login email. On
 * bind, the input must match the format check and differ from the stored email before it is posted
 * to /m/accountInfo/emailBind. The server's message is shown either way, and the success dialog
 * closes the screen when confirmed.
 */
package com.norlelia.xjh.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norlelia.xjh.R;
import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.common.RCPerference;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

/**
 * 邮箱绑定界面
 */
public class EmailBindActivity extends BaseActivity {

	@InjectView(id = R.id.bind, click = "onClick")
	private TextView bind;
	@InjectView(id = R.id.input_email)
	private TextView inputEmail;
	private String email;

	@Inject
	private RCPerference rcPerference;

	@InjectView(id = R.id.back, click = "onClick")
	private Button back;
	@Inject
	private IDialog dialog;

	private DhNet dhNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_bind);
		// Preferences must be loaded before client.loginEmail is read.
		rcPerference.load();
		String emailStr = rcPerference.client.loginEmail;
		if (!TextUtils.isEmpty(emailStr)) {
			inputEmail.setText(rcPerference.client.loginEmail);
		} else {
			inputEmail.setText("");
		}
		dhNet = new DhNet();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back:
			ActivityTack.getInstanse().popActivity(EmailBindActivity.this);
			break;
		// 点击绑定
		case R.id.bind:
			// checkEmail tests the untrimmed text, so leading or trailing spaces fail here before
			// the trimmed comparison below.
			if (!checkEmail()) {
				dialog.showToastShort(EmailBindActivity.this,
						getString(R.string.input_right_email));
				return;
			}
			
			// Rejects resubmitting the already stored address, compared after trimming.
			if (inputEmail.getText().toString().trim().equals(rcPerference.client.loginEmail)) {
				dialog.showToastShort(EmailBindActivity.this,
						getString(R.string.current_email_not_change));
				return;
			}
			bindEmail();
			break;

		default:
			break;
		}

	}

	/**
	 * 效验邮箱格式
	 * 
	 * @return 格式是否正确
	 */
	public boolean checkEmail() {
		// Returns false on any exception as well as on a mismatch.
		String email = inputEmail.getText().toString();
		boolean isAccess = false;
		try {
			// The domain is one or more alphanumeric labels, each allowing one inner hyphen run,
			// followed by a top-level part of at least two letters; for example,
			// "user.name@mail-box.com" matches.
			String check = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			isAccess = matcher.matches();
		} catch (Exception e) {

		}
		return isAccess;
	}

	private NetTask task = new NetTask(this) {
		@Override
		public void doInUI(Response response, Integer transfer) {
			// Both outcomes show the server's message: a non-cancelable dialog whose OK closes the
			// screen on success, a short toast on failure.
			if (response.isSuccess()) {
				new AlertDialog.Builder(EmailBindActivity.this)
						.setCancelable(false)
						.setTitle(EmailBindActivity.this.getString(R.string.info_title))
						.setMessage(response.getMsg())
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										ActivityTack.getInstanse().popActivity(
												EmailBindActivity.this);
									}
								}).show();
			} else {
				EmailBindActivity.this.dialog.showToastShort(EmailBindActivity.this,
						response.getMsg());
			}
		}
	};

	/**
	 * 提交邮箱绑定
	 */
	private void bindEmail() {
		// Stores the trimmed address, which is the exact value sent.
		email = inputEmail.getText().toString().trim();
		dhNet.clean();
		dhNet.setUrl(RCApplication.mServerUrl + "/m/accountInfo/emailBind");
		dhNet.addParam("email", email);
		dhNet.doPostInDialog(task);
	}

}
