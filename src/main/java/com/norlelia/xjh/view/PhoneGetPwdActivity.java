/*
 * Lets a user prove ownership of a bound phone by SMS and move on to resetting the password. A
 * get-code tap checks the number against the SMSSDK zone rule, asks the server whether the number
 * is bound, and only then requests the SMS code; the request's completion starts a 60-second
 * countdown on the button. A confirm tap sends the number and the typed code to the server rather
 * than to SMSSDK, under a progress dialog. On success the returned token goes to ResetPwdActivity
 * and this screen finishes. Both requests share one DhNet that is cleared before each use, and an
 * SMS receiver fills the code field.
 */
package com.norlelia.xjh.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mob.tools.FakeActivity;
import com.mob.tools.utils.R;
import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.component.EditTextWithDel;
import com.norlelia.xjh.receiver.SMSReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONObject;

public class PhoneGetPwdActivity extends FakeActivity implements View.OnClickListener {
    /**
     * Number of countdown ticks; countDown runs one tick every 1000 ms, so the get-code button
     * stays locked for about 60 seconds.
     */
    private static final int RETRY_INTERVAL = 60;

    private Button backLogin;
    private EditTextWithDel phoneNumET;
    private EditTextWithDel codeInput;
    private Button getCodeBtn;
    private TextView confirm;

    private EventHandler handler;
    /**
     * Maps a zone code to its phone regex, filled by onCountryListGot; it stays null until a
     * usable country list has arrived.
     */
    private HashMap<String, String> countryRules;
    /**
     * Seconds left on the countdown; it goes back to RETRY_INTERVAL when it reaches zero.
     */
    private int time = RETRY_INTERVAL;
    /**
     * Progress dialog for the code check, created once in checkPhoneCode and reused afterwards.
     */
    private Dialog pd ;
    private DhNet dhNet;
    private SMSReceiver smsReceiver;
    /**
     * Handles the code-check reply; each overridden callback (cancel, error, error code, normal
     * reply) dismisses the progress dialog so it doesn't outlive the request.
     */
    private NetTask task = new NetTask(activity) {
        @Override
        public void onCancelled() {
            super.onCancelled();
            if (pd != null) {
                pd.dismiss();
            }
        }

        @Override
        public void onErray(Response response) {
            super.onErray(response);
            if (pd != null) {
                pd.dismiss();
            }
        }

        @Override
        public void OnCode(Response response) {
            super.OnCode(response);
            if (pd != null) {
                pd.dismiss();
            }
        }

        @Override
        public void doInUI(Response response, Integer transfer) {
            if (pd != null) {
                pd.dismiss();
            }

            // The reply data must parse as JSON; without it the server-error toast is shown
            // whatever the success flag says.
            JSONObject jsonObject = response.jSONFromData();
            if (jsonObject != null) {
                if (response.isSuccess()) {    //验证码验证成功
                    // The token from the reply is the only value passed to ResetPwdActivity, and
                    // this screen is finished once that screen is started.
                    String token = JSONUtil.getString(jsonObject, "token");
                    Intent it = new Intent(activity, ResetPwdActivity.class);
                    it.putExtra("token", token);
                    activity.startActivity(it);
                    PhoneGetPwdActivity.this.finish();
                }else {
                    // On failure the reply's status field is formatted into the wrong-code
                    // message, so the user sees the server's status number.
                    int status = JSONUtil.getInt(jsonObject, "status");
                    int resId = R.getStringRes(activity, "virification_code_wrong_with_status");
                    if (resId > 0) {
                        String errorMsg = getContext().getString(resId, status);
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                int resId = R.getStringRes(activity, "server_error");
                if (resId > 0) {
                    Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Handles the bind check; only the exact reply "true" leads to requesting the SMS code, and
     * any other reply, null included, shows the not-bound toast.
     */
    private NetTask netTask = new NetTask(activity) {
        @Override
        public void doInUI(Response response, Integer transfer) {
            if ("true".equals(response.result)) {
                SMSSDK.getVerificationCode("86", phoneNumET.getText().toString().trim(), null);
            } else {
                int resId = R.getStringRes(activity, "phone_not_bind");
                if (resId > 0) {
                    Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        // View, SMS handler and network setup all depend on the layout resource being found; the
        // SMS receiver below is registered either way.
        int layoutId = R.getLayoutRes(activity, "phone_get");
        if (layoutId > 0) {
            activity.setContentView(layoutId);
            ActivityTack.getInstanse().addActivity(activity);
            initView(activity);
            // Only two SMSSDK events matter here: the country list fills countryRules, and a
            // completed code request starts the countdown. The code itself is checked by the
            // server in checkPhoneCode.
            handler = new EventHandler() {
                public void afterEvent(int event, int result, Object data) {
                    if (result == SMSSDK.RESULT_COMPLETE && event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                        onCountryListGot((ArrayList<HashMap<String,Object>>) data);
                    }

                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE && result == SMSSDK.RESULT_COMPLETE) {
                        countDown();
                    }
                }
            };
            SMSSDK.registerEventHandler(handler);
            // Fetching the country list here is what later gives checkPhoneNum a real zone rule to
            // match.
            SMSSDK.getSupportedCountries();
            dhNet = new DhNet();
        }
        // When the receiver reads a verification code from an incoming SMS, the code is written
        // into the code field on the UI thread.
        smsReceiver = new SMSReceiver(new SMSSDK.VerifyCodeReadListener() {
            public void onReadVerifyCode(final String verifyCode) {
                runOnUIThread(new Runnable() {
                    public void run() {
                        codeInput.setText(verifyCode);
                    }
                });
            }
        });
        activity.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    private void initView(Activity activity) {
        backLogin = (Button)activity.findViewById(com.norlelia.xjh.R.id.back_login);
        backLogin.setOnClickListener(this);
        phoneNumET = (EditTextWithDel)activity.findViewById(com.norlelia.xjh.R.id.phone_get_phone_num);
        codeInput = (EditTextWithDel)activity.findViewById(com.norlelia.xjh.R.id.phone_get_input_code);
        getCodeBtn = (Button)activity.findViewById(com.norlelia.xjh.R.id.phone_get_code);
        getCodeBtn.setOnClickListener(this);
        confirm = (TextView)activity.findViewById(com.norlelia.xjh.R.id.phone_get_confirm);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.norlelia.xjh.R.id.back_login:
                ActivityTack.getInstanse().popActivity(activity);
                break;
            case com.norlelia.xjh.R.id.phone_get_confirm:
                String verify = codeInput.getText().toString().trim();
                // Confirm needs a non-empty code; otherwise a toast asks for it and no request is
                // sent.
                if (!TextUtils.isEmpty(verify)) {
                    checkPhoneCode();
                } else {
                    int resId = R.getStringRes(activity, "smssdk_write_identify_code");
                    if (resId > 0) {
                        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case com.norlelia.xjh.R.id.phone_get_code:
                // Zone "86" is used for the rule lookup; only a number that passes is sent to the
                // bind check, which then decides whether an SMS is requested.
                if (checkPhoneNum(phoneNumET.getText().toString().trim(), "86")) {
                    checkPhone(phoneNumET.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * 检查验证码是否有效
     */
    private void checkPhoneCode() {
        // Clearing the shared DhNet drops any phone param left by checkPhone before both params
        // are added.
        dhNet.clean();
        dhNet.setUrl(RCApplication.mServerUrl + "/m/checkPhoneCode");
        dhNet.addParam("phone", phoneNumET.getText().toString().trim());
        dhNet.addParam("code", codeInput.getText().toString().trim());
        // The dialog is created on first use and reused: an open one is dismissed and shown again,
        // so repeated taps leave a single dialog.
        if (pd != null) {
            pd.dismiss();
        }
        if (pd == null) {
            pd = IocContainer.getShare().get(IDialog.class).showProgressDialog(activity, getContext().getString(R.getStringRes(activity, "verifying")));
        }
        pd.show();
        dhNet.execuse(task);
    }

    /**
     * Returns false after a toast when the number is empty or fails the zone's regex; matches()
     * requires the whole number to fit the rule.
     */
    private boolean checkPhoneNum(String phone, String code) {
        // Dropping a leading plus makes "+86" and "86" look up the same key in countryRules.
        if (code.startsWith("+")) {
            code = code.substring(1);
        }
        if (TextUtils.isEmpty(phone)) {
            int resId = R.getStringRes(activity, "smssdk_write_mobile_phone");
            if (resId > 0) {
                Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        // without the zone's rule (the list has not come yet) any number passes here
        String rule = countryRules == null ? null : countryRules.get(code);
        Pattern p = Pattern.compile(rule == null ? ".+" : rule);
        Matcher m = p.matcher(phone);
        if (!m.matches()) {
            int resId = R.getStringRes(activity, "smssdk_write_right_mobile_phone");
            if (resId > 0) {
                Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        return true;
    }

    /**
     * 检查手机号是否已绑定
     */
    private void checkPhone(String phone) {
        // Clearing first drops any phone and code params left by checkPhoneCode; the reply goes to
        // netTask.
        dhNet.clean();
        dhNet.setUrl(RCApplication.mServerUrl + "/m/checkBindPhone");
        dhNet.addParam("phone", phone);
        dhNet.execuse(netTask);
    }

    /**
     * 设置倒计时
     */
    private void countDown() {
        // The first tick fires 1000 ms after the code request completes, and each tick reschedules
        // itself. For example, time 60 becomes 59 on the first tick and the disabled button shows
        // the receive text with 59. After the sixtieth tick time is 0, the button is re-enabled
        // with the get-code text, and time resets to 60.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                time--;
                if (time == 0) {
                    int resId = R.getStringRes(activity, "get_check_code");    //重新发送
                    if (resId > 0) {
                        String unReceive = getContext().getString(resId, time);
                        getCodeBtn.setText(Html.fromHtml(unReceive));
                    }
                    getCodeBtn.setEnabled(true);    //设置为重新获取验证码
                    time = RETRY_INTERVAL;
                } else {
                    int resId = R.getStringRes(activity, "smssdk_receive_msg");
                    if (resId > 0) {
                        String unReceive = getContext().getString(resId, time);
                        getCodeBtn.setText(Html.fromHtml(unReceive));
                    }
                    getCodeBtn.setEnabled(false);
                    runOnUIThread(this, 1000); //注册runnbale
                }
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onFinish() {
        // Undoes the event handler and receiver registrations made in onCreate so neither calls
        // back into the finished screen.
        SMSSDK.unregisterEventHandler(handler);
        activity.unregisterReceiver(smsReceiver);
        return super.onFinish();
    }

    /**
     * Keeps only entries that have both a zone and a rule. A repeated zone overwrites the earlier
     * rule, and the map is created lazily, so it stays null if no entry qualifies.
     */
    private void onCountryListGot(ArrayList<HashMap<String,Object>> countries) {
        // 解析国家列表
        for (HashMap<String,Object> country : countries) {
            String code = (String) country.get("zone");
            String rule = (String) country.get("rule");
            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(rule)) {
                continue;
            }

            if (countryRules == null) {
                countryRules = new HashMap<>();
            }
            countryRules.put(code, rule);
        }
    }
}
