package net.allato.L4Proxy;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import net.allato.L4Proxy.utils.AESEncryptor;
import net.allato.L4Proxy.utils.HttpClient;

import org.json.JSONObject;

public class L4ProxyArd {
	static {
		// Runs when the class is first initialized, so the native methods below resolve against
		// this library; if it cannot load, initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("L4Proxy");
	}
	
	/**
	 * Read only in the constructor, so a setUseHook call after the singleton exists has no effect.
	 */
	private static Context ctx = null;
	
	public static void setUseHook(Context context){
		ctx = context;
	}
	
	private native void nHook(byte[] libDir);
	
	private native String nL4ProxyGetCertificate(byte[] certPath);
	private native SubjectInfo nL4ProxyGetCertificateSubject(byte[] certPath);
	private native int nL4ProxyGetPolicyFromSafeGate(); //返回策略列表
	
	private native int nL4ProxyShakeHandsWithVPN(byte[] addrAndPort, 
			int authPolicy, byte[] certPath, byte[] certPassword, byte[] algorithmType);
	
	private native int nL4ProxyServiceRun(byte[] addrAndPort); //返回 App侧请求端口
	private native int nLoginWithPass(byte[] userName, int passway, byte[] password, byte[] otpCert);

	
	private L4ProxyArd(){
		if (ctx != null){
			nHook(ctx.getApplicationInfo().nativeLibraryDir.getBytes());
		}
	}
	
	/**
	 * Empty until L4ProxyConnectVPN succeeds in reading its config, so an earlier getSSoInfo
	 * passes ":" as the address.
	 */
	public static String platIp="";
	public static String platPort="";
	public static String cookie="";
	
	private static L4ProxyArd instance=null;
	/**
	 * Passed as the certificate path to native calls and also used as the parent directory of
	 * ipConfig.txt.
	 */
	private static String certFilePath = Environment.getExternalStorageDirectory().getPath() +"/platform";
	
	
	public static synchronized L4ProxyArd getInstance(){
		if (instance==null){
			instance = new L4ProxyArd();
		}
		return instance;
	}
	
	
	public String getCertBase64(String certPath){
		return nL4ProxyGetCertificate(certPath.getBytes());
	}
	
	public SubjectInfo getCertSubject(String certpath){
		return nL4ProxyGetCertificateSubject(certpath.getBytes());
	}
	
	/**
	 * Splits the DN on commas and returns the first segment containing "CN=" with that text
	 * removed, untrimmed; for "O=Org, CN=user1" it returns " user1".
	 */
	public String getCertCN(String certpath){
		SubjectInfo subjectInfo = nL4ProxyGetCertificateSubject(certpath.getBytes());
		if (subjectInfo != null){
			// Decodes with the platform default charset.
			String dn = new String(subjectInfo.bDN);
			System.out.println("dn="+dn);
			String[] subjectDN = dn.split(",");
			for (int i=0;i<subjectDN.length;i++){
				if (subjectDN[i].contains("CN=")){
					return subjectDN[i].replace("CN=", "");
				}
			}
		}
		return null;
	}
	/**
	 * Unlike getCertCN, this reads the fixed certFilePath, trims each segment and needs it to
	 * start with "T="; " T=Manager" yields "Manager", and no match gives null.
	 */
	public String getTitle(){
		SubjectInfo subjectInfo = nL4ProxyGetCertificateSubject(certFilePath.getBytes());
		if (subjectInfo != null){
			String dn = new String(subjectInfo.bDN);
			String[] subjectDN = dn.split(",");
			for (int i=0;i<subjectDN.length;i++){
				if (subjectDN[i].trim().startsWith("T=")){
					System.out.println("T="+subjectDN[i].trim().replace("T=", ""));
					return subjectDN[i].trim().replace("T=", "");
				}
			}
		}
		return null;
	}
	
	public String getSSoInfo(String serviceProviderId,String title)
	{
		// Starts the local service on every call; the returned port is used without a check.
		int port = L4ProxyServiceRun(platIp+":"+platPort);
		
		String result = HttpClient.getInstance().post_getSSoInfo("127.0.0.1",String.valueOf(port),getTitle(),serviceProviderId,title,cookie);	
		
		return result;
	}
	
	/**
	 * The file's lines are joined without separators, and all six keys are required. A missing key
	 * throws, and the method returns false, but static fields assigned before that key keep their
	 * new values.
	 */
	public boolean L4ProxyConnectVPN(){
		boolean ret=false;
		String vpnIp="",vpnPort="";
		AESEncryptor aes = new AESEncryptor();
		try {
			File file = new File(certFilePath+"/ipConfig.txt");
			BufferedReader reader = new BufferedReader(new FileReader(file));
			StringBuffer buffer = new StringBuffer();
			String readLine="";
			while((readLine=reader.readLine())!=null){
				System.out.println("readline:"+readLine);

				buffer.append(readLine);
			}
			reader.close();
			JSONObject jsonObject = new JSONObject(buffer.toString());
			vpnIp = jsonObject.getString("vpnIp");
			vpnPort = jsonObject.getString("vpnPort");
			platIp = jsonObject.getString("platIp");
			platPort = jsonObject.getString("platPort");
			cookie = jsonObject.getString("cookie");
			String certPassword = jsonObject.getString("cerPass");
			certPassword = aes.decrypt(certPassword);
			// Uses policy 0 and an empty algorithm; only a native result of 0 counts as connected.
			if (0==L4ProxyShakeHandsWithVPN(vpnIp+":"+vpnPort,0,certFilePath,certPassword,"")){
				ret = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			ret=false;
		}
		
		return ret;
	}
	
	/**
	 * A null String argument throws NullPointerException from getBytes before the native call.
	 */
	public int L4ProxyShakeHandsWithVPN(String addrAndPort, 
											int authPolicy, String certPath, String certPassword, String algorithmType){
	
		return nL4ProxyShakeHandsWithVPN(addrAndPort.getBytes(), authPolicy, certPath.getBytes(), certPassword.getBytes(), algorithmType.getBytes());
		
	}
	
	public int L4ProxyGetPolicyFromSafeGate(){//返回策略列表
		
		return nL4ProxyGetPolicyFromSafeGate();
		
	}
	
	
	
	public int L4ProxyServiceRun(String addrAndPort){
		return nL4ProxyServiceRun(addrAndPort.getBytes()); 
	}
	
	public String L4ProxyConnectServer(String addrAndPort){
		int port = L4ProxyServiceRun(addrAndPort);
		return "127.0.0.1:"+port;
	}
	
	public int L4ProxyLoginWithPass(String userName, int passway, String password, String otpCert){
		
		return nLoginWithPass(userName.getBytes(), passway, password.getBytes(), otpCert.getBytes());
		
	}
	
}
