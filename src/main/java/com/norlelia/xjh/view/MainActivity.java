/*
 * Runs the splash screen: after a three-second delay it checks connectivity, showing a
 * non-cancelable dialog that exits the app when offline, and runs the update check when online.
 * toLogin then routes the user: on first start to the intro pager, otherwise to an automatic
 * history login with the saved rememberMe token when it is recent enough, or else to
 * LoginActivity.
 */
package com.norlelia.xjh.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.norlelia.xjh.R;
import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.common.RCPerference;
import com.norlelia.xjh.upgrade.UpdateManager;
import com.norlelia.xjh.util.ValueUtil;

import java.util.Date;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.HttpManager;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.NetworkUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

/**
 * 
 * 系统闪屏页
 *
 */
public class MainActivity extends BaseActivity{

	/**
	 * Delay in milliseconds before the network and version checks run.
	 */
	private final  int  SPLASH_DISPLAY_LENGTH = 3000;
	
	private Handler handler;
	
	private DhNet dhNet;
	
	@Inject
	RCPerference  rcPerference;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        
		// 加载preference
		rcPerference.load();
		
		this.dhNet = new DhNet();

        handler  =  new  Handler();

      // 启动闪屏页

      handler.postDelayed( new  Runnable(){

          public   void  run() {
	      // 网络连接状态检查
     		netCheck();
     		// network ok ,execuse version checks
     		if (NetworkUtils.isNetworkAvailable()) {
     			versionCheck();
     		}
          }

     }, SPLASH_DISPLAY_LENGTH);
      
    }
	
	/**
	 * 网络连接状态检查
	 */
	private void netCheck() {
		// 判断是否联线
		if (!NetworkUtils.isNetworkAvailable())	{
			// 显示对话框
			new AlertDialog.Builder(this)
				.setTitle(R.string.net_info).setCancelable(false)
				.setMessage(R.string.net_disable).setPositiveButton(R.string.app_upgrade_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// 关闭应用
						ActivityTack.getInstanse().exit(MainActivity.this);
					}
				}).create().show();
		}
	}
	
	/**
	 * 升级检查
	 */
	private void versionCheck() {
		// 获得升级管理实例
		UpdateManager upgradeMgr = UpdateManager.getUpdateManager();
		// 检查APP更新
		upgradeMgr.checkAppUpdate(this, false);
	}
	
	/**
	 * Every branch starts exactly one activity and finishes the splash screen, except an error
	 * that is not netError, which neither moves on nor finishes.
	 */
	public void  toLogin() {
		final Intent it = new Intent();
		// first start use , will tovtpager , back to login
		if (rcPerference.firstStart.equals("true")){
			rcPerference.firstStart = "false";
			rcPerference.commit();
			it.setClass(this, RCViewPagerActivity.class);
			startActivity(it);
			finish();
		}else{
			//如果存在导航账户，并且该账户上次登录日期小于30日且自动登录凭证不为空
			if(rcPerference.client != null && !TextUtils.isEmpty(rcPerference.token) && ValueUtil.pastDays(new Date(), rcPerference.client.getLoginDate()) < 30){
				CookieStore cs = HttpManager.getCookieStore(); 
				//设置自动登录凭证
				String[] tokens = rcPerference.token.split(";", -1);
				BasicClientCookie cookie = new BasicClientCookie("rememberMe", tokens[0]);
		        cookie.setDomain(tokens[1]);
		        cookie.setPath(tokens[2]);
		        cs.addCookie(cookie);
		        
		        dhNet.clean();
		        dhNet.setUrl(RCApplication.mServerUrl + "/m/qrcode/login");
				// No account or password is sent; the server identifies the user by the rememberMe
				// cookie added above.
				dhNet.addParam("isHistory", "true");
				dhNet.execuse(new NetTask(this) {
					
					@Override
				    public void onErray(Response response) {
						super.onErray(response);
				        // Only a netError response shows its message and falls back to the login
				        // screen.
				        if (response.code != null && response.msg != null && "netError".equals(response.getCode())) {
				        	IDialog dialoger = IocContainer.getShare().get(IDialog.class);
					        dialoger.showToastShort(MainActivity.this, response.msg);
					        
					        // The 2000 ms delay keeps the toast on screen before the login screen
					        // opens.
					        handler.postDelayed( new  Runnable(){
				                public   void  run() {
				                	it.setClass(MainActivity.this, LoginActivity.class);
									startActivity(it);
									finish();
				                }
				           }, 2000);       
				        }
				    }
					
					@Override
					public void doInUI(Response response, Integer transfer) {
						JSONObject jsonObject = response.jSONFromData();
						// A successful login opens HomeActivity with the returned data as "info";
						// any other reply opens the login screen.
						if (response.isSuccess() && jsonObject != null) {
							// update and goto homeactivity
							it.putExtra("info", jsonObject.toString());
							it.setClass(MainActivity.this, HomeActivity.class);
						}else{
							// anyways , to login  
							it.setClass(MainActivity.this, LoginActivity.class);
						}
						// set intent and start
						startActivity(it);
						finish();
					}
					
				});
			}else{
				//否则跳转至登录页
				it.setClass(this, LoginActivity.class);
				startActivity(it);
				finish();
			}
		}
     }
}
