/*
 * Defines the contract a VPN implementation must meet: connect, log out with a completion
 * callback, destroy, report status as one of the constants below, and accept a listener for
 * success and error results.
 */
package com.syrotro.android.tools.security.vpn;

public interface IVpn {
	//返回vpn的状态
	public static final int VPN_STATUS_UNSTART=0;
	public static final int VPN_STATUS_INIT_OK=1;
	public static final int VPN_STATUS_OK=2;
	
	
	//退出vpn
	public void logout(VpnLogoutListener logoutListener);
	
	//连接vpn
	public void connect();
	
	//vpn的状态
	public int vpnStatus();
	
	//销毁vpn
	public void destroyVpn();
	
	//设置vpn成功或失败回调的方法
	public void setOnCallBackListener(VpnCallBackListener callBackListener);
	
	//vpn退出回调	
	public interface VpnLogoutListener{
		/**
		 * VpnHelper calls this with null when no VPN was ever created.
		 */
		public void onLogout(String errorMsg);
	}		
	
	//成功或失败的回调	
	public interface VpnCallBackListener{		
		//成功回调
		public void onSuccess(VpnResult vpnResult);
		//失败回调
		public void onError(VpnResult vpnResult);
	}
}
