/*
 * Drives the login screen: it asks for storage and phone-state permissions, then builds the form,
 * restores the saved account and password from LoginHandle's last user and may start an update
 * check. The login and trial buttons both run startSecurityIdentify, and its success callback
 * calls doLogin, which builds a LoginIdentifyContext and passes it to the inherited login. The
 * overrides loginHander and loginSuccess send the request with a DES-encrypted password and route
 * a logged-in user onward. The hidden login_user_name_gone field carries the real account while
 * the visible field may show a masked one. lockPatternRequired is written by the security result
 * and read in loginSuccess.
 */
package com.syrotro.gris.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPluginPlatformInterface;
import cn.jpush.android.api.JPushInterface;

import com.syrotro.android.tools.exception.ExceptionUtils;
import com.syrotro.android.tools.helpers.ActivityStack;
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DeviceInfoUtils;
import com.syrotro.android.tools.helpers.DesUtils;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.module.LoginUser;
import com.syrotro.android.tools.module.NetType;
import com.syrotro.android.tools.module.ServerConfigInfo;
import com.syrotro.android.tools.security.SecurityContext;
import com.syrotro.android.tools.security.SecurityHelper;
import com.syrotro.android.tools.security.bing.ServerConfigInfoCtl;
import com.syrotro.android.tools.security.bing.SettingInfo;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.android.tools.security.login.LoginIdentifyContext;
import com.syrotro.android.tools.security.login.LoginUI;
import com.syrotro.android.tools.security.login.SecurityIdentify;
import com.syrotro.android.tools.security.login.SecuritySettingInfo;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.Constants;
import com.syrotro.gris.R;
import com.syrotro.gris.download.PermissionHelper;
import com.syrotro.gris.http.RequestParamsFactory;
import com.syrotro.gris.module.BillDetailIntent;
import com.syrotro.gris.module.BillListRequest;
import com.syrotro.gris.service.LogoutVpnService;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.util.AppSession;
import com.syrotro.gris.util.BillCache;
import com.syrotro.gris.util.PushSequence;
import com.syrotro.gris.util.UpdateChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * 系统登录界面
 */
public class LoginActivity extends LoginUI implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Gets the activity's onStart and onStop calls forwarded to it.
	 */
	private JPluginPlatformInterface jPlugin;
	private PrefsHelper prefs;


	private LinearLayout input_user_name_linearLayout;
	/**
	 * login_user_name is what the user sees and may be masked; login_user_name_gone mirrors it
	 * through the text watcher and is the field read by the login button, doLogin and the
	 * forgot-password path.
	 */
	private EditText login_user_name, login_user_name_gone;
	private LinearLayout input_passwd_linearLayout;
	private EditText login_password;
	private ImageView login_password_ico;
	private Button login_btn, test_login_btn;
	private Button login_menu_bt;
	private LinearLayout login_scan_ercode_bt;
	private LinearLayout network_setting_layout;
	/**
	 * Views currently marked selected; updateFocusHighlight clears these before marking the next
	 * group.
	 */
	private List<View> selectedViews;

	private AppContext appContext;
	private CheckBox saveAccountCB, savePasswordCB;
	private Button deleteUserNameBtn;
	private TextView loginNetTypeTV, loginForgetPasswordTV;
	private SettingInfo settingInfo;
	private SecuritySettingInfo securitySettingInfo;
	// 记录用户名、用户编号
	private String userName, userCode;

	/**
	 * Preference key; when its value is true, initViews shows and wires the back button.
	 */
	private final String ttGdtKey = "is_tt_gdt";

	// 日志操作对象
	private Logger logger = Logger.getLogger("LoginActivity");
    /**
     * Set to true for security result code 33 and false for 34 and 35; other codes keep the
     * previous value, and loginSuccess reads it to choose between the lock-pattern screen and the
     * main screen.
     */
    private boolean lockPatternRequired = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// FLAG_SECURE blocks screenshots and blank the window in the recent-apps preview.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		// onStart and onResume use these, and they run before the permission answer arrives
		jPlugin = new JPluginPlatformInterface(this);
		appContext = (AppContext) getApplication();
		loginNetTypeTV = (TextView) findViewById(R.id.login_net_type);
		loginForgetPasswordTV = (TextView) findViewById(R.id.txt_forget_pwd);

        // initViews runs whether or not the permissions are granted; only logger setup depends on
        // the grant, so the form's listeners are not wired until this callback fires.
        PermissionHelper.requestPermissions(this, granted -> {
            if (granted) {
                // 初始化文件储存目录
                AppContext.getInstance().initLogger();
            }
            initViews();
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE
        );


	}

	/**
	 * Order matters: loadSettings must fill settingInfo before initCheckBoxes reads it, and
	 * initCheckBoxes must set the boxes before fillSavedAccount checks them.
	 */
	private void initViews() {
        prefs = PrefsHelper.getInstance();

		// 退出客户端
		appContext.logout();

		// 加载数据，填充页面
		this.loadSettings();

		String versionNumber = "V" + "3.3.3.3";
		TextView versionTextView = (TextView) this
				.findViewById(R.id.text_show_version);
		versionTextView.setText(versionNumber);

		selectedViews = new ArrayList<View>();

		input_user_name_linearLayout = (LinearLayout) this
				.findViewById(R.id.login_user_name_linear_layout);
		login_user_name = (EditText) this.findViewById(R.id.login_user_name);
		login_user_name_gone = (EditText) this.findViewById(R.id.login_user_name_gone);

		input_passwd_linearLayout = (LinearLayout) this
				.findViewById(R.id.login_password_linear_layout);
		login_password = (EditText) this.findViewById(R.id.login_password);
		login_password_ico = (ImageView) this
				.findViewById(R.id.login_password_ico);
		login_btn = (Button) this.findViewById(R.id.login_btn);
		test_login_btn = (Button) this.findViewById(R.id.test_login_btn);
		login_menu_bt = (Button) this.findViewById(R.id.login_menu_bt);
		login_scan_ercode_bt = (LinearLayout) this
				.findViewById(R.id.login_scan_ercode_bt);
		network_setting_layout = (LinearLayout) this.findViewById(R.id.network_setting_layout);
		deleteUserNameBtn = (Button) findViewById(R.id.login_delete_user_name_btn);
		loginForgetPasswordTV.setOnClickListener(this);
		// backButton stays null unless this preference is true, so the btn_login_back click case
		// can only fire when it is set.
		boolean isTtGds = prefs.getBoolean(ttGdtKey, false);
		if (isTtGds) {
			backButton = (ImageView) findViewById(R.id.btn_login_back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(this);
		}
		login_btn.setOnClickListener(this);
		test_login_btn.setOnClickListener(this);
		login_menu_bt.setOnClickListener(this);
		login_scan_ercode_bt.setOnClickListener(this);
		network_setting_layout.setOnClickListener(this);
		deleteUserNameBtn.setOnClickListener(this);

		login_user_name.setOnFocusChangeListener(this);
		login_password.setOnFocusChangeListener(this);

		login_user_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is visible only while the field has text.
				if (s.length() > 0) {
					deleteUserNameBtn.setVisibility(View.VISIBLE);
				} else {
					deleteUserNameBtn.setVisibility(View.GONE);
				}
				// Any edit, including typing over a masked name, overwrites the hidden field with
				// the visible text.
				login_user_name_gone.setText(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		this.initCheckBoxes();

		this.fillSavedAccount();

		// 用于软件更新
		if (!"sampleCo".equalsIgnoreCase("samplecosl")
				|| !"sampleCo".equalsIgnoreCase("samplecohf")
				&& !"sampleCo".equalsIgnoreCase("samplecohh")) {
			// The update check runs unless the isStartUpdateSoftWare preference is false; it
			// defaults to true.
			if (PrefsHelper.getInstance().getBoolean(
					"isStartUpdateSoftWare", true))
				UpdateChecker.getInstance(this, false).check();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.jPlugin.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.jPlugin.onStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so the label picks up a change made in ServerConfigListActivity or
		// ServerSetActivity; it shows the net name for a choose-type entry and the net value
		// otherwise.
		ServerConfigInfo serverConfigInfo = ServerConfigInfoCtl.getSelectionServerConfigInfo(this);
		if (serverConfigInfo != null) {
			NetType netType = serverConfigInfo.getSelectNetType();
			if (netType != null) {
				if (netType.isChooseType()) {
					loginNetTypeTV.setText(netType.getNetName());
				} else {
					loginNetTypeTV.setText(netType.getNetValue());
				}
			}
		}
		String url = appContext.getCurrentSettingInfo().getHttpUrl();
		// The forgot-password link is shown only when the current HTTP URL contains this fragment.
		if (url.indexOf("sampleco.example") != -1) {
			loginForgetPasswordTV.setVisibility(View.VISIBLE);
		} else {
			loginForgetPasswordTV.setVisibility(View.GONE);
		}
	}

	private void loadSettings() {
		settingInfo = appContext.getCurrentSettingInfo();
		securitySettingInfo = SecurityHelper.getSecuritySettingInfo();
	}

	/**
	 * 初始化check boxes
	 */
	private void initCheckBoxes() {
		this.saveAccountCB = (CheckBox) this.findViewById(R.id.login_save_account);
		this.savePasswordCB = (CheckBox) this.findViewById(R.id.login_save_password);

		// These two listeners keep the rule that a password is never saved without the account:
		// unchecking save-account unchecks save-password, and checking save-password checks
		// save-account.
		this.saveAccountCB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (!isChecked) {
							savePasswordCB.setChecked(isChecked);
						}
					}
				});
		this.savePasswordCB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							saveAccountCB.setChecked(isChecked);
						}
					}
				});

		// Password is set first, then account; a stored state of password true and account false
		// ends with both unchecked, because setting password checks account, then setting account
		// to false clears password.
		this.savePasswordCB.setChecked(this.settingInfo.isSavePassword());
		this.saveAccountCB.setChecked(this.settingInfo.isSaveAccount());
	}

	/**
	 * 是否保存账号和密码，从缓存中获取曾经输入过的内容，并填充输入竖
	 */
	private void fillSavedAccount() {
		// Masks every character except the first and last, e.g. "abcdef" becomes "a****f"; names
		// of one or two characters show unchanged.
		if (this.saveAccountCB.isChecked() && LoginHandle.getUser() != null) {
			char[] oldAccount = LoginHandle.getUser().getLoginUserName().toCharArray();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < oldAccount.length; i++) {
				if (i == 0 || i == oldAccount.length - 1) {
					sb.append(oldAccount[i]);
				} else {
					sb.append("*");
				}
			}
			login_user_name.setText(sb.toString());
			// Must follow the visible setText, because the text watcher has just copied the masked
			// text into the hidden field.
			login_user_name_gone.setText(LoginHandle.getUser().getLoginUserName());
		}

		if (this.savePasswordCB.isChecked() && LoginHandle.getUser() != null) {
			login_password.setText(LoginHandle.getUser().getPassword());
		}
	}

	private ImageView backButton;
	@Override
		public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_btn: {

				// Cleared here because doLogin later reads trial mode to choose between test and
				// per-user settings.
				appContext.setTrialMode(false);
				String account = login_user_name_gone.getText().toString();
				// An empty hidden account stops here with a toast and no security check.
				if (!account.equals("")) {
						// 获取设置信息
						settingInfo = appContext.getSettingInfoByUser(account);
					try {
						// 开始登陆
						startSecurityIdentify(settingInfo);
					} catch (Exception e) {
						logger.warning("登陆认证出错" + e.toString());
					}
				} else {
					DialogUtils.showToast(LoginActivity.this,getResources().getString(R.string.fill_account_tip));
				}

				break;
			}
			case R.id.test_login_btn: {

				// Trial login needs no account; it builds test settings and fills in server info
				// before the security check.
				appContext.setTrialMode(true);
				// 获取设置信息
				settingInfo = appContext.createTestSettingInfo();
				appContext.fillServerInfo(settingInfo);
				try {
					// 开始登陆
					startSecurityIdentify(settingInfo);
				} catch (Exception e) {
					logger.warning("登陆认证出错" + e.toString());
				}
				break;
			}
			case R.id.login_menu_bt: {
				Intent serverConfigListActivity = new Intent(this,
						ServerConfigListActivity.class);
				startActivity(serverConfigListActivity);
				break;
			}
			case R.id.login_scan_ercode_bt: {
				this.bingDevice();
				break;
			}
			// Same exit as onBackPressed: starts LogoutVpnService, then closes the app's
			// activities.
			case R.id.btn_login_back: {
				startService(new Intent(this, LogoutVpnService.class));
				ActivityStack.getInstance().exitApp((Context) LoginActivity.this);
			}
			break;
			case R.id.network_setting_layout: {
				Intent serverConfigEditActivity = new Intent(this, ServerSetActivity.class);
				startActivity(serverConfigEditActivity);
				break;
			}

			case R.id.login_delete_user_name_btn: {//清空用户名
				login_user_name.setText("");
				break;
			}

			// The change-password screen is loaded by class name; if it is absent, the stack trace
			// is printed and nothing opens.
			case R.id.txt_forget_pwd: {
				Intent intent = null;
				try {
					Class ygchangepwdClass = getClassLoader().loadClass("com.syrotro.gris.uiextend.activity.ActivityYgchangepwd");
					intent = new Intent(LoginActivity.this, ygchangepwdClass);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					break;
				}
				if (!TextUtils.isEmpty(login_user_name_gone.getText())) {
					// A '*' in the account means it is still the masked saved name, so the saved
					// user's real login name is passed instead.
					if (login_user_name_gone.getText().toString().indexOf("*") != -1) {
						intent.putExtra("account", LoginHandle.getUser().getLoginUserName());
					} else {
						intent.putExtra("account", login_user_name_gone.getText().toString());
					}
				}
				// Request 200 comes back to onActivityResult, which puts the returned account into
				// the visible field.
				startActivityForResult(intent, 200);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onFocusChange(View view, boolean isFocus) {
		switch (view.getId()) {
			case R.id.login_password: {
				List<View> focusView = new ArrayList<View>();
				focusView.add(this.input_passwd_linearLayout);
				focusView.add(login_password_ico);
				updateFocusHighlight(focusView);
			}
			break;
			case R.id.login_user_name: {
				List<View> focusView = new ArrayList<View>();
				focusView.add(this.input_user_name_linearLayout);
				updateFocusHighlight(focusView);
			}
			break;
			default: {

			}
			break;
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the same server list as login_menu_bt and consumes the event.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				Intent serverConfigListActivity = new Intent(this,
						ServerConfigListActivity.class);
				startActivity(serverConfigListActivity);
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Deselects the previous group, selects the new one and keeps the new list for the next call.
	 */
	private void updateFocusHighlight(List<View> views) {
		if (this.selectedViews.size() > 0) {
			for (View view : this.selectedViews) {
				view.setSelected(false);
			}
		}

		for (View view : views) {
			view.setSelected(true);
		}
		this.selectedViews = views;
	}

    /**
     * 执行登录
     */
    private void doLogin() {
        try {
            String userName = login_user_name_gone.getText().toString();
            String passWord = login_password.getText().toString();
            if (appContext.isTrialMode() && TextUtils.isEmpty(userName)) {
                userName = getResources().getString(R.string.test_user_name);
                passWord = getResources().getString(R.string.test_user_password);
            }
            // 创建登陆认证上下文环境
            LoginIdentifyContext context = new LoginIdentifyContext();
            context.setDeviceId(DeviceInfoUtils.getDeviceId());
            context.setUserName(userName);
            context.setPassword(passWord);
            // Trial mode gets a fresh test setting here; otherwise settings are looked up by the
            // hidden account.
            if (appContext.isTrialMode()) {
                context.setSettingInfo(appContext.createTestSettingInfo());
            } else {
                context.setSettingInfo(appContext.getSettingInfoByUser(login_user_name_gone.getText().toString()));
            }
            // Keeps the previous user's name and code before the new login replaces them.
            if (LoginHandle.getUser() != null) {
                this.userName = LoginHandle.getUser().getYhmc();
                userCode = LoginHandle.getUser().getUserCode();
            }
            // 开始登陆认证
            login(context);
        } catch (Exception e) {
            ExceptionUtils.getStackTraceString(e);
            DialogUtils.showToast(LoginActivity.this,getResources().getString(R.string.login_falure));
        }
    }

	@Override
	protected void loginSuccess(LoginUser loginUser) {
        if (!TextUtils.isEmpty(loginUser.getIsneedchgpwd()) && loginUser.getIsneedchgpwd().equalsIgnoreCase("1")) {
            Intent ActivityChangePwd = new Intent(this, ActivityChangePwd.class);
            ActivityChangePwd.putExtra("oldPwd", loginUser.getPassword());
            startActivityForResult(ActivityChangePwd, 100);
        } else {
			// Saves the checkbox choices and user name into the per-user setting, which
			// initCheckBoxes reads on the next visit.
			settingInfo = appContext
					.getSettingInfoByUser(loginUser.getLoginUserName());
			settingInfo.setSaveAccount(saveAccountCB.isChecked());
			settingInfo.setSavePassword(savePasswordCB.isChecked());
			settingInfo.setUserName(loginUser.getUserName());
			appContext.saveSettingInfo(settingInfo);

            if ("sampleco".equals("sampleCo".toLowerCase())) {
				// The push alias is the user code, an underscore and the lower-cased user name,
				// e.g. code "1001" and name "Admin" give "1001_admin"; each call uses and advances
				// PushSequence.sequence.
				if (PrefsHelper.getInstance().getBoolean(
						"isReceiveMsgPush", true).booleanValue()) {
					String alias = loginUser.getUserCode() + "_" + loginUser.getUserName().toLowerCase();
					JPushInterface.setAlias(this, PushSequence.sequence++, alias);
				}
			}
            if (lockPatternRequired) {
                Intent activityIntent = new Intent(this, LockPatternActivity.class);
                activityIntent.putExtra("operatePattern", 1);
                this.startActivity(activityIntent);
            } else {
                // Resets the session start time before entering the app.
                AppSession.startTime = 0L;
                BillListRequest billListRequest = new BillListRequest();
                billListRequest.setUserName(loginUser.getYhmc());
                appContext.putParam(ContextHolder
                        .getString2(R.string.BILL_LIST_REQUEST), billListRequest);
                // If a bill detail saved under curBroadcastBIll belongs to the user now logged in,
                // that bill opens directly instead of the main screen.
                BillDetailIntent detailIntent = PrefsHelper.getInstance().getObject("curBroadcastBIll", BillDetailIntent.class);
                if (detailIntent != null
                        && detailIntent.getUserCode().equals(LoginHandle.getUser().getUserCode())) {
                    BillDetailActivity.startBillDetailReturningHome(this, detailIntent);
                } else {
                    this.startActivity(new Intent(this, MainFunctionActivity.class));
                }
            }
            super.overridePendingTransition(R.anim.right_to_in, R.anim.in_to_left);
        }
	}

	@Override
	protected void loginHander(LoginIdentifyContext context) {
		try {
			BillCache.isRefreshMain = true;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userName", context.getUserName());

			String password = context.getPassword();
			if (password.equals("")) {
				params.put("password", password);
			} else {
				params.put("password", DesUtils.encrypt(context.getPassword(), Constants.DES_KEY));
			}
			params.put("deviceId", context.getDeviceId());
			android.os.Handler loginHandle = LoginHandle.getLoginHandler(context, this);
			appContext.login(this, loginHandle, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void bingDeviceed(SettingInfo bindSettingInfo) {
		this.login_user_name.setText(bindSettingInfo.getUserName());
		appContext.setServerConfig(ServerConfigInfoCtl.getSelectionServerConfigInfo(this));
	}

	/**
	 * 开始安全认证
	 */
	private void startSecurityIdentify(SettingInfo userSettingInfo) {
		SecurityContext context = new SecurityContext();
		context.setContext(this);
		context.setSecurityUrl(ContextHolder.getString2(R.string.security_url));
		context.setSettingInfo(userSettingInfo);
		context.setHttpContext(RequestParamsFactory.create());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("deviceId", DeviceInfoUtils.getDeviceId());
		context.setSecurityParams(params);
		SecurityIdentify securityIdentify = new SecurityIdentify(context, appContext.getMovieService());
		securityIdentify.setOnSecurityIdentifyListener(new SecurityIdentify.OnSecurityIdentifyListener() {
			@Override
			public void onIdentifySeccess(SecurityIdentify.IdentifyResult result) {
				switch (result.getCode()) {
					// Codes 34 and 35 clear the flag and fall through to the default doLogin; any
					// other code calls doLogin with the flag unchanged.
					case 33:
						lockPatternRequired = true;
						doLogin();
						break;
					case 34:
						lockPatternRequired = false;
					case 35:
						lockPatternRequired = false;
					default:
						doLogin();
						break;
				}
			}

			@Override
			public void onIdentifyFailure(SecurityIdentify.IdentifyResult result) {
				switch (result.getCode()) {
					// Only failure code 17 shows a dialog with the server's message; other
					// failures end silently.
					case 17:
						DialogUtils.showDialog(LoginActivity.this,getResources().getString(R.string.safe_identify_falure),
								result.getMessage(), null);
						break;
					default:
						break;
				}
			}
		});
		securityIdentify.identify();
	}

	@Override
	public void onBackPressed() {
		// Back does not just close this screen: it starts LogoutVpnService and closes the app's
		// activities.
		startService(new Intent(this, LogoutVpnService.class));
		ActivityStack.getInstance().exitApp((Context) LoginActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 does not reach super.onActivityResult; request 200 and others do.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				String newPwd = data.getStringExtra("newPwd");
				login_password.setText(newPwd);
			}
		} else if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				String account = data.getStringExtra("account");
				login_user_name.setText(account);
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}


	}
	/**
	 * 启动Login时，需要传入相应的Intent Flag
	 */
	public static void start(Context context, List<Integer> intentFlags) {
		Intent intent = new Intent(context, LoginActivity.class);
		if (intentFlags != null && intentFlags.size() > 0) {
			for (int i : intentFlags) {
				intent.addFlags(i);
			}
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(intent);
	}

	/**
	 * Opens the login screen only if all permissions are granted; a denial opens nothing, and
	 * NEW_TASK is not added.
	 */
	public static void startWithFlags(Activity activity, List<Integer> intentFlags) {
		PermissionHelper.requestPermissions(activity, granted -> {
			if (granted) {
				AppContext.getInstance().initLogger();
				Intent intent = new Intent(activity, LoginActivity.class);
				if (intentFlags != null && intentFlags.size() > 0) {
					for (int i : intentFlags) {
						intent.addFlags(i);
					}
				}
				activity.startActivity(intent);
			}
		}, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE
		);
	}

	/**
	 * Same as startWithFlags without extra flags.
	 */
	public static void startFresh(Activity activity) {
		PermissionHelper.requestPermissions(activity, granted -> {
			if (granted) {
				AppContext.getInstance().initLogger();
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivity(intent);
			}
		}, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE
		);
	}

}
