/*
 * Resolves a host name on a new thread, connects the proxy socket factory to the resolved address
 * on the stored port, and then asks the factory for a mapped port. run() only starts that inner
 * thread and returns at once. The results are only logged and nothing is handed back to the
 * caller.
 */
package com.syrotro.android.tools.security.vpn.MDMobile;

import android.util.Log;

import com.evtevia.epri.iscp.ProxySocketImplFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IscpThread implements Runnable
{
	private  final String TAG = "iscpThread";
	private ProxySocketImplFactory mSocketFactory;
	private String Addr;
	int sslport;

	
	public IscpThread(ProxySocketImplFactory iscpSocket, String addr, int port)
	{
		this.mSocketFactory = iscpSocket;
		this.Addr           = addr;
		this.sslport        = port;
	}
	
	
	
	@Override
	public void run()
	{
		try
		{
			Thread th = new Thread()
			{
		
				public void run()
				{
					Log.d(TAG, " current thread ["+this.currentThread().getId()+"]");
					
					InetAddress inetAddress = null;
					int ret;
					try
					{
						inetAddress = InetAddress.getByName(Addr);
					}
					catch(UnknownHostException e)
					{
						e.printStackTrace();
						return;
					}
					
			        // InetAddress.toString() yields "hostname/address", or "/address" when no name
			        // is held, so element 1 is always the numeric address.
			        String[] addresses = inetAddress.toString().split("/");
					Log.d(TAG, addresses[1]);
					// The connect result is logged and then overwritten by the findMappedPort
					// result, which is also only logged.
					ret = mSocketFactory.connect(addresses[1],sslport);
					try
					{
						Log.d(TAG, "connectIscpServer ret:"+ret);
						ret = mSocketFactory.findMappedPort(InetAddress.getByName("192.168.0.133"), 8000);
						Log.d(TAG, "queryLocalPort ret:"+ret);
					}
					catch(UnknownHostException e)
					{
						e.printStackTrace();
					}
				}			
			};
			th.start();		
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
	
}
