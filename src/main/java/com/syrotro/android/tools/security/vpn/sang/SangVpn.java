/*
 * Drives the Sangfor SSL VPN SDK through the IVpn interface. The constructor registers this object
 * as the SDK delegate. connect() checks the host, resolves non-numeric hosts on a worker thread,
 * and lets vpnHostHandler call vpnInit with the numeric address and port. The SDK then reports
 * each stage through vpnCallback, which chains the login steps (password, certificate or SMS
 * dialog). It finally reports success, errors or logout to the listeners. vpnStatus collapses the
 * SDK status into 0, 1 or 2.
 */
package com.syrotro.android.tools.security.vpn.sang;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;
import com.syrotro.android.tools.R2;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.exception.ExceptionUtils;
import com.syrotro.android.tools.security.vpn.IVpn;
import com.syrotro.android.tools.security.vpn.VpnParams;
import com.syrotro.android.tools.security.vpn.VpnResult;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class SangVpn implements IVpnDelegate, IVpn {

	private Context context;

	private Logger logger = Logger.getLogger(SangVpn.class);
	private VpnParams vpnParams;

	private final String tag = "SangVpnConnect";

	private static SangVpn mSangVpn;
	private IVpn.VpnCallBackListener listener;
	private IVpn.VpnLogoutListener logoutListener;
	/**
	 * One result object is reused for every report, so each callback overwrites the previous
	 * message.
	 */
	private VpnResult mVpnResult = new VpnResult("sangVpn");

	public SangVpn(Context context, VpnParams vpnParams) {
		try {
			this.context = context;
			this.vpnParams = vpnParams;
			// An SFException here is only logged, so the object still exists even if delegate
			// registration failed.
			SangforAuth.getInstance().init(context, this, 1);

		} catch (SFException e) {
			Log.e(tag, ExceptionUtils.getStackTraceString(e));
		}
	}

	@Override
	public void connect() {
		initSslVpn();
	}

	@Override
	public void setOnCallBackListener(VpnCallBackListener listener) {
		this.listener = listener;
	}
	

	@Override
	public void logout(VpnLogoutListener logoutListener) {
		// The listener is stored before vpnLogout so that the case-3 callback in vpnCallback can
		// reach it.
		this.logoutListener = logoutListener;
		SangforAuth.getInstance().vpnLogout();
	}

	@Override
	public void destroyVpn() {
		SangforAuth.getInstance().vpnQuit();
	}

	private void initSslVpn() {
		// A null host is reported at once and nothing else runs. An IP literal skips DNS and goes
		// straight to the Handler, and any other host shows a progress dialog while it is resolved
		// off the main thread.
		if (vpnParams.getVpnHost() == null) {
			if(listener!=null){
				mVpnResult.setMessage("vpn地址为空");
				listener.onError(mVpnResult);
			}
			return;
		}
		Log.d(tag, "vpn HostAddress " + vpnParams.getVpnHost());
		if (isIp(vpnParams.getVpnHost())) {
			Message m = vpnHostHandler.obtainMessage(0, vpnParams.getVpnHost());
			vpnHostHandler.sendMessage(m);
		} else {
			tipDialog = DialogUtils.createProgressDialog(context, "正在解析vpn地址,请稍后...", null);
			tipDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						InetAddress addr = InetAddress.getByName(vpnParams.getVpnHost());
						// Message 0 carries a numeric address to initialise with, and message 1
						// carries error text for the listener.
						Message m = vpnHostHandler.obtainMessage(0, addr.getHostAddress());
						vpnHostHandler.sendMessage(m);
					} catch (UnknownHostException e) {
						Message m = vpnHostHandler.obtainMessage(1, "无法解析VPN主机" + vpnParams.getVpnHost() + "," + "请检查地址输入是否有误，或者网络是否正确连接");
						vpnHostHandler.sendMessage(m);
						Log.e(tag, ExceptionUtils.getStackTraceString(e));
					}
				}
			}).start();
		}
	}

	private Handler vpnHostHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				SangforAuth sf = SangforAuth.getInstance();
				// An empty port means 443, and otherwise the text is parsed, so getVpnPort() must
				// not be null or non-numeric. Only a failed vpnInit is reported here; success
				// continues in vpnCallback.
				if (!sf.vpnInit(VpnCommon.ipToLong((String) msg.obj), vpnParams.getVpnPort().equals("") ? 443 : Integer.valueOf(vpnParams.getVpnPort()))) {
					String errorCause = "vpn初始化失败: " + sf.vpnGeterr();
					if(listener!=null){
						mVpnResult.setMessage(errorCause);
						listener.onError(mVpnResult);
					}
					Log.d(tag, errorCause);
				}
				break;
			}
			case 1: {
				if(listener!=null){
					mVpnResult.setMessage((String) msg.obj);
					listener.onError(mVpnResult);
				}
				break;
			}
			default:
				break;
			}
			// The dismiss runs for every message, so the resolving dialog closes on success or
			// error. tipDialog stays null on the IP-literal path.
			if (tipDialog != null) {
				tipDialog.dismiss();
			}
		}
	};

	private ProgressDialog tipDialog = null;
	
	private boolean isIp(String host) {
		Pattern pattern = Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+");
		Matcher matcher = pattern.matcher(host);
		return (matcher.find() && host.equals(matcher.group(0)));
	}

	/**
	 * The result only says whether the login call was issued; the real login outcome arrives later
	 * in vpnCallback. Case 0 uses a fixed certificate file and password, and case 1 uses the name
	 * and password from vpnParams.
	 */
	private void doVpnLogin(int authType) {
		boolean result = false;
		Log.d(tag, "doVpnLogin authType " + authType);
		SangforAuth sf = SangforAuth.getInstance();

		switch (authType) {
		case 0:
			sf.setLoginParam("CertAuth.Certs.PassWord", "CERT_PASSWORD_PLACEHOLDER");
			sf.setLoginParam("CertAuth.Certs.P12File", "/sdcard/csh/csh.p12");
			result = sf.vpnLogin(0);
			break;
		case 1:
			sf.setLoginParam("NamePasswordAuth.name", vpnParams.getVpnUserName());
			sf.setLoginParam("NamePasswordAuth.password", vpnParams.getVpnPassword());
			result = sf.vpnLogin(1);
			break;
		case 2:
			// smsCodeEt is set by initSmsControls, so case 2 depends on createSmsDialog having
			// run; only the dialog's confirm button calls it.
			sf.setLoginParam("Message.Auth.Code", smsCodeEt.getText().toString().trim());
			result = sf.vpnLogin(2);
			break;
		default:
			Log.w(tag, "default authType " + authType);
			break;
		}
		if (result) {
			Log.i(tag, "success to call login method");

		} else {
			Log.i(tag, "fail to call login method");
		}
	}

	private EditText smsCodeEt;

	/**
	 * The view is inflated again on each call. Cancel does nothing, so the login simply stays
	 * unfinished.
	 */
	private void createSmsDialog() {
		initSmsControls();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dialog = builder.setTitle("短信认证").setView(smsView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				doVpnLogin(2);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface di, int which) {

			}
		}).create();
		dialog.show();
	}

	private View smsView;

	private void initSmsControls() {
		smsView = LayoutInflater.from(context).inflate(R2.Layout.sangvpn_sms, null);
		smsCodeEt = (EditText) smsView.findViewById(R2.Id.sang_vpn_sms_code_et);
		final Button smsAgainBtn = (Button) smsView.findViewById(R2.Id.sang_vpn_sms_again_btn);
		smsAgainBtn.setOnClickListener(new View.OnClickListener() {
			SangforAuth sForward = SangforAuth.getInstance();

			Boolean res = false;

			@Override
			public void onClick(View view) {
				smsAgainBtn.setEnabled(false);
				// vpnLogin(3) asks the SDK to send a new code, and the button stays disabled until
				// the countdown ends.
				res = sForward.vpnLogin(3);

				final Handler timeHandler = new Handler();
				// The first run is immediate with time 30, and each run reposts itself after 1000
				// ms. The label counts 30 down to 0 (31 ticks), and the next run, at time -1,
				// restores the label and re-enables the button, about 31 seconds later.
				timeHandler.post(new Runnable() {
					int time = 30;

					@Override
					public void run() {
						if (time >= 0) {
							timeHandler.postDelayed(this, 1000);
							smsAgainBtn.setText(context.getResources().getString(R2.String.sang_vpn_sms_again) + "(" + time + ")");
							time--;
						} else {
							String str = context.getResources().getString(R2.String.sang_vpn_sms_again);
							smsAgainBtn.setText(str);
							smsAgainBtn.setEnabled(true);
						}
					}
				});

				if (res)
					Log.d(tag, "重新获取验证码成功");
				else
					Log.d(tag, "重新获取验证码失败");
			}
		});
	}

	@Override
	public void vpnCallback(int vpnResult, int authType) {
		SangforAuth sf = SangforAuth.getInstance();
		Log.d("YYYYYY", "vpnResult" + vpnResult + "  authType" + authType);
		// -2 and -1 are failures reported to the listener, and 3 is reported only to the logout
		// listener. Any unlisted code is treated as an error even though its log text reads as a
		// logout.
		switch (vpnResult) {

		case -2:
			if(listener!=null){
				mVpnResult.setMessage(sf.vpnGeterr());
				listener.onError(mVpnResult);
			}
			Log.i(tag, "RESULT_VPN_INIT_FAIL, error is " + sf.vpnGeterr());
			return;
		case -1:
			if(listener!=null){
				mVpnResult.setMessage(sf.vpnGeterr());
				listener.onError(mVpnResult);
			}
			Log.i(tag, "RESULT_VPN_AUTH_FAIL, error is " + sf.vpnGeterr());
			return;
		case 1:
			// Result 1 always starts name/password login, whatever authType the SDK passed.
			doVpnLogin(1);
			return;
		case 2: {
			
			// With authType 0 or 2 another login step is started and its result returns here.
			// onSuccess is reached only when result 2 arrives with any other authType.
			if (0 == authType) {
				doVpnLogin(authType);
				return;
			}

			if (2 == authType) {
				createSmsDialog();
				return;
			}

			Log.i(tag,"welcom to sangfor sslvpn!");
			if(listener!=null){
				mVpnResult.setMessage(sf.vpnGeterr());
				listener.onSuccess(mVpnResult);
			}
			
			return;
		}

		case 3:
			if(logoutListener!=null){
				logoutListener.onLogout(sf.vpnGeterr());
			}
			Log.i(tag, "RESULT_VPN_AUTH_LOGOUT");
			return;
		default:
			if(listener!=null){
				mVpnResult.setMessage(sf.vpnGeterr());
				listener.onError(mVpnResult);
			}
			Log.i(tag, "RESULT_VPN_AUTH_LOGOUT");
			return;
		}
	}


	@Override
	public void vpnRndCodeCallback(byte[] rndCode) {
	}

	@Override
	public void reloginCallback(int reloginResult, int authType) {
		
		
	}
	
	@Override
	public int vpnStatus() {
		int vpnStatus = 0;
		int status = SangforAuth.getInstance().vpnQueryStatus();
		Log.d(tag, "sangVpn 状态:"+status);
		// SDK status 5 maps to 2 and status 2 maps to 1; every other status stays 0.
		switch(status){
		case 5:
			vpnStatus = 2;
			break;
		case 2:
			vpnStatus = 1;
			break;
		}
		
		return vpnStatus;
	}
}
