/*
 * Builds the Handler that turns a login result Message into stored user state and listener
 * callbacks, plus helpers that save and load the logged-in user under one preference key. The
 * message's obj must be a LoginUser. What 2 and HANDLER_WHAT_CHANGE_INIT_PWD both save the user
 * and report success, and any other what reports an error.
 */
package com.syrotro.android.tools.security.login;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.syrotro.android.tools.R2;
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.module.LoginUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Handle 逻辑
 */
public class LoginHandle {
    public static final int HANDLER_WHAT_CHANGE_INIT_PWD = 0x100;

    public static Handler getLoginHandler(final LoginIdentifyContext loginIdentifyContext, final OnLoginListener loginListener) {
        // The no-argument Handler constructor binds to the Looper of the creating thread, so this
        // must be built on a thread that has one, and messages are handled there.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.d("login","handler 收到信息： msg = " + msg);
                // The cast happens before the switch, so an obj of any other type throws even for
                // error messages.
                LoginUser loginUser = (LoginUser) msg.obj;
                final Map<String, Object> httpContextMap;
                switch (msg.what) {
                    case 2:
                        // The name and password come from the identify context and replace
                        // whatever the response carried; yhmc falls back to the login name when it
                        // is empty.
                        loginUser.setLoginUserName(loginIdentifyContext.getUserName());
                        if (TextUtils.isEmpty(loginUser.getYhmc())) {
                            loginUser.setYhmc(loginIdentifyContext.getUserName());
                        }
                        loginUser.setPassword(loginIdentifyContext.getPassword());
                        saveUser(loginUser);
                        //设置HTTP上下文内容
                        httpContextMap = new HashMap<String, Object>();
                        // Stored as a JSON string, such as {"userCode":..., "tokenId":...}, under
                        // the http_header_context key; key order follows HashMap iteration.
                        httpContextMap.put("userCode", loginUser.getUserCode());
                        httpContextMap.put("tokenId", loginUser.getTokenId());
                        PrefsHelper.getInstance().put(ContextHolder.getString2(R2.String.http_header_context), JSON.toJSONString(httpContextMap));
                        if (loginListener != null) {
                            loginListener.onLoginSuccess(loginUser);
                        }
                        break;
                    // Handles the user the same way as case 2, but does not write the HTTP context
                    // preference.
                    case HANDLER_WHAT_CHANGE_INIT_PWD:
                        loginUser.setLoginUserName(loginIdentifyContext.getUserName());
                        if (TextUtils.isEmpty(loginUser.getYhmc())) {
                            loginUser.setYhmc(loginIdentifyContext.getUserName());
                        }
                        loginUser.setPassword(loginIdentifyContext.getPassword());
                        saveUser(loginUser);
                        if (loginListener != null) {
                            loginListener.onLoginSuccess(loginUser);
                        }
                        break;
                    default:
                        if (loginListener != null) {
                            loginListener.onLoginError(loginUser);
                        }
                }

            }
        };
    }

    public static void saveUser(LoginUser loginUser){
        PrefsHelper.getInstance().put(ContextHolder.getString2(R2.String.login_user_info), loginUser);
    }

    public static LoginUser getUser(){
        return PrefsHelper.getInstance().getObject(ContextHolder.getString2(R2.String.login_user_info), LoginUser.class);
    }

    public interface OnLoginListener {
        void onLoginSuccess(LoginUser loginUser);

        void onLoginError(LoginUser loginUser);
    }
}
