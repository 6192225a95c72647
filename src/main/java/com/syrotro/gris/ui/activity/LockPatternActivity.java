/*
 * Lock-pattern screen that both sets up a new pattern and checks an existing one, through the
 * onSetting, onConfirm and onVerify hooks overridden from LockPatternUI. Setting runs draw, then
 * redraw to confirm, then either finishes or enters the main function. A wrong redraw or a wrong
 * verify shows a tip and clears the grid 500 ms later through clearHandler. A correct verify
 * starts a server security identify; on its success the stored user logs in again, and a
 * successful login opens MainFunctionActivity. The lockPatternBack extra decides whether the
 * screen returns to its caller or acts as the app's entry gate.
 */
package com.syrotro.gris.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrotro.android.tools.exception.ExceptionUtils;
import com.syrotro.android.tools.helpers.ActivityStack;
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DesUtils;
import com.syrotro.android.tools.helpers.DeviceInfoUtils;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.DialogUtils.ButtonListener;
import com.syrotro.android.tools.module.LoginUser;
import com.syrotro.android.tools.security.SecurityContext;
import com.syrotro.android.tools.security.SecurityHelper;
import com.syrotro.android.tools.security.bing.SettingInfo;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.android.tools.security.login.LoginHandle.OnLoginListener;
import com.syrotro.android.tools.security.login.LoginIdentifyContext;
import com.syrotro.android.tools.security.login.SecurityIdentify;
import com.syrotro.android.tools.security.login.SecurityIdentify.IdentifyResult;
import com.syrotro.android.tools.security.login.SecurityIdentify.OnSecurityIdentifyListener;
import com.syrotro.android.tools.security.pattern.LockPatternUI;
import com.syrotro.android.tools.security.pattern.LockPatternUtils;
import com.syrotro.android.tools.security.pattern.LockPatternView;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.Constants;
import com.syrotro.gris.R;
import com.syrotro.gris.http.RequestParamsFactory;
import com.syrotro.gris.module.BillListRequest;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;

import java.util.HashMap;
import java.util.Map;

public class LockPatternActivity extends LockPatternUI implements
        View.OnClickListener, OnLoginListener {
    /**
     * Back and ignore are alternatives: updateButtonVisibility shows back when the screen was
     * opened with lockPatternBack and ignore otherwise, and only in pattern modes 1 and 2.
     */
    private Button backButton;
    private Button ignoreButton;

    private Button otherAccountButton;
    /**
     * Shown once the first drawing is accepted in onConfirm, and hidden again when tapped, which
     * restarts drawing from scratch.
     */
    private Button resetButton;
    private TextView tipView;
    private TextView usernameView;

    /**
     * Clears the drawn pattern when its delayed message arrives, and does nothing if
     * lockPatternView is not set. Failures post to it with a 500 ms delay, so the wrong pattern
     * stays visible briefly before the grid empties.
     */
    private Handler clearHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (lockPatternView != null) {
                lockPatternView.clearPattern();
            }
        }
    };

    /**
     * Read from the lockPatternBack intent extra. True means the screen returns to its caller: a
     * confirmed pattern and back press finish it instead of entering the main function or exiting
     * the app.
     */
    private boolean isLockPatternBack;

    private AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.lock_pattern);
        appContext = (AppContext) getApplication();
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
        tipView = (TextView) findViewById(R.id.lock_pattern_tip);
        ignoreButton = (Button) findViewById(R.id.lock_pattern_ignore);
        backButton = (Button) findViewById(R.id.lock_pattern_back);
        otherAccountButton = (Button) findViewById(R.id.user_other_account);
        resetButton = (Button) findViewById(R.id.rest_lock_pattern);
        usernameView = (TextView) findViewById(R.id.lock_pattern_username);

        ignoreButton.setOnClickListener(this);
        otherAccountButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        Intent intent = getIntent();
        isLockPatternBack = intent.getBooleanExtra("lockPatternBack", false);

        SettingInfo info = appContext.getCurrentSettingInfo();
        // With no verify attempts left (zero or below), the user is sent to a fresh login and this
        // screen is finished.
        if (info.getVerifyNo() <= 0) {
            LoginActivity.startFresh(this);
            finish();
        }

        // Masks the name from getYhmc(), keeping only the first and last characters: "abcde"
        // becomes "a***e". One- and two-character names are shown unchanged, since every index is
        // then first or last.
        LoginUser loginUser = LoginHandle.getUser();
        if (loginUser != null) {
            char[] charArray = loginUser.getYhmc().toCharArray();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < charArray.length; i++) {
                if (i == 0 || i == charArray.length - 1) {
                    buffer.append(charArray[i]);
                } else {
                    buffer.append("*");
                }
            }
            usernameView.setText(buffer.toString());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Each resume starts from an empty grid and works out again which buttons the current
        // pattern mode allows.
        lockPatternView.clearPattern();
        updateButtonVisibility();
        super.onResume();
    }

    @Override
    protected boolean onSetting(SettingInfo info) {
        boolean result = false;
        // A new pattern must cover at least 4 cells. The locus string is parsed back to a cell
        // list, and a 3-cell drawing gets the draw tip and a false result, which rejects it.
        if (LockPatternUtils.stringToPattern(info
                .getLockPatternLocus()).size() >= 4) {
            result = true;
        } else {
            tipView.setText(getResources().getString(R.string.draw_tip));
        }
        return result;
    }

    @Override
    protected void onConfirm(SettingInfo info) {
        resetButton.setVisibility(View.VISIBLE);
        tipView.setText(getResources().getString(R.string.draw_again1));
    }

    @Override
    protected void onConfirmSuccess(SettingInfo info) {
        tipView.setText(getResources().getString(R.string.success_tip));
        // After a new pattern is confirmed, a screen opened with lockPatternBack just closes;
        // otherwise the current login user enters the main function.
        if (isLockPatternBack) {
            finish();
        } else {
            enterMainFunction(LoginHandle.getUser());
        }
    }

    @Override
    protected void onConfirmFail(SettingInfo info) {
        tipView.setText(getResources().getString(R.string.draw_again));
        // The delayed clear lets the mismatched drawing stay on screen for 500 ms.
        clearHandler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    protected void onVerify(SettingInfo info) {

    }

    @Override
    protected void onVerifySuccess(SettingInfo info) {
        // A matching pattern alone does not open the app; the server-side identify in
        // startIdentify must also succeed.
        startIdentify(info);
    }

    @Override
    protected void onVerifyFail(SettingInfo info) {
        // The tip turns red and includes getVerifyNo() through the falure_tip format string. When
        // that count has reached zero or below, the user is also sent to a fresh login.
        tipView.setTextColor(getResources().getColor(
                android.R.color.holo_red_dark));
        String tip = String.format(
                getResources().getString(R.string.falure_tip),
                info.getVerifyNo());
        tipView.setText(tip);
        clearHandler.sendEmptyMessageDelayed(0, 500);

        if (info.getVerifyNo() <= 0) {
            LoginActivity.startFresh(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.lock_pattern_ignore:

            DialogUtils.showConfirmDialog(this, null, getResources()
                    .getString(R.string.step_over_tip), getResources()
                    .getString(R.string.step_over),
                    getResources().getString(R.string.back),
                    new ButtonListener() {

                        @Override
                        public void onPositiveButtonClick(
                                DialogInterface dialog, int which) {
                            // Skipping turns off both lock-pattern flags in the logged-in user's
                            // stored settings, saves them, and enters the main function directly.
                            SettingInfo info = SecurityHelper.getSettingInfo(LoginHandle
                                    .getUser().getLoginUserName());
                            info.setLockPattern(false);
                            info.setSiteLockPattern(false);
                            SecurityHelper.saveSettingInfo(info);
                            enterMainFunction(LoginHandle.getUser());
                        }

                        @Override
                        public void onNegativeButtonClick(
                                DialogInterface dialog, int which) {

                        }
                    });

            break;

        case R.id.lock_pattern_back:
            finish();
            break;

        case R.id.rest_lock_pattern:
            restLockPattern();
            tipView.setText(getResources().getString(R.string.draw_pattern_please));
            resetButton.setVisibility(View.GONE);
            break;

        case R.id.user_other_account:
            // Switching account starts the login screen fresh.
            LoginActivity.startFresh(this);
            break;

        default:
            break;
        }
    }

    /**
     * Buttons are only made visible here, never hidden, so the layout's visibility is the starting
     * state. Mode 1 or 2 shows back or ignore depending on isLockPatternBack; mode 3 shows the
     * other-account button.
     */
    private void updateButtonVisibility() {
        int pattern = getPatternMode();
        if (pattern == 1
                || pattern == 2) {
            if (isLockPatternBack) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                ignoreButton.setVisibility(View.VISIBLE);
            }
        }

        if (pattern == 3) {
            otherAccountButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This activity implements OnLoginListener and is the listener passed to
     * LoginHandle.getLoginHandler in startIdentify's success path.
     */
    @Override
    public void onLoginSuccess(LoginUser user) {
        enterMainFunction(user);
    }

    @Override
    public void onLoginError(LoginUser user) {

    }

    /**
     * Stores a BillListRequest carrying the user's getYhmc() name in the app context, under the
     * key read from the BILL_LIST_REQUEST string resource. It then opens MainFunctionActivity with
     * a slide animation; this activity is not finished.
     */
    private void enterMainFunction(LoginUser loginUserInfo) {
        BillListRequest billListRequest = new BillListRequest();
        billListRequest.setUserName(loginUserInfo.getYhmc());
        appContext.putParam(
                ContextHolder.getString2(R.string.BILL_LIST_REQUEST),
                billListRequest);
        Intent intent = new Intent(this, MainFunctionActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_in, R.anim.in_to_left);
    }

    /**
     * Builds the security context from the security URL resource, the setting info, HTTP params
     * from RequestParamsFactory and the device id. It then runs SecurityIdentify with the app's
     * movie service; results arrive in the listener set below.
     */
    private void startIdentify(SettingInfo info) {
        SecurityContext context = new SecurityContext();
        context.setContext(this);
        context.setSecurityUrl(ContextHolder.getString2(R.string.security_url));
        context.setSettingInfo(info);
        Map<String, Object> securityParams = new HashMap<String, Object>();
        securityParams.put("deviceId", DeviceInfoUtils.getDeviceId());
        context.setHttpContext(RequestParamsFactory.create());
        context.setSecurityParams(securityParams);
        SecurityIdentify identify = new SecurityIdentify(context,
                appContext.getMovieService());
        identify.setOnSecurityIdentifyListener(new OnSecurityIdentifyListener() {

            @Override
            public void onIdentifySeccess(IdentifyResult result) {
                try {
                    // On identify success, the stored login user's name and password are sent with
                    // the device id as a new login request.
                    LoginUser logUser = LoginHandle.getUser();
                    LoginIdentifyContext loginIdentifyContext = new LoginIdentifyContext();
                    loginIdentifyContext.setDeviceId(DeviceInfoUtils.getDeviceId());
                    loginIdentifyContext
                            .setUserName(logUser.getLoginUserName());
                    loginIdentifyContext.setPassword(logUser.getPassword());

                    Map<String, Object> userMap = new HashMap<String, Object>();
                    userMap.put("userName", loginIdentifyContext.getUserName());
                    String pwd = loginIdentifyContext.getPassword();
                    // An empty password is sent as it is; any other is DES-encrypted with
                    // Constants.DES_KEY before sending.
                    if (pwd.equals("")) {
                        userMap.put("password", pwd);
                    } else {
                        pwd = DesUtils.encrypt(loginIdentifyContext
                                .getPassword(), Constants.DES_KEY);
                        userMap.put("password", pwd);
                    }

                    userMap.put("deviceId", loginIdentifyContext.getDeviceId());
                    appContext.login(LockPatternActivity.this,
                            LoginHandle.getLoginHandler(loginIdentifyContext,
                                    LockPatternActivity.this), userMap);
                } catch (Exception e) {
                    ExceptionUtils.getStackTraceString(e);
                }
            }

            @Override
            public void onIdentifyFailure(IdentifyResult result) {
                // Only result code 17 gets a response: a dialog with the server's message, whose
                // button opens the server configuration list. Every other failure code is ignored
                // here.
                switch (result.getCode()) {
                case 17:
                    DialogUtils.showDialog(LockPatternActivity.this,
                            getResources().getString(
                                    R.string.safe_identify_falure), result
                                    .getMessage(), getResources().getString(
                                    R.string.net_setting),
                            new ButtonListener() {

                                @Override
                                public void onPositiveButtonClick(
                                        DialogInterface dialog, int which) {
                                    startActivity(new Intent(
                                            LockPatternActivity.this,
                                            ServerConfigListActivity.class));
                                }

                                @Override
                                public void onNegativeButtonClick(
                                        DialogInterface dialog, int which) {

                                }
                            });

                    break;

                default:
                    break;
                }
            }
        });
        identify.identify();
    }

    @Override
    public void onBackPressed() {
        // Without lockPatternBack, back exits the whole app through ActivityStack; otherwise it
        // just finishes this screen.
        if (!isLockPatternBack) {
            ActivityStack.getInstance().exitApp((Context) this);
        } else {
            finish();
        }
    }

}
