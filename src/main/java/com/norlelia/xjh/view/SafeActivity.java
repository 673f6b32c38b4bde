/*
 * Shows the bound phone and email of the signed-in account on the account-safety screen, and
 * routes taps to the password, phone-binding and email-binding screens. onCreate loads the shared
 * RCPerference and fills the two labels through initData. onResume calls initData again, so text
 * changed elsewhere shows when the user returns. Clicks on the injected fields reach onClick
 * through the annotation's click attribute, and each icon shares its action with its background
 * view.
 */
package com.norlelia.xjh.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlelia.xjh.R;
import com.norlelia.xjh.common.RCPerference;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public class SafeActivity extends BaseActivity {

	/**
	 * Labels for the stored login phone and email, both written only by initData.
	 */
	@InjectView(id = R.id.bindPhone)
	private TextView bindPhone;
	@InjectView(id = R.id.bindEmail)
	private TextView bindEmail;
	/**
	 * Each editable row registers both its icon and its background view with onClick, so tapping
	 * either one gives the same result.
	 */
	@InjectView(click = "onClick", id = R.id.phone_bind)
	private ImageView phoneModify;
	@InjectView(click = "onClick", id = R.id.phone_bind_bg)
	private View phoneBg;
	@InjectView(click = "onClick", id = R.id.email_bind)
	private ImageView emailModify;
	@InjectView(click = "onClick", id = R.id.email_bind_bg)
	private View emailBg;
	@InjectView(click = "onClick", id = R.id.pwd_modify)
	private ImageView pwdModify;
	@InjectView(click = "onClick", id = R.id.pwd_modify_bg)
	private View pwdBg;

	@InjectView(click = "onClick", id = R.id.weibo_bind)
	private ImageView weiboBind;
	@InjectView(click = "onClick", id = R.id.weibo_bind_bg)
	private View weiboBg;
	@InjectView(click = "onClick", id = R.id.qq_bind)
	private ImageView qqBind;
	@InjectView(click = "onClick", id = R.id.qq_bind_bg)
	private View qqBg;
	@InjectView(click = "onClick", id = R.id.wechat_bind)
	private ImageView wechatBind;
	@InjectView(click = "onClick", id = R.id.wechat_bind_bg)
	private View wechatBg;

	@InjectView(click = "onClick", id = R.id.back)
	private TextView back;

	/**
	 * Shared preferences object taken from the IoC container; its client fields supply the phone
	 * and email text.
	 */
	private RCPerference rcPerference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accunt_safe);
		rcPerference = IocContainer
				.getShare().get(RCPerference.class);
		// load() must run before initData reads rcPerference.client.
		rcPerference.load();
		initData();
	}

	private void initData() {
		String phoneStr = rcPerference.client.loginPhone;
		String emailStr = rcPerference.client.loginEmail;
		// A null or empty phone sets the label to an empty string, so text from an earlier call
		// does not stay on screen.
		if (!TextUtils.isEmpty(phoneStr))
			bindPhone.setText(phoneStr);
		else
			bindPhone.setText("");
		if (!TextUtils.isEmpty(emailStr))
			bindEmail.setText(emailStr);
		else
			bindEmail.setText("");
	}

	/**
	 * Dispatches by view id. Icon and background ids share a case, so both start the same screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityTack.getInstanse().popActivity(this);
			break;
		case R.id.pwd_modify_bg:
		case R.id.pwd_modify:
			Intent rtPwd = new Intent(SafeActivity.this,
					ResetPasswordActivity.class);
			startActivity(rtPwd);
			break;
		case R.id.phone_bind_bg:
		case R.id.phone_bind:
			// Phone binding opens through the object's own show call with a null second argument,
			// not through an Intent.
			PhoneBindActivity phoneBindActivity = new PhoneBindActivity();
			phoneBindActivity.show(this, null);
			break;
		case R.id.email_bind_bg:
		case R.id.email_bind:
			Intent bindEmail = new Intent(SafeActivity.this,
					EmailBindActivity.class);
			startActivity(bindEmail);
			break;
		}
	}

	/**
	 * Refills the labels from the in-memory rcPerference.client without calling load() again, so
	 * only changes written to that same shared object appear.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

}
