/*
 * Runs the login screen: it restores the last account and avatar from RCPerference, lists the
 * saved Client rows from the local DhDB in the username drop-down, and signs in by posting to the
 * server's login URL. Sign-in sends either the typed account and password, or a history login that
 * sends the saved rememberMe cookie when a saved client was picked and left unedited. On success
 * the Client row and preferences are updated and HomeActivity starts. The same screen also hosts a
 * forgot-password popup menu and a double-press-to-exit back handler. onCreate must assign
 * SCREEN_WIDTH before initMenu, which uses it as the popup width.
 */
package com.norlelia.xjh.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.AutoCompleteTextView.OnDismissListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlelia.xjh.R;
import com.norlelia.xjh.adapter.AutoCompleteAdapter;
import com.norlelia.xjh.barcode.core.CaptureActivity;
import com.norlelia.xjh.common.RCApplication;
import com.norlelia.xjh.common.RCPerference;
import com.norlelia.xjh.db.Client;
import com.norlelia.xjh.util.ValueUtil;

import java.util.Date;
import java.util.List;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.HttpManager;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.ViewUtil;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener to fill the fields from a picked saved client, and
 * OnDismissListener to reset the drop-down arrow.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class LoginActivity extends BaseActivity implements
		OnItemClickListener, OnDismissListener {

	// inject the views
	@InjectView(id = R.id.password_edit)
	private EditText pwdET;

	/**
	 * The click string names the handler method, so renaming toClickMethod means changing every
	 * click attribute in this class.
	 */
	@InjectView(id = R.id.username_edit, click = "toClickMethod")
	private AutoCompleteTextView usernameET;

	@InjectView(id = R.id.username_list, click = "toClickMethod")
	private ImageButton ib;

	@InjectView(id = R.id.login_background, click = "toClickMethod")
	private LinearLayout background;

	@InjectView(id = R.id.login_div, click = "toClickMethod")
	private RelativeLayout backgroundDiv;

	@InjectView(id = R.id.signin_button, click = "toClickMethod")
	private Button loginBtn;

	@InjectView(id = R.id.client_pic)
	private ImageView clientPic;

	@InjectView(id = R.id.scan_login, click = "toClickMethod")
	private TextView scanLogin;

	@InjectView(id = R.id.demo_login, click = "toClickMethod")
	private TextView demoLogin;

	// forget password button
	@InjectView(id = R.id.forget_pwd, click = "toClickMethod")
	private TextView forgetBtn;

	// baseadapter
	private AutoCompleteAdapter beanAdapter;

	/**
	 * Holds the saved Client rows: read for the drop-down, saved or updated after a password
	 * login, and deleted from the drop-down's delete buttons.
	 */
	@Inject
	DhDB db;

	// the screen width
	private int SCREEN_WIDTH;
	
	/**
	 * One request object is reused for every attempt; login cleans it first so earlier parameters
	 * are not sent again.
	 */
	private DhNet dhNet = new DhNet();
	
	/**
	 * Set only when no Client row matched the returned clientId; saveUser then inserts rather than
	 * updates.
	 */
	private Boolean isNew = false;
	
	@Inject
	IDialog dialog;
	
	private PopupWindow menuPop;
	
	private LinearLayout menu;
	
	@Inject
	RCPerference  rcPerference;
	
	/**
	 * The client last picked from the drop-down, carrying the random password shown in the
	 * password field; sign-in compares against it.
	 */
	private Client clientHolder = null;
	
	/**
	 * True when the last sign-in was sent as a history login.
	 */
	private boolean historyToken = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		// Preferences must be loaded before account and clientPic are read below.
		rcPerference.load();
		
		ViewUtil.bindView(clientPic, rcPerference.clientPic, "round");

		// 如果当前账号非demo,将当前的账号设置到userNameET上
		if (!TextUtils.equals(rcPerference.account, "demo")) {
			usernameET.setText(rcPerference.account);
		}

		// 获取屏幕宽度
		SCREEN_WIDTH = this.getResources().getDisplayMetrics().widthPixels;
		
		initView();
		
		initMenu();
	}

	/**
	 * 初始化菜单
	 */
	private void initMenu() {
		// Popup menu entries take their text from the login_menus array in order: phone, email,
		// service.
		menu = (LinearLayout) getLayoutInflater().inflate(R.layout.login_pop_menu, null);
		String[] names = getResources().getStringArray(R.array.login_menus);

		// 给菜单绑定点击事件
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				appMenuOnClick(v.getId());
				hideAppMenu();
			}
		};

		TextView ph_menu = (TextView)menu.findViewById(R.id.menu_use_phone);
		ph_menu.setText(names[0]);
		ph_menu.setOnClickListener(listener);

		TextView email_menu = (TextView)menu.findViewById(R.id.menu_use_email);
		email_menu.setText(names[1]);
		email_menu.setOnClickListener(listener);
		// Email and service entries stay disabled with faded text, so only the phone entry
		// responds.
		email_menu.setEnabled(false);
		email_menu.setTextColor(0x77000000);

		TextView service_menu = (TextView)menu.findViewById(R.id.menu_call_service);
		service_menu.setText(names[2]);
		service_menu.setOnClickListener(listener);
		service_menu.setEnabled(false);
		service_menu.setTextColor(0x77000000);

		// 定义
		menuPop = new PopupWindow(menu, SCREEN_WIDTH, LayoutParams.WRAP_CONTENT);
		menuPop.setOutsideTouchable(true);
		// A background drawable together with outside-touchable and focusable lets an outside
		// touch or the back key dismiss the popup.
		menuPop.setBackgroundDrawable(new BitmapDrawable());
		menuPop.setFocusable(true);
	}
	
	/**
	 * 菜单按钮点击事件
	 * @param which int view id
	 */
	private void appMenuOnClick(int which) {
		Intent intent = new Intent();
		switch (which) {
		// 手机取回密码
		case R.id.menu_use_phone:
			new PhoneGetPwdActivity().show(this, null);
			break;
		// 邮箱取回密码
		case R.id.menu_use_email:
			Toast.makeText(this, "Show email", Toast.LENGTH_LONG).show();
			break;
		// 关于服务商
		case R.id.menu_call_service:
			Toast.makeText(this, "Show call", Toast.LENGTH_LONG).show();
			break;

		default:
			break;
		}
	}

	// 开启菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onMenuOpened below returns false, so this item never opens a menu.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	
	// 如果menu 开启，则隐藏菜单
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return false;
	}

	/**
	 * 隐藏菜单
	 */
	private void hideAppMenu() {
		menuPop.dismiss();
	}
	
	/**
	 * 显示菜单
	 */
	private void showAppMenu() {
		menuPop.showAtLocation(background, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * onclick event
	 */
	public void toClickMethod(View v) {
		switch (v.getId()) {
		case R.id.username_list:
			// Filters only when there is text, so the list matches what was typed.
			if (usernameET.getText().length() > 0) {
				beanAdapter.getFilter().filter(usernameET.getText());
			}
			usernameET.showDropDown();
			// The arrow points up while the list is open; onDismiss sets it back down.
			ib.setImageResource(R.drawable.up_arrow);
			break;
		// 扫码登录
		case R.id.scan_login:
			Intent it = new Intent();
			it.putExtra("hasLogin", false);
			it.setClass(this, CaptureActivity.class);
			startActivity(it);
			break;
		case R.id.forget_pwd:
	        // 显示菜单		
			showAppMenu();
			break;
		case R.id.signin_button:
			// A history login happens only if a client was picked and both fields still equal its
			// login name and generated password; editing either field sends a normal password
			// login.
			historyToken = clientHolder != null && pwdET.getText().toString().equals(clientHolder.pwd) && usernameET.getText().toString().equals(clientHolder.loginName);
			login(historyToken,usernameET.getText().toString(),pwdET.getText().toString());
			break;
		case R.id.demo_login:
			// Demo sign-in always uses the fixed test account with a password login.
			login(false,"test","test");
			break;
		}
	}

	/**
	 * Posts the login request in a progress dialog, then handles success or failure in the NetTask
	 * callbacks on the UI thread.
	 */
	private void login(final boolean isHistory,String username,String pwd) {
		dhNet.clean();
		dhNet.setUrl(RCApplication.mServerUrl + "/m/qrcode/login");
		dhNet.addParam("account", username);
		dhNet.addParam("password", pwd);
		//如果是历史登录
		if(isHistory){
			dhNet.addParam("isHistory", "true");
			// Clearing first means the request carries only the rememberMe cookie set below.
			CookieStore cs = HttpManager.getCookieStore(); 
			cs.clear();
			// The saved token has the form "value;domain;path", as written in doInUI below; its
			// empty parts are kept (";;" when that login got no rememberMe cookie). The cookie
			// store is cleared first so only this rememberMe cookie goes with the request.
			String[] tokens = clientHolder.token.split(";", -1);
			BasicClientCookie cookie = new BasicClientCookie("rememberMe", tokens[0]);  
	        cookie.setDomain(tokens[1]);  
	        cookie.setPath(tokens[2]);
	        cs.addCookie(cookie);
		}
		
		dhNet.setDialogerMsg(this.getResources().getString(R.string.logining));
		dhNet.doPostInDialog(new NetTask(LoginActivity.this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				// Success needs both the success flag and a data object; anything else shows the
				// account error toast.
				if (response.isSuccess() && response.jSONFromData() != null) {
					List<Cookie> cookies= HttpManager.getCookieStore().getCookies();
					String token = "";
					String domain = "";
					String path = "";
					// If several cookies are named rememberMe the last one wins; with none, all
					// three parts stay empty.
					for(Cookie c : cookies){
						if(c.getName().equals("rememberMe")){
							token = c.getValue();
							domain = c.getDomain();
							path = c.getPath();
						}
					}
					JSONObject jo = response.jSONFromData();
					// Finds any existing row for the returned clientId so it can be updated in
					// place.
					Client client = db.queryFrist(Client.class, ":id = ?", JSONUtil.getLong(jo,"clientId"));
					if(client == null){
						isNew = true;
						client = new Client();
					}
					client.setId(JSONUtil.getLong(jo,"clientId"));
					// The server returns a relative picture path, which is prefixed with the
					// resource base URL.
					client.setClientPic(RCApplication.mServerResourceUrl + JSONUtil.getString(jo,"clientPic"));
					client.setLoginName(JSONUtil.getString(jo,"account"));
					client.setName(JSONUtil.getString(jo,"name"));
					client.setLoginEmail(JSONUtil.getString(jo,"bindEmail"));
					client.setLoginPhone(JSONUtil.getString(jo,"bindPhone"));
					client.setToken(token + ";" + domain + ";" + path);
					
					// A history login neither saves the row nor updates loginDate, so
					// MainActivity's 30-day auto-login window counts from the last password login.
					if(!isHistory){
						client.setLoginDate(new Date());
						saveUser(client);
					}
					// Committing the account, client and token lets the next app start auto-login
					// from the splash screen.
					rcPerference.setAccount(JSONUtil.getString(jo,"account"));
					rcPerference.client = client;
					rcPerference.clientPic = client.getClientPic();
					rcPerference.username = usernameET.getText().toString();
					rcPerference.token = client.getToken();
					rcPerference.commit();

					// 登录成功，跳转至HomeActivity
					Intent intent = new Intent();
					intent.putExtra("info", jo.toString());
					intent.setClass(LoginActivity.this, HomeActivity.class);
					startActivity(intent);
					
					// Finishing removes the login screen so back from home does not return here.
					finish();
				}else{
					IDialog dialoger = IocContainer.getShare().get(IDialog.class);
			        dialoger.showToastLong(LoginActivity.this,
			        		getResources().getString(R.string.accountError));
				}
			}
			
			@Override
		    public void onErray(Response response) {
				super.onErray(response);
		        // A message is shown only when the response has both a code and a message.
		        if (response.code != null && response.msg != null) {
		        	IDialog dialoger = IocContainer.getShare().get(IDialog.class);
			        dialoger.showToastShort(LoginActivity.this, response.msg);
		        }
		    }
		});
	}

	private void initView() {

		// 删除user view 上的监听
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 将其于db数据对应删除
				toDeleteClient(Integer.valueOf(view.getTag().toString()));
			}
		};


		// 初始化基础适配器
		beanAdapter = new AutoCompleteAdapter(this, R.layout.username_item) {

			@Override
			public void bindView(View itemV, int position, Client client) {
				// 下拉结构并且选中账号后,改变其图标和文本信息

				// 头像
				ViewUtil.bindView(itemV.findViewById(R.id.item_pic),
						client.getClientPic(), "min_round");
				// 账户
				ViewUtil.bindView(itemV.findViewById(R.id.tv_account_item),
						client.getLoginName());

				// 设置删除 user view 上的删除事件
				View delV = itemV.findViewById(R.id.ib_username_item_delete);				
				// The position is stored as a string and parsed back with Integer.valueOf in the
				// listener.
				delV.setTag("" + position);
				delV.setOnClickListener(listener);
			}
		};

		// 载入user list
		initData();
		usernameET.setAdapter(beanAdapter);
		usernameET.setOnItemClickListener(this);
		usernameET.setOnDismissListener(this);
		// 设置下拉时
		this.usernameET.setDropDownBackgroundResource(R.drawable.drop_down_bg);

		// 隐藏扫码登录
		scanLogin.setVisibility(View.GONE);

	}

	/**
	 * 载入用户条目列表
	 */
	public void initData() {
		// Appends every stored Client row to the adapter.
		List<Client> list =  db.queryAll(Client.class);
		beanAdapter.addAll(list);
		beanAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Uses isNew from the matching login response: insert for a new client, update otherwise.
	 */
	private void saveUser(Client client){
		if(isNew){
			db.save(client);
		}else{
			db.update(client);
		}
	}

	/**
	 * 删除user view 上的监听事件
	 * 
	 * @param index
	 *            delete index
	 */
	public void toDeleteClient(int index) {
		
		// Removes the row both from the database and from the adapter at the same index, keeping
		// the two in step.
		Client client = beanAdapter.getTItem(index);
		db.delete(client);
		beanAdapter.remove(index);
		beanAdapter.notifyDataSetChanged();
		
	}

	/**
	 * 当从下拉item点击时，改变username and password value
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Client client = (Client) beanAdapter.getItem(position);
		
		ViewUtil.bindView(clientPic, client.getClientPic(), "round");
		
		usernameET.setText(client.getLoginName());
		// A fresh random value fills the password field and is remembered in clientHolder; if the
		// user leaves it unchanged, sign-in uses the saved token instead.
		client.pwd = ValueUtil.randomPwd();
		clientHolder = client;
		pwdET.setText(client.pwd);
	}

	/**
	 * Time of the last back press that showed the exit toast; zero means none yet.
	 */
	private long exitTime = 0;

	@Override
	public void onBackPressed() {
		// 判断用户连续点击的间隔差，如果大于2000毫秒，则提示应用退出的提示信息
		if (System.currentTimeMillis() - exitTime > 2000L) {
			dialog.showToastShort(this, getString(R.string.doubleClickLeave));
			exitTime = System.currentTimeMillis();
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	/**
	 * 当用户账户view dismiss时，变更图标
	 */
	@Override
	public void onDismiss() {
		// Restores the down arrow set when the list was opened.
		this.ib.setImageResource(R.drawable.down_arrow);
	}

}
