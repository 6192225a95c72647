/*
 * Adapts the L4Proxy library to the IVpn interface. connect() starts a background thread that asks
 * the library to connect and then requests a local service port for "host:port". The outcome is
 * posted as a message to a Handler, which calls the registered listener on that Handler's thread.
 * The obtained port goes into a static field, so getL4ProxyUrl() builds a loopback URL from
 * whichever connection succeeded last. logout, destroyVpn and vpnStatus do no library work here.
 */
package com.syrotro.android.tools.security.vpn.l4proxy;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.sangfor.ssl.common.VpnCommon;
import com.syrotro.android.tools.security.vpn.IVpn;
import com.syrotro.android.tools.security.vpn.VpnParams;
import com.syrotro.android.tools.security.vpn.VpnResult;

import net.allato.L4Proxy.L4ProxyArd;

public class L4ProxyVpn  implements IVpn{
	
	private Context context;
	private VpnParams vpnParams;
	private String mServerHost;
	private String mServerPort ;
	/**
	 * Static and shared by every instance; it stays 80 until a connect succeeds or setVpnPort is
	 * called.
	 */
	private static int mVpnPort = 80;
	/**
	 * The Handler below dispatches on these four message codes.
	 */
	private static final int VPN_CONTECT_SUCCESS = 1;
	private static final int VPN_CONTECT_ERROR = 2;
	private static final int SIGN_LOGIN_INFO_SUCCESS = 3;
	private static final int SIGN_LONG_INFO_ERROR = 4;
	private IVpn.VpnCallBackListener listener;
	private IVpn.VpnLogoutListener logoutListener;
	private VpnResult mVpnResult = new VpnResult("l4ProxyVpn");
	
	public L4ProxyVpn(Context context,VpnParams vpnParams) {
		this.context = context;
		this.vpnParams = vpnParams;
		setHostPort(this.vpnParams.getVpnHost(), this.vpnParams.getVpnPort());
	}
	
	@Override
	public void connect() {
		createVpn();
	}
	
	@Override
	public void logout(VpnLogoutListener logoutListener) {
		this.logoutListener = logoutListener;
	}

	
	@Override
	public void destroyVpn() {
		
	}

	@Override
	public int vpnStatus() {
		return 0;
	}
	@Override
	public void setOnCallBackListener(VpnCallBackListener listener) {
		this.listener = listener;
	}
	

	
	private void createVpn(){
		new Thread(){
			@Override
			public void run() {
				if(L4ProxyArd.getInstance().L4ProxyConnectVPN()){
					Log.i(L4ProxyVpn.class.getSimpleName(),String.format("---------------------%d------------------------------", VpnCommon.ipToLong(mServerHost)));
					// The port is stored before the success message is sent, so a listener calling
					// getL4ProxyUrl() in onSuccess sees the new port.
					mVpnPort = getPolicyPort(mServerHost,mServerPort);
					handler.sendEmptyMessage(VPN_CONTECT_SUCCESS);
				}else{
					handler.sendEmptyMessage(VPN_CONTECT_ERROR);
				}
			}
		}.start();
	}
	
	/**
	 * Passes the library a single "host:port" string, e.g. host plus "443", and returns its port
	 * unchanged.
	 */
	private int getPolicyPort(String HOSTIP ,String hostPort){
		int port;
		port = L4ProxyArd.getInstance().L4ProxyServiceRun(HOSTIP+":"+hostPort);
		return port;
	}
	
	private void getSSoInfo(final String username,final String password){
		String singInfo = L4ProxyArd.getInstance().getSSoInfo(username,password);
		// A null result counts as failure; either message only shows a toast through the Handler.
		if(singInfo == null){
			Log.i("MainActivity", "获取单点登录信息失败");
			handler.sendEmptyMessage(SIGN_LONG_INFO_ERROR);
		}else{
			handler.sendEmptyMessage(SIGN_LOGIN_INFO_SUCCESS);
			Log.i("MainActivity", "获取单点登录信息成功，result="+singInfo);
		}
	}
	
	/**
	 * Integer.valueOf only validates the port. A non-numeric, empty or null value throws
	 * NumberFormatException and becomes "80", while valid text is kept as a string.
	 */
	private void setHostPort(String HOSTIP,String hostPort){
		try{
			Integer.valueOf(hostPort);
		}catch(NumberFormatException e){
			hostPort = "80";
		}
		this.mServerHost =HOSTIP;
		this.mServerPort =hostPort;
	}


	/**
	 * The Handler is bound to the looper of the thread that builds this object. With no listener
	 * set, connect results are dropped, and the single mVpnResult has its message overwritten on
	 * each report.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VPN_CONTECT_SUCCESS:
				Log.i("MainActivity", "vpn连接成功");
				if(listener!=null){
					mVpnResult.setMessage("vpn连接成功");
					listener.onSuccess(mVpnResult);
				}
				break;
			case VPN_CONTECT_ERROR:
				Log.i("MainActivity", "vpn连接失败");
				if(listener!=null){
					mVpnResult.setMessage("vpn连接失败");
					listener.onError(mVpnResult);
				}
				break;
			case SIGN_LOGIN_INFO_SUCCESS:
				Toast.makeText(context, "获取单点信息成功！", Toast.LENGTH_SHORT)
						.show();
				break;
			case SIGN_LONG_INFO_ERROR:
				Toast.makeText(context, "获取单点信息失败！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};

	
	public static String getL4ProxyUrl(){
		return "http://127.0.0.1:"+mVpnPort;
	}
	
	/**
	 * This overload ignores the stored port and formats only the given one.
	 */
	public static String getL4ProxyUrl(int port){
		return "http://127.0.0.1:"+port;
	}
	
	
	public static void setVpnPort(int port){
		mVpnPort = port;
	}
}
