/*
 * A base activity that runs a pattern lock in one of three modes: set, confirm or verify. onCreate
 * registers the activity, reads the mode from the intent, loads the logged-in user's SettingInfo
 * and attaches a pattern listener. Each finished pattern is handled according to the current mode.
 * In set mode the pattern is kept and the mode moves to confirm when onSetting accepts it. Confirm
 * saves the pattern only if it matches the one drawn in set mode. Verify compares against the
 * saved pattern and counts down a persisted attempt counter on each failure, while subclasses
 * supply the UI hooks.
 */
package com.syrotro.android.tools.security.pattern;

import android.app.Activity;
import android.os.Bundle;

import com.syrotro.android.tools.helpers.ActivityStack;
import com.syrotro.android.tools.security.SecurityHelper;
import com.syrotro.android.tools.security.bing.SettingInfo;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.android.tools.security.pattern.LockPatternView.Cell;
import com.syrotro.android.tools.security.pattern.LockPatternView.DisplayMode;
import com.syrotro.android.tools.security.pattern.LockPatternView.OnPatternListener;

import java.util.List;

public abstract class LockPatternUI extends Activity {
	protected LockPatternView lockPatternView;
	/**
	 * Holds SET_PATTERN, CONFIRM_PATTERN or VERIFY_PATTERN. It is 0 when the intent carries no
	 * extra, and then neither operate nor the listener's switch matches any case, so drawn
	 * patterns are ignored.
	 */
	protected int operatePatternCode;
	private SettingInfo settingInfo;
	/**
	 * Carries the pattern drawn in set mode over to confirm mode. In verify mode it is overwritten
	 * with the saved pattern.
	 */
	private String tempPatternStr;
	public static final int SET_PATTERN = 1;
	public static final int CONFIRM_PATTERN = 2;
	public static final int VERIFY_PATTERN = 3;
	/**
	 * Static, so the value is shared by every instance. restVerifyNo writes it back as the
	 * remaining attempt count.
	 */
	private static int verifyNo = 5;//最多5次
	
	public static final String OPERATE_PATTERN = "operatePattern";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Pushed here and popped in onDestroy, so the stack only holds activities that are still
		// alive.
		ActivityStack.getInstance().push(this);
		operatePatternCode = getIntent().getIntExtra(OPERATE_PATTERN, 0);
		settingInfo = SecurityHelper.getSettingInfo(LoginHandle.getUser().getLoginUserName());
		// A subclass must assign lockPatternView before calling super.onCreate. Otherwise no
		// listener is attached and patterns are not handled here.
		if(lockPatternView != null){
			//处理手势锁定事件
			lockPatternView.setOnPatternListener(new OnPatternListener() {
				//开始手势锁定
				@Override
				public void onPatternStart() {
				}
				//完成手势锁定
				@Override
				public void onPatternDetected(List<Cell> pattern) {
					switch(operatePatternCode){
					case SET_PATTERN:
						tempPatternStr=LockPatternUtils.patternToString(pattern);
						// The pattern goes into settingInfo before onSetting so the subclass can
						// inspect it. It is not persisted at this point.
						settingInfo.setLockPatternLocus(tempPatternStr);
						if(onSetting(settingInfo)){
							//设置成功，切换到确认界面
							lockPatternView.clearPattern();
							operatePatternCode=CONFIRM_PATTERN;
							// Runs onConfirm so the subclass can switch its UI to the confirm
							// step.
							operate(operatePatternCode);
						}else{
							lockPatternView.clearPattern();
							operatePatternCode=SET_PATTERN;
						}
						break;
					case CONFIRM_PATTERN:
						String confirmPatternStr = LockPatternUtils.patternToString(pattern);
						// If the activity started directly in confirm mode, tempPatternStr is
						// null, so equals returns false and every attempt fails.
						if (confirmPatternStr.equals(tempPatternStr)) {
							settingInfo.setLockPatternLocus(confirmPatternStr);
							// This flag and the confirmed pattern are persisted together in the
							// next call.
							settingInfo.setSiteLockPattern(false);
							SecurityHelper.saveSettingInfo(settingInfo);
							onConfirmSuccess(settingInfo);
						}else{// 前后轨迹不一致
							// The rejected input is redrawn in Wrong mode, rebuilt from its string
							// form.
							lockPatternView.setPattern(DisplayMode.Wrong, LockPatternUtils.stringToPattern(confirmPatternStr));
							onConfirmFail(settingInfo);
						}
						break;
					case VERIFY_PATTERN:
						// If no pattern was ever saved, this is null and every verify attempt goes
						// to the failure branch.
						tempPatternStr = settingInfo.getLockPatternLocus();
						String verifyPatternStr = LockPatternUtils.patternToString(pattern);
						if (verifyPatternStr.equals(tempPatternStr)) {
							// restVerifyNo loads and saves a freshly read SettingInfo, so the
							// count held in this activity's settingInfo field is left unchanged.
							restVerifyNo();
							onVerifySuccess(settingInfo);
						}else{
							// The decremented count is saved before onVerifyFail runs. For
							// example, a stored 5 becomes 4 and is written out, and the hook then
							// sees 4. No lower bound is applied here.
							settingInfo.setVerifyNo(settingInfo.getVerifyNo()-1);
							SecurityHelper.saveSettingInfo(settingInfo);
							onVerifyFail(settingInfo);
							lockPatternView.setPattern(DisplayMode.Wrong, LockPatternUtils.stringToPattern(verifyPatternStr));
						}
						break;
					}
				}
				//清除手势锁定
				@Override
				public void onPatternCleared() {
				}
				
				@Override
				public void onPatternCellAdded(List<Cell> pattern) {
				}
				
			});
		}
		// Runs after the listener is attached, so the confirm and verify modes get their start
		// hook at creation. Set mode has no start hook.
		operate(operatePatternCode);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().pop(this);
		super.onDestroy();
	}
	
	/**
	 * Although it is an instance method, it changes the static default for all instances.
	 */
	public void setVerifyNo(int verifyNo) {
		LockPatternUI.verifyNo = verifyNo;
	}

	/**
	 * 重新设置手势密码
	 */
	public void restLockPattern(){
		// Only the mode and the drawing are reset. tempPatternStr is replaced when the next
		// pattern is drawn.
		operatePatternCode = LockPatternUI.SET_PATTERN;
		lockPatternView.clearPattern();
	}
	
	/**
	 * 获取当前操作模式
	 */
	public int getPatternMode(){
		return operatePatternCode;
	}

	/**
	 * Dispatches the start-of-step hooks. SET_PATTERN and unknown codes do nothing.
	 */
	private void operate(int code) {
		switch (code) {
		case CONFIRM_PATTERN:
			onConfirm(settingInfo);
			break;
		case VERIFY_PATTERN:
			onVerify(settingInfo);
			break;
		}

	}
	
	/**
	 * 重置次数
	 */
	public static void restVerifyNo(){
		// Reads the settings fresh by login user name and stores the current verifyNo default as
		// the remaining count.
		SettingInfo info = SecurityHelper.getSettingInfo(LoginHandle.getUser().getLoginUserName());
		info.setVerifyNo(verifyNo);
		SecurityHelper.saveSettingInfo(info);
	}

	/**
	 * 设置手势密码完成后事件
	 */
	protected abstract boolean onSetting(SettingInfo settingInfo);
	/**
	 * 确认手势密码
	 */
	protected abstract void onConfirm(SettingInfo settingInfo);
	/**
	 * 确认手势密码成功之后的事件
	 */
	protected abstract void onConfirmSuccess(SettingInfo settingInfo);
	/**
	 * 确认手势密码失败之后的事件
	 */
	protected abstract void onConfirmFail(SettingInfo settingInfo);
	/**
	 * 验证手势密码
	 */
	protected abstract void onVerify(SettingInfo settingInfo);
	/**
	 * 验证手势密码成功之后的事件
	 */
	protected abstract void onVerifySuccess(SettingInfo settingInfo);
	/**
	 * 验证手势密码失败之后的事件
	 */
	protected abstract void onVerifyFail(SettingInfo settingInfo);
}
