/*
 * Runs the device security check before login and reports which login step comes next. identify
 * starts the VPN when the settings ask for one and it is not yet connected. The fetch of the
 * server's security settings then runs through movieService, either from the VPN success callback
 * or directly. identifyFlow checks those settings against the local SettingInfo, updates and saves
 * siteLockPattern, and calls the listener. mySettingInfo and loadingDialog are shared between
 * these callbacks, and a request error shows a dialog that ends the process.
 */
package com.syrotro.android.tools.security.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.syrotro.android.tools.exception.ExceptionUtils;
import com.syrotro.android.tools.helpers.ActivityStack;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.http.RequestConfig;
import com.syrotro.android.tools.module.ErrorInfo;
import com.syrotro.android.tools.security.MovieService;
import com.syrotro.android.tools.security.SecurityContext;
import com.syrotro.android.tools.security.SecurityHelper;
import com.syrotro.android.tools.security.bing.SettingInfo;
import com.syrotro.android.tools.security.vpn.IVpn;
import com.syrotro.android.tools.security.vpn.VpnHelper;
import com.syrotro.android.tools.security.vpn.VpnParams;
import com.syrotro.android.tools.security.vpn.VpnResult;
import com.syrotro.android.tools.security.vpn.l4proxy.L4ProxyVpn;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 安全设置
 */

public class SecurityIdentify {

    /**
     * Codes carried in IdentifyResult. identify sends IDENTIFY_ERROR_USER_SETTING_INFOR_MISS to
     * onIdentifyFailure, and identifyFlow sends the three success codes to onIdentifySeccess.
     */
    public static final int IDENTIFY_ERROR_SERVER_REQUEST_FAILURE = 0x11;
    public static final int IDENTIFY_ERROR_VPN_CONNECTION_FAILURE = 0x12;
    public static final int IDENTIFY_ERROR_USER_SETTING_INFOR_MISS = 0x13;
    public static final int IDENTIFY_SUCCESS_SET_PATTERN = 0x21;
    public static final int IDENTIFY_SUCCESS_USE_PATTERN = 0x22;
    public static final int IDENTIFY_SUCCESS_USE_PASSWORD = 0x23;
    private final String TAG = SecurityIdentify.class.getSimpleName();
    private Context myContext;
    private SettingInfo mySettingInfo;

    private String securityUrl;
    private SecurityContext securityContext;
    private ProgressDialog loadingDialog;
    private MovieService movieService;
    public OnSecurityIdentifyListener securityIdentifyListener;

    /**
     * An inner, non-static class, so each result is created through a SecurityIdentify instance.
     */
    public class IdentifyResult {
        private int code;
        private String message;

        public IdentifyResult(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Reads the context, the URL suffix and the settings once; later steps work with these
     * references, not with later values from securityContext.
     */
    public SecurityIdentify(SecurityContext securityContext, MovieService movieService) {
        this.securityContext = securityContext;
        this.myContext = securityContext.getContext();
        this.securityUrl = securityContext.getSecurityUrl();
        this.mySettingInfo = securityContext.getSettingInfo();
        this.movieService = movieService;
    }

    public void setOnSecurityIdentifyListener(OnSecurityIdentifyListener securityIdentifyListener) {
        this.securityIdentifyListener = securityIdentifyListener;
    }

    /**
     * A missing SettingInfo is reported as a failure, and nothing else runs.
     */
    public void identify() {
        if (mySettingInfo == null) {
            if (securityIdentifyListener != null) {
                securityIdentifyListener.onIdentifyFailure(new IdentifyResult(IDENTIFY_ERROR_USER_SETTING_INFOR_MISS, "安全模块初始化失败，用户配置信息不存在"));
            }
        } else {
            boolean useVpn = mySettingInfo.isUseVpn();
            // Status 2 is read as connected, as the else-branch comment says. For example, useVpn
            // true with any other status starts the VPN, and the fetch waits for its callback;
            // useVpn false goes straight to the fetch whatever the status.
            if (VpnHelper.getInstance().vpnStatus() != 2 && useVpn) {//已经配置了VPN
                try {
                    // initVpn must run first because it gives VpnHelper the parameters and
                    // installs the callback that continues with the fetch.
                    initVpn();
                    VpnHelper.getInstance().connect();
                } catch (RuntimeException e) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setCode("0");
                    errorInfo.setMessage("vpn连接出错");
                    errorInfo.setStackTrace(ExceptionUtils.getStackTraceString(e));
                    DialogUtils.showErrorInfo(myContext, errorInfo);
                } catch (Exception e) {
                    ErrorInfo errorInfo = new ErrorInfo();
                    errorInfo.setCode("0");
                    errorInfo.setMessage("vpn连接出错");
                    errorInfo.setStackTrace(ExceptionUtils.getStackTraceString(e));
                    DialogUtils.showErrorInfo(myContext, errorInfo);
                }
            } else {//未使用VPN或VPN已连接
                getSecuritySettingInfo();
            }
        }
    }

    /**
     * Used for the fetch: it shows the throwable's message in the process-ending dialog and closes
     * the loading spinner if one is open.
     */
    private Consumer<Throwable> getErrorCallBack() {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                showErrorDialog(throwable.getMessage());
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        };
    }

    /**
     * The callback passed with the dialog kills this app's own process, so the app ends once
     * DialogUtils runs it.
     */
    private void showErrorDialog(String errorStr) {
        ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.setMessage(errorStr);
        DialogUtils.showErrorInfoWithCallback(myContext, errorInfo, new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    public static class TrustAllCerts implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] arg0, String arg1) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] arg0, String arg1) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

    }

    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }
        return ssfFactory;
    }

    private ProgressDialog createSpinnerDialog() {
        ProgressDialog dialog = new ProgressDialog(myContext);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        // Back can cancel the spinner, but a touch outside it cannot.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        return dialog;
    }

    private void getSecuritySettingInfo() {
        String httpUrl = mySettingInfo.getHttpUrl();
        if (mySettingInfo.getVpnType().equals("l4ProxyVpn")) {
            httpUrl = L4ProxyVpn.getL4ProxyUrl();
        }
        Log.d("SecurityIdentify", "当前请求安全认证服务器" + httpUrl);
        final String url = httpUrl + securityUrl;
        // The URL and parameters go into the shared RequestConfig, while the fetch itself goes
        // through movieService with only the deviceId parameter.
        final RequestConfig httpContext = securityContext.getHttpContext();
        httpContext.setUrl(url);
        httpContext.setParams(securityContext.getSecurityParams());
        loadingDialog = createSpinnerDialog();
        loadingDialog.setMessage("正在进行安全认证，请稍候...");
        loadingDialog.show();
        // securityParams must hold "deviceId" because toString is called on it directly. The call
        // runs on an io thread, and its result and errors are handled on the main thread, where
        // the dialogs are touched.
        movieService.doGetUserInfo(securityContext.getSecurityParams().get("deviceId").toString()).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SecuritySettingInfo>() {
                    @Override
                    public void accept(SecuritySettingInfo securitySettingInfo) throws Exception {
                        if (securitySettingInfo != null) {
                            // The settings are saved before identifyFlow runs, so later readers
                            // such as LoginUI's binding step find them in SecurityHelper; the
                            // spinner is closed only after identifyFlow returns.
                            SecurityHelper.saveSecuritySettingInfo(securitySettingInfo);
                            identifyFlow(securitySettingInfo);
                            if (loadingDialog != null) {
                                loadingDialog.cancel();
                                loadingDialog = null;
                            }
                        }
                    }
                }, getErrorCallBack());
    }

    private SecuritySettingInfo parse(String responseStr) {
        SecuritySettingInfo securitySettingInfo;
        try {
            securitySettingInfo = JSON.parseObject(responseStr, SecuritySettingInfo.class);
        } catch (Exception e) {
            Log.e(TAG, ExceptionUtils.getStackTraceString(e) + "\n" + responseStr);
            DialogUtils.showConfirmDialog(myContext, "安全认证服务异常", "安全认证信息获取出错", "关闭", "重试", new DialogUtils.ButtonListener() {
                @Override
                public void onPositiveButtonClick(DialogInterface dialog, int which) {
                    ActivityStack.getInstance().exitApp(myContext);
                }

                @Override
                public void onNegativeButtonClick(DialogInterface dialog, int which) {
                    identify();
                }
            });
            return null;
        }
        return securitySettingInfo;
    }

    /**
     * Decides the next step. A locked device gets a notice whose positive button exits the app,
     * and the listener is not called. Pattern login applies only when both the server and the
     * local settings allow it: a null or empty locus means no pattern has been drawn yet, so
     * siteLockPattern is set, saved and setup is requested, while a stored locus asks for a
     * pattern check. Any other combination, such as server on and local off, clears
     * siteLockPattern, saves it and asks for the password.
     */
    public void identifyFlow(SecuritySettingInfo securitySettingInfo) {
        if (securitySettingInfo.isDeviceLock()) {//设备封锁
            DialogUtils.showDialog(myContext, "提示", "您的设备无权限操作本系统", new DialogUtils.ButtonListener() {
                @Override
                public void onPositiveButtonClick(DialogInterface dialog, int which) {
                    ActivityStack.getInstance().exitApp(myContext);
                }

                @Override
                public void onNegativeButtonClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            if (securitySettingInfo.isLockPattern() /*开启图案锁*/ && mySettingInfo.isLockPattern() /*允许使用图案锁*/) {
                //开始图像解锁
                String lockPatternLocus = mySettingInfo.getLockPatternLocus();
                if (null == lockPatternLocus || lockPatternLocus.equals("")) {//初始化解锁
                    mySettingInfo.setSiteLockPattern(true);
                    SecurityHelper.saveSettingInfo(mySettingInfo);
                    if (securityIdentifyListener != null) {
                        securityIdentifyListener.onIdentifySeccess(new IdentifyResult(IDENTIFY_SUCCESS_SET_PATTERN, "认证成功，需要设置图形解锁图案"));
                    }
                } else {//用户登录
                    if (securityIdentifyListener != null) {
                        securityIdentifyListener.onIdentifySeccess(new IdentifyResult(IDENTIFY_SUCCESS_USE_PATTERN, "认证成功，需要认证图形解锁"));
                    }
                }
            } else {
                mySettingInfo.setSiteLockPattern(false);
                SecurityHelper.saveSettingInfo(mySettingInfo);
                if (securityIdentifyListener != null) {
                    securityIdentifyListener.onIdentifySeccess(new IdentifyResult(IDENTIFY_SUCCESS_USE_PASSWORD, "认证成功，需要认证用户账户密码"));
                }
            }
        }
    }

    public interface OnSecurityIdentifyListener {
        void onIdentifySeccess(IdentifyResult result);

        void onIdentifyFailure(IdentifyResult result);
    }

    /**
     * Copies the four VPN connection fields, plus vpnType as the VPN name, into VpnParams, hands
     * them to VpnHelper and registers the callback that drives the next step.
     */
    private void initVpn() {
        String vpnHost = mySettingInfo.getVpnHost();
        String vpnPort = mySettingInfo.getVpnPort();
        String vpnUserName = mySettingInfo.getVpnUserName();
        String vpnPassword = mySettingInfo.getVpnPassword();
        VpnParams vpnParams = new VpnParams();
        vpnParams.setVpnHost(vpnHost);
        vpnParams.setVpnPort(vpnPort);
        vpnParams.setVpnName(mySettingInfo.getVpnType());
        vpnParams.setVpnUserName(vpnUserName);
        vpnParams.setVpnPassword(vpnPassword);
        VpnHelper.getInstance().initVpn(myContext, vpnParams);
        VpnHelper.getInstance().setOnCallBackListener(new IVpn.VpnCallBackListener() {
            @Override
            public void onSuccess(VpnResult result) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                message.what = 2;
                message.setData(bundle);
                VpnHelper.getInstance().sendMessage(message);
                getSecuritySettingInfo();
            }

            @Override
            public void onError(VpnResult result) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                message.what = 2;
                bundle.putString("msgInfo", "vpn连接失败：" + result.getMessage());
                message.setData(bundle);
                VpnHelper.getInstance().sendMessage(message);
                VpnHelper.getInstance().logout(null);
            }
        });
    }
}
