/*
 * Lets the user bind or change the account's phone number through SMS verification. A get-code tap
 * checks the number against the SMSSDK zone rule and asks the server whether the number is free.
 * Only then does it request the SMS code, and that request's completion starts a 60-second
 * countdown on the button. A bind tap submits the typed code to SMSSDK, and the submit event leads
 * to afterSubmit. On success afterSubmit posts the verified number to the server, and the server's
 * success saves it in RCPerference and closes the screen. Both server requests share one DhNet
 * that is cleared before each use, and an SMS receiver fills the code field.
 */
package com.norlelia.xjh.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.norlelia.xjh.common.RCPerference;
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
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

public class PhoneBindActivity extends FakeActivity implements View.OnClickListener{
    /**
     * Number of countdown ticks; countDown runs one tick every 1000 ms, so the get-code button
     * stays locked for about 60 seconds.
     */
    private static final int RETRY_INTERVAL = 60;
    private RCPerference rcPerference;
    private Button back;
    private EditTextWithDel phoneNum;
    private EditTextWithDel code;
    private Button getCode;

    /**
     * Seconds left on the countdown; each tick decrements it before updating the label, and it
     * goes back to RETRY_INTERVAL when it reaches zero.
     */
    private int time = RETRY_INTERVAL;

    private TextView bind;
    private DhNet dhNet;
    private EventHandler handler;
    /**
     * Maps a zone code to its phone regex, filled by onCountryListGot; it stays null until a list
     * with at least one usable entry has arrived.
     */
    private HashMap<String, String> countryRules;
    /**
     * Progress dialog shown while a code is verified; kept so a later tap or afterSubmit can
     * dismiss it.
     */
    private Dialog pd;
    private SMSReceiver smsReceiver;

    /**
     * Set by bindPhone before the request so the success dialog saves the number that passed
     * verification.
     */
    private String phone;//绑定的手机号
    /**
     * Handles the bind reply; only a successful response does anything, showing a non-cancelable
     * dialog whose confirm button saves the number and closes the screen.
     */
    private NetTask task = new NetTask(activity) {
        @Override
        public void doInUI(Response response, Integer transfer) {
            if (response.isSuccess()) {
                new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle(getContext().getString(R.getStringRes(activity, "info_title")))
                        .setMessage(getContext().getString(R.getStringRes(activity, "phone_bind_success")))
                        .setPositiveButton(getContext().getString(R.getStringRes(activity, "confirm")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The stored login phone changes only after the user confirms, and
                                // commit persists it; initView reads it next time to prefill the
                                // field.
                                rcPerference.client.loginPhone = phone;
                                rcPerference.commit();
                                ActivityTack.getInstanse().popActivity(activity);
                            }
                        }).show();
            }
        }
    };

    /**
     * Handles the availability check; the reply must be exactly the string "true" for the SMS code
     * to be requested, and anything else, null included, shows the already-in-use toast.
     */
    private NetTask netTask = new NetTask(activity) {
        @Override
        public void doInUI(Response response, Integer transfer) {
            if ("true".equals(response.result)) {
                SMSSDK.getVerificationCode("86", phoneNum.getText().toString().trim(), null);
            } else {
                Toast.makeText(activity, R.getStringRes(activity, "phone_already_in_use"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate() {
        // View, preference, SMS handler and network setup all depend on the layout resource being
        // found; the SMS receiver below is registered either way.
        int layoutId = R.getLayoutRes(activity, "phone_bind");
        if (layoutId > 0) {
            activity.setContentView(layoutId);
            // Registering with ActivityTack lets popActivity close this screen later, from the
            // back button or after a successful bind.
            ActivityTack.getInstanse().addActivity(activity);
            rcPerference = IocContainer.getShare().get(RCPerference.class);
            rcPerference.load();
            initView(activity);
            // SMSSDK reports its async results here: the country list fills countryRules, a submit
            // event with any result goes to afterSubmit, and a completed code request starts the
            // countdown.
            handler = new EventHandler() {
                public void afterEvent(int event, int result, Object data) {
                    if (result == SMSSDK.RESULT_COMPLETE && event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                        onCountryListGot((ArrayList<HashMap<String,Object>>) data);
                    }
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        afterSubmit(result, data);
                    } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE && result == SMSSDK.RESULT_COMPLETE) {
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
                        code.setText(verifyCode);
                    }
                });
            }
        });
        activity.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    /**
     * Looks up and wires the views; a stored login phone is prefilled and switches the bind label
     * to the modify text.
     */
    private void initView(Activity activity) {
        String phoneStr = rcPerference.client.loginPhone;

        back = (Button) activity.findViewById(com.norlelia.xjh.R.id.back);
        back.setOnClickListener(this);

        phoneNum = (EditTextWithDel) activity.findViewById(com.norlelia.xjh.R.id.phone_num);
        code = (EditTextWithDel) activity.findViewById(com.norlelia.xjh.R.id.input_code);
        getCode = (Button) activity.findViewById(com.norlelia.xjh.R.id.get_bind_code);
        getCode.setOnClickListener(this);

        bind = (TextView) activity.findViewById(com.norlelia.xjh.R.id.bind);
        bind.setOnClickListener(this);
        if (!(TextUtils.isEmpty(phoneStr))) {//有绑定电话
            phoneNum.setText(phoneStr);
            bind.setText(getContext().getString(R.getStringRes(activity, "modify")));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.norlelia.xjh.R.id.back:
                ActivityTack.getInstanse().popActivity(activity);
                break;
            case com.norlelia.xjh.R.id.get_bind_code://获取验证码
                // Asking for a code for the number already stored is refused with a toast, so no
                // SMS or server call happens.
                if ((phoneNum.getText().toString().trim()).equals(rcPerference.client.loginPhone)) {
                    //未更改手机号
                    Toast.makeText(getContext(), R.getStringRes(activity, "current_phone_not_change"), Toast.LENGTH_SHORT).show();
                } else {
                    // The zone is fixed to "86" for the rule lookup and the SMS request; only a
                    // number that passes the rule reaches the server check, and an empty field
                    // stops here with the write-phone toast.
                    if (checkPhoneNum(phoneNum.getText().toString().trim(), "86")) {
                        checkPhone(phoneNum.getText().toString().trim());
                    }
                }
                break;
            case com.norlelia.xjh.R.id.bind:
                String verify = code.getText().toString().trim();
                if (!TextUtils.isEmpty(verify)) {
                    // Any dialog from an earlier tap is dismissed before a new one is created, so
                    // repeated taps don't stack progress dialogs.
                    if (pd != null) {
                        pd.dismiss();
                    }
                    pd = IocContainer.getShare().get(IDialog.class).showProgressDialog(activity, getContext().getString(R.getStringRes(activity, "verifying")));
                    if (pd != null) {
                        pd.show();
                    }
                    // The outcome comes back asynchronously as EVENT_SUBMIT_VERIFICATION_CODE, and
                    // afterSubmit then dismisses this dialog.
                    SMSSDK.submitVerificationCode("86", phoneNum.getText().toString().trim(), verify);
                } else {
                    int resId = R.getStringRes(activity, "smssdk_write_identify_code");
                    if (resId > 0) {
                        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Posted to the UI thread because it dismisses a dialog and shows toasts. On success data is a
     * map whose "phone" entry is the verified number; otherwise data is a Throwable whose trace is
     * printed before the wrong-code toast.
     */
    private void afterSubmit(final int result, final Object data) {
        runOnUIThread(new Runnable() {
            public void run() {
                if(pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (result == SMSSDK.RESULT_COMPLETE) {//验证码校验成功
                    HashMap<String, Object> phoneMap = (HashMap<String, Object>) data;
                    String phone = (String) phoneMap.get("phone");
                    bindPhone(phone);
                } else {
                    ((Throwable) data).printStackTrace();
                    int resId = R.getStringRes(activity, "smssdk_virificaition_code_wrong");
                    if (resId > 0) {
                        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * 绑定手机
     */
    private void bindPhone(String phone) {
        this.phone = phone;
        // dhNet is shared with checkPhone, so the old URL and params are cleared before this
        // request is built.
        dhNet.clean();
        dhNet.setUrl(RCApplication.mServerUrl + "/m/accountInfo/phoneBind");
        dhNet.addParam("phone", phone);
        dhNet.execuse(task);
    }

    /**
     * 检查电话号码是否可用
     */
    private void checkPhone(String phone) {
        // Clearing first drops anything left on the shared DhNet by bindPhone; the reply goes to
        // netTask.
        dhNet.clean();
        dhNet.setUrl(RCApplication.mServerUrl + "/m/accountInfo/checkPhone");
        dhNet.addParam("phone", phone);
        dhNet.execuse(netTask);
    }

    /**
     * 设置倒计时时间
     */
    private void countDown() {
        // The first tick fires 1000 ms after the code request completes, and each tick reschedules
        // itself until time reaches zero. For example, time 60 becomes 59 on the first tick and
        // the disabled button shows the receive text with 59. After the sixtieth tick time is 0,
        // the button is re-enabled with the get-code text, and time resets to 60.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                time--;
                if (time == 0) {
                    int resId = R.getStringRes(activity, "get_check_code");    //重新发送
                    if (resId > 0) {
                        String unReceive = getContext().getString(resId, time);
                        getCode.setText(Html.fromHtml(unReceive));
                    }
                    getCode.setEnabled(true);    //设置为重新获取验证码
                    time = RETRY_INTERVAL;
                } else {
                    int resId = R.getStringRes(activity, "smssdk_receive_msg");
                    if (resId > 0) {
                        String unReceive = getContext().getString(resId, time);
                        getCode.setText(Html.fromHtml(unReceive));
                    }
                    getCode.setEnabled(false);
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
