/*
 * Settings screen that binds each layout row to a stored preference, a security setting or an
 * action, and sends every row click and switch toggle through two handlers that switch on ids.
 * onCreate reads the app context's preferences, finds and labels every row, attaches listeners,
 * then fills the switches and user details from the logged-in user and stored preferences. Each
 * step uses fields set by the one before, so this order must stay. The lookup helpers give a row's
 * title, value and switch the row's own id, which is how onClick and onCheckedChanged tell rows
 * apart.
 */
package com.syrotro.gris.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.syrotro.android.tools.helpers.DeviceInfoUtils;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.DialogUtils.ButtonListener;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.module.LoginUser;
import com.syrotro.android.tools.security.SecurityHelper;
import com.syrotro.android.tools.security.bing.SettingInfo;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.android.tools.security.login.SecuritySettingInfo;
import com.syrotro.android.tools.widget.HandyTextView;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.download.DownloadHelper;
import com.syrotro.gris.service.UrgeBillRemindService;
import com.syrotro.gris.util.PushSequence;
import com.syrotro.gris.util.UpdateChecker;
import com.syrotro.gris.util.UserSwitcher;
import com.syrotro.gris.widget.ScrollLinearLayout;
import com.syrotro.gris.widget.switchbtn.SwitchButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ScrollLinearLayout rootLayout;

	private Button backButton;

	private Button logoutButton;

	private ViewGroup setLockPatternItem;

	private TextView setLockPatternTitle;

	private ViewGroup changePwdItem;

	private TextView changePwdTitle;

	private ViewGroup clearCacheItem;

	private TextView clearCacheTitle;

	private TextView cacheSizeView;

	private ViewGroup checkUpdateItem;

	private TextView checkUpdateTitle;

	private ViewGroup checkUpdateOnStartItem;

	private TextView checkUpdateOnStartTitle;

	private SwitchButton checkUpdateOnStartSwitch;

	private ViewGroup bigFontItem;

	private TextView bigFontTitle;

	private SwitchButton bigFontSwitch;

	private ViewGroup debugModeItem;

	private TextView debugModeTitle;

	private SwitchButton debugModeSwitch;

	private ViewGroup msgPushItem;

	private TextView msgPushTitle;

	private SwitchButton msgPushSwitch;

	private ViewGroup aboutItem;

	private TextView aboutTitle;

	private ViewGroup suggestionItem;

	private TextView suggestionTitle;

	private ViewGroup guideItem;

	private TextView guideTitle;

	private ViewGroup lockPatternItem;

	private TextView lockPatternTitle;

	private SwitchButton lockPatternSwitch;

	private SettingInfo settingInfo;

	private ViewGroup urgeModeItem;

	private TextView urgeModeTitle;

	private ViewGroup urgeWorkTimeItem;

	private TextView workTimeTitle;

	private TextView workTimeSubtitle;

	private SwitchButton workTimeSwitch;

	private SwitchButton urgeRemindSwitch;

	private TextView userNameView;

	private TextView orgNameView;

	private TextView lastLoginView;

	private AppContext appContext;

	private PrefsHelper preferences;

	private String userDisplayName;

	private String userCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		this.appContext = this.getAppContext();
		// Preferences must be assigned before initViews, which reads the logout-visibility flag
		// from them.
		this.preferences = appContext.getPrefs();
		// initViews must run before bindListeners and loadSettings, since both use the view fields
		// it assigns.
		initViews();
		bindListeners();
		loadSettings();
		
		if ("vendorApp".equalsIgnoreCase("vendorappx") || "vendorApp".equalsIgnoreCase("vendorappy")) {
			clearCacheItem.setVisibility(View.GONE);
			checkUpdateItem.setVisibility(View.GONE);
			checkUpdateOnStartItem.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up each settings row, sets its title from resources and keeps its title, value or
	 * switch child in a field. It also hides rows according to stored flags, the security settings
	 * and the current user's account.
	 */
	private void initViews() {
		backButton = (Button) findViewById(R.id.setting_back);
		logoutButton = (Button) findViewById(R.id.setting_logout_btn);
		
		// The logout button stays visible unless the stored flag is explicitly false; a missing
		// key counts as true.
		if ( !preferences.getBoolean("sp_key_is_show_log_out", true)){
			logoutButton.setVisibility(View.GONE);
		}

		rootLayout = (ScrollLinearLayout) findViewById(R.id.setting_root);

		lockPatternItem = (ViewGroup) findViewById(R.id.setting_item_use_lock_pattern);
		lockPatternTitle = findTitleView(lockPatternItem);
		lockPatternTitle.setText(this.getResources().getString(
				R.string.use_safe_pic_login));
		lockPatternSwitch = findSwitch(lockPatternItem);
		
		// 未启用手势密码就不显示
		SecuritySettingInfo securitySettingInfo = SecurityHelper.getSecuritySettingInfo();
		// With no security settings the row stays visible; it is hidden only when settings exist
		// and have lock pattern turned off.
		if (securitySettingInfo != null && !securitySettingInfo.isLockPattern()) {
			lockPatternItem.setVisibility(View.GONE);
		}

		setLockPatternItem = (ViewGroup) findViewById(R.id.setting_item_set_lock_pattern);
		setLockPatternTitle = findTitleView(setLockPatternItem);
		setLockPatternTitle.setText(this.getResources().getString(
				R.string.modify_pattern_password));

		changePwdItem = (ViewGroup) findViewById(R.id.setting_item_change_pwd);
		changePwdTitle = findTitleView(changePwdItem);
		changePwdTitle.setText(this.getResources().getString(
				R.string.modify_password));

		clearCacheItem = (ViewGroup) findViewById(R.id.setting_item_clear_cache);
		clearCacheTitle = findTitleView(clearCacheItem);
		clearCacheTitle.setText(this.getResources()
				.getString(R.string.clear_cache));
		cacheSizeView = findValueView(clearCacheItem);
		// The size from DownloadHelper is shown with an MB suffix; the clear-cache click refreshes
		// this same text.
		cacheSizeView.setText(DownloadHelper.getCacheSize() + "MB");

		checkUpdateItem = (ViewGroup) findViewById(R.id.setting_item_check_update_now);
		checkUpdateTitle = findTitleView(checkUpdateItem);
		checkUpdateTitle.setText(this.getResources().getString(
				R.string.check_update));

		checkUpdateOnStartItem = (ViewGroup) findViewById(R.id.setting_item_check_upate_on_start);
		checkUpdateOnStartTitle = findTitleView(checkUpdateOnStartItem);
		checkUpdateOnStartTitle.setText(this.getResources().getString(
				R.string.check_update_when_start));
		checkUpdateOnStartSwitch = findSwitch(checkUpdateOnStartItem);

		bigFontItem = (ViewGroup) findViewById(R.id.setting_item_use_big_font);
		bigFontTitle = findTitleView(bigFontItem);
		bigFontTitle.setText(this.getResources().getString(R.string.use_big_font));
		bigFontSwitch = findSwitch(bigFontItem);

		debugModeItem = (ViewGroup) findViewById(R.id.setting_item_use_debug_mode);
		debugModeTitle = findTitleView(debugModeItem);
		debugModeTitle.setText(this.getResources().getString(R.string.debug_mode));
		debugModeSwitch = findSwitch(debugModeItem);

		urgeModeItem = (ViewGroup) findViewById(R.id.setting_item_use_urge_mode);
		urgeModeTitle = findTitleView(urgeModeItem);
		urgeModeTitle.setText(this.getResources().getString(R.string.urge_remind));
		urgeRemindSwitch = findSwitch(urgeModeItem);

		msgPushItem = (ViewGroup) findViewById(R.id.setting_item_msg_push);
		msgPushTitle = findTitleView(msgPushItem);
		msgPushTitle.setText(this.getResources().getString(R.string.msg_push));
		msgPushSwitch = findSwitch(msgPushItem);

		urgeWorkTimeItem = (ViewGroup) findViewById(R.id.setting_item_urge_mode_work_time);
		workTimeTitle = findTitleView(urgeWorkTimeItem);
		workTimeTitle.setText(this.getResources().getString(
				R.string.office_hour_remind));
		workTimeSubtitle = findSubtitleView(urgeWorkTimeItem);
		String weekdayText = this.getResources()
				.getString(R.string.monday_to_friday);
		// Gives text such as "(Monday to Friday 8:30-18:00)" with the localized weekday range; the
		// hours are fixed text and are not read from any setting.
		workTimeSubtitle.setText("(" + weekdayText + " 8:30-18:00)");
		workTimeSubtitle.setVisibility(View.VISIBLE);
		workTimeSwitch = findSwitch(urgeWorkTimeItem);

		aboutItem = (ViewGroup) findViewById(R.id.setting_item_about);
		aboutTitle = findTitleView(aboutItem);
		aboutTitle.setText(this.getResources().getString(R.string.about));

		suggestionItem = (ViewGroup) findViewById(R.id.setting_item_suggestion);
		suggestionTitle = findTitleView(suggestionItem);
		suggestionTitle.setText(this.getResources().getString(R.string.opinion));

		guideItem = (ViewGroup) findViewById(R.id.setting_item_guide);
		guideTitle = findTitleView(guideItem);
		guideTitle
				.setText(this.getResources().getString(R.string.guide_page));

		userNameView = (TextView) findViewById(R.id.setting_user_name);
		orgNameView = (TextView) findViewById(R.id.setting_org_name);
		lastLoginView = (TextView) findViewById(R.id.setting_last_login_time);
		
		if ("independence".equals("vendorApp".toLowerCase())) {
			logoutButton.setVisibility(View.GONE);
			msgPushItem.setVisibility(View.GONE);
		}

		// 仅在当前版本且账号需要修改密码时显示修改密码
		if (!"vendorapp".equalsIgnoreCase("vendorApp") || TextUtils.isEmpty(LoginHandle.getUser().getIsneedchgpwd())) {
			
			// The two literals above compare equal ignoring case, so the row is hidden exactly
			// when the user's need-change-password value is empty. The internal-account check
			// below can show it again, so it must stay after this one.
			changePwdItem.setVisibility(View.GONE); 
		} 
		
		//判断是内部账号才显示
		if (isInternalAccount(LoginHandle.getUser().getLoginUserName())) {
			// Internal accounts always get the change-password row, overriding the hiding above.
			changePwdItem.setVisibility(View.VISIBLE);
		}

	}
	
	private boolean isInternalAccount(String accountName) {
		int flag = 0;
		String[] internalAccount = {"@corp.example", "@branch.corp.example", "@group.example", "@partner.example"};
		for (String internal : internalAccount) {
			if (accountName.indexOf(internal) != -1) {
				flag ++;
			}
		}
		return flag > 0 ? true : false;
	}

	/**
	 * The activity is the single click and toggle listener. Rows report their own layout id to
	 * onClick, and switches report the row id that findSwitch gave them, which is what
	 * onCheckedChanged switches on.
	 */
	private void bindListeners() {
		backButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		orgNameView.setOnClickListener(this);

		rootLayout.setSwipeMode(1);
		// A swipe that reaches the exit edge is treated as a back press; a swipe that stops short
		// does nothing.
		rootLayout.setOnSrollExitListener(new ScrollLinearLayout.OnScrollExitListener() {

			@Override
			public void onScrollExit(boolean isReachExitEdge) {
				if (isReachExitEdge) {
					SettingActivity.this.onBackPressed();
				}
			}
		});

		aboutItem.setOnClickListener(this);
		suggestionItem.setOnClickListener(this);
		guideItem.setOnClickListener(this);

		setLockPatternItem.setOnClickListener(this);
		changePwdItem.setOnClickListener(this);
		clearCacheItem.setOnClickListener(this);
		checkUpdateItem.setOnClickListener(this);

		lockPatternSwitch.setOnCheckedChangeListener(this);
		checkUpdateOnStartSwitch.setOnCheckedChangeListener(this);
		bigFontSwitch.setOnCheckedChangeListener(this);
		debugModeSwitch.setOnCheckedChangeListener(this);
		urgeRemindSwitch.setOnCheckedChangeListener(this);
		workTimeSwitch.setOnCheckedChangeListener(this);
		msgPushSwitch.setOnCheckedChangeListener(this);
	}

	/**
	 * Fills the header with the current user's names, company and last access date, and sets each
	 * switch from its stored preference. The defaults passed to getBoolean apply when a key was
	 * never saved: update-on-start and message push default to on, the others to off.
	 */
	private void loadSettings() {
		LoginUser currUser = LoginHandle.getUser();
		// The display name and user code are kept so the message-push switch can register push
		// again later.
		this.userDisplayName = currUser.getYhmc();
		this.userCode = currUser.getUserCode();
		userNameView.setText(currUser.getXsmc());
		orgNameView.setText(currUser.getCompanyName());
		lastLoginView.setText(currUser.getLastAccessDate());

		// 手势密码
		settingInfo = SecurityHelper.getCurrUserSettingInfo();
		// With no current-user setting info, the lock switch and the modify-pattern row keep their
		// layout state.
		if (settingInfo != null) {
			lockPatternSwitch.setChecked(settingInfo.isLockPattern());
			if (settingInfo.isLockPattern()) {
				setLockPatternItem.setVisibility(View.VISIBLE);
			} else {
				setLockPatternItem.setVisibility(View.GONE);
			}
		}

		checkUpdateOnStartSwitch.setChecked(preferences.getBoolean(
				"isStartUpdateSoftWare", true));

		bigFontSwitch.setChecked(preferences.getBoolean("isUserBigFontSize",
				false));

		debugModeSwitch.setChecked(preferences.getBoolean("isUserDebugMode",
				false));

		urgeRemindSwitch.setChecked(preferences.getBoolean(
				"isUseUrgeBillRemind", false));

		workTimeSwitch.setChecked(preferences.getBoolean(
				"isUseUrgeBillRemindForWorkTime", false));

		msgPushSwitch.setChecked(preferences.getBoolean("isReceiveMsgPush",
				true));

		// The work-time row follows the reminder switch here, and onCheckedChanged keeps it in
		// step on every toggle.
		if (this.urgeRemindSwitch.isChecked()) {
			urgeWorkTimeItem.setVisibility(View.VISIBLE);
		} else {
			urgeWorkTimeItem.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the row's title child and gives it the row's id, so views found through these
	 * helpers report the same id as their row.
	 */
	private TextView findTitleView(ViewGroup me) {
		TextView title = me
				.findViewById(R.id.setting_list_item_tilte);
		title.setId(me.getId());
		return title;
	}
	
	/**
	 * Unlike the other helpers, this one leaves the subtitle's own id unchanged.
	 */
	private TextView findSubtitleView(ViewGroup me) {
		TextView title = me
				.findViewById(R.id.setting_list_item_sub_tilte);
		return title;
	}

	private TextView findValueView(ViewGroup me) {
		TextView valueView = (TextView) me
				.findViewById(R.id.setting_list_item_value);
		valueView.setId(me.getId());
		return valueView;
	}

	/**
	 * The switch takes the row id, so onCheckedChanged can tell switches apart by the same ids
	 * that onClick uses for rows.
	 */
	private SwitchButton findSwitch(ViewGroup me) {
		SwitchButton sb = (SwitchButton) me
				.findViewById(R.id.setting_list_item_sb);
		sb.setId(me.getId());
		return sb;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back:
			onBackPressed();
			break;
		case R.id.setting_item_guide:
			// Both flags are stored before WelcomeActivity starts, and the screen opens with a
			// slide transition.
			PrefsHelper.getInstance().put("isShowGuidePage", true);
			PrefsHelper.getInstance().put("isGoToSetting", true);
			startActivity(new Intent(this,
					WelcomeActivity.class));
			overridePendingTransition(R.anim.right_to_in, R.anim.in_to_left);
			break;
		case R.id.setting_item_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.setting_org_name:
			// 切换登录单位，返回后显示新单位
			SelectLoginCompanyActivity.start(this, 1);
			break;
		case R.id.setting_item_change_pwd:
			// Internal accounts go to a change-password activity loaded by class name at runtime,
			// with the account name as an extra. If that class cannot be loaded, the stack trace
			// is printed and no screen opens.
			if (isInternalAccount(LoginHandle.getUser().getLoginUserName())) {
				try {
					Intent intent = new Intent(this,
							this.getClassLoader().loadClass("com.syrotro.gris.uiextend.activity.ActivityYgchangepwd")
							);
					intent.putExtra("account",LoginHandle.getUser().getLoginUserName());
					startActivity(intent);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				startActivity(new Intent(this, ActivityChangePwd.class));
			}
			break;
		case R.id.setting_item_suggestion:  
			// Kept final so the submit listener can read the suggestion text from it.
			final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.setting_suggestion_layout, null);
			AlertDialog.Builder suggestionB = new AlertDialog.Builder(this);
			suggestionB.setTitle(this.getResources().getString(R.string.opinion));
			// Not cancelable, so the dialog closes only through its two buttons.
			suggestionB.setCancelable(false);
			suggestionB.setView(layout);
			suggestionB.setPositiveButton(this.getResources()
					.getString(R.string.submit),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Reads the private mShowing field declared in the dialog's
								// superclass. The code sets it around each dismiss call: false to
								// keep the dialog on screen, true to let dismiss close it.
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								// This handler is passed to submitSuggestion. Message 2 closes the
								// dialog and message 3 leaves it open.
								Handler handler = new Handler() {  
									@Override
									public void handleMessage(Message msg) {
										try {
											if (msg.what == 2) {
												field.set(dialog, true);
												dialog.dismiss();
											} else if (msg.what == 3){
												field.set(dialog, false);
												dialog.dismiss();
											}
										} catch (Exception e) {
										}
									}
								};
								EditText content = (EditText) layout
										.findViewById(R.id.setting_suggestion_et);
								String contentStr = content.getText().toString();
								// Only an exactly empty string is rejected with a toast; text made
								// only of spaces is sent.
								if ("".equals(contentStr)) {
									DialogUtils.showToast(SettingActivity.this,
											SettingActivity.this.getResources()
													.getString(
															R.string.opinion)
													+ SettingActivity.this
															.getResources()
															.getString(
																	R.string.can_not_empty));
								} else {
									// Request parameters are the device name and OS version, a
									// fixed client version, the suggestion text and the current
									// user name.
									Map<String, Object> paramsMap = new HashMap<String, Object>();
									paramsMap.put("deviceType", "android:"
											+ DeviceInfoUtils.getDeviceName());
									paramsMap
											.put("deviceVserion", DeviceInfoUtils
													.getVersion());
									paramsMap.put("clientVserion",
											"3.3.3.3");
									paramsMap.put("content", contentStr);
									paramsMap.put("username", LoginHandle
											.getUser().getUserName());
									getAppContext().submitSuggestion(SettingActivity.this, handler, paramsMap);
								}
								// Runs on both paths, so after a submit or the empty-text toast
								// the dialog stays open until the handler or the close button
								// dismisses it.
								field.set(dialog, false);
								dialog.dismiss();
							} catch (Exception e) {
							}
						}
					});
			suggestionB.setNegativeButton(
					this.getResources().getString(R.string.close),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
							    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						        field.setAccessible(true);
						        // Setting the flag true before dismiss lets the close button close
						        // the dialog.
						        field.set(dialog, true);
						        dialog.dismiss();
							} catch (Exception e) {
							}
						}
					});
			suggestionB.show();
			break;
		case R.id.setting_logout_btn:
			DialogUtils
					.showConfirmDialog(
							this,
							null,
							this.getResources().getString(
									R.string.log_out_or_not),
							this.getResources().getString(R.string.ok),
							this.getResources().getString(R.string.cancel),
							new ButtonListener() {

								@Override
								public void onPositiveButtonClick(
										DialogInterface dialog, int which) {
									// The cache is cleared on logout only when this stored flag is
									// set; a missing key means false.
									boolean isClearCache = preferences
											.getBoolean("isExitClearCache",
													false);
									if (isClearCache) {
										DownloadHelper.clearCache();
									}
									if ("vendorapp".equals("vendorApp".toLowerCase())) {
										// The shared counter is bumped before each alias deletion,
										// so every deleteAlias call gets a new sequence value; the
										// message-push switch uses the same counter.
										PushSequence.sequence++;
										JPushInterface.deleteAlias(SettingActivity.this, PushSequence.sequence);
									}

									if ("vendorApp".equalsIgnoreCase("vendorappx")
											|| "vendorApp".equalsIgnoreCase("vendorappy")
											|| "vendorApp".equalsIgnoreCase("vendorapp")) {
										List<Integer> flags = new ArrayList<Integer>();
										flags.add(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										LoginActivity.start(SettingActivity.this, flags);
									} else {
										android.os.Process.killProcess(android.os.Process
												.myPid());
									}
								}

								@Override
								public void onNegativeButtonClick(
										DialogInterface dialog, int which) {
								}
							});
			break;
		case R.id.setting_item_clear_cache:
			// DownloadHelper's cache is cleared before the size is read again, so the refreshed
			// label shows the size after clearing; the app context's own cache is cleared
			// afterwards.
			DownloadHelper.clearCache();
			DialogUtils
					.showToast(
							this,
							this.getResources().getString(R.string.clear_up_cache));
			cacheSizeView.setText(DownloadHelper.getCacheSize() + "MB");
			this.getAppContext().clearCache();
			break;
		case R.id.setting_item_set_lock_pattern:
			showLockPatternDialog();
			break;
		case R.id.setting_item_check_update_now:
			UpdateChecker checker = UpdateChecker.getInstance(this, true);
			checker.check();
			break;
		default:
			break;
		}

	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.setting_item_use_lock_pattern:
			if (settingInfo != null) {
				settingInfo.setLockPattern(isChecked);
				SecurityHelper.saveSettingInfo(settingInfo);
				if (isChecked) {
					setLockPatternItem.setVisibility(View.VISIBLE);
				} else {
					setLockPatternItem.setVisibility(View.GONE);

				}
			}
			break;

		case R.id.setting_item_check_upate_on_start:
			preferences.put("isStartUpdateSoftWare", isChecked);
			break;

		case R.id.setting_item_use_big_font:
			preferences.put("isUserBigFontSize", isChecked);
			if (isChecked) {
				// fontScale is a static field, so the new value lasts for the whole process and
				// does not depend on this activity.
				HandyTextView.fontScale = 1.3f;
			} else {
				HandyTextView.fontScale = 1;
			}
			break;

		case R.id.setting_item_use_debug_mode:
			preferences.put("isUserDebugMode", isChecked);
			break;

		case R.id.setting_item_use_urge_mode:
			Intent billRemiderIntent = new Intent(this,
					UrgeBillRemindService.class);
			// The reminder service is started or stopped before the preference is saved.
			if (isChecked) {
				startService(billRemiderIntent);
			} else {
				stopService(billRemiderIntent);
			}

			preferences.put("isUseUrgeBillRemind", isChecked);

			if (isChecked) {
				urgeWorkTimeItem.setVisibility(View.VISIBLE);
			} else {
				urgeWorkTimeItem.setVisibility(View.GONE);
			}
			break;

		case R.id.setting_item_urge_mode_work_time:
			preferences.put("isUseUrgeBillRemindForWorkTime", isChecked);

			break;

		case R.id.setting_item_msg_push:
			if (!"independence".equals("vendorApp".toLowerCase())) {
				if (isChecked) {
					// Read before the put below overwrites it, so push is initialised again only
					// when it was previously off.
					boolean oldStatus = preferences.getBoolean("isReceiveMsgPush", true);
					if (!oldStatus) {
						UserSwitcher.initPush(this, this.userCode, this.userDisplayName);
					}
				} else {
					// Turning push off deletes the alias with a fresh sequence value, the same way
					// logout does.
					PushSequence.sequence ++;
					JPushInterface.deleteAlias(this, PushSequence.sequence);
				}
				preferences.put("isReceiveMsgPush", isChecked);
			}
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			orgNameView.setText(LoginHandle.getUser().getCompanyName());
		}
	}

	/**
	 * Asks for the login password in a dialog. A match opens LockPatternActivity to change the
	 * pattern; a mismatch shows a toast and opens this dialog again, repeating until the passwords
	 * match or the user cancels.
	 */
	public void showLockPatternDialog() {
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		final EditText passwordInput = new EditText(this);
		params.setMargins(5, 20, 5, 5);
		passwordInput.setLayoutParams(params);
		passwordInput.setHint(this.getResources().getString(
				R.string.login_password));
		// The password variation masks the typed characters.
		passwordInput
				.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_NORMAL
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(passwordInput);

		DialogUtils.showViewDialog(this, this.getResources().getString(
				R.string.enter_password_please), layout, this.getResources()
				.getString(R.string.ok), this.getResources().getString(
				R.string.cancel), new ButtonListener() {

			@Override
			public void onPositiveButtonClick(DialogInterface dialog, int which) {
				String password = passwordInput.getText().toString();
				LoginUser currUser = LoginHandle.getUser();
				// The comparison is exact and case-sensitive against the current user's stored
				// password.
				if (currUser.getPassword().equals(password)) {
					// 跳转到手势密码界面作修改
					Intent intent = new Intent(SettingActivity.this,
							LockPatternActivity.class);
					// NO_HISTORY keeps the pattern screen off the back stack once the user leaves
					// it.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra("operatePattern", 1);
					intent.putExtra("lockPatternBack", true);
					startActivity(intent);
				} else {
					DialogUtils.showToast(SettingActivity.this, getResources()
							.getString(R.string.wrong_password));
					showLockPatternDialog();
				}
			}

			@Override
			public void onNegativeButtonClick(DialogInterface dialog, int which) {
			}
		});
	}

}
