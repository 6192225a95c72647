/*
 * Keeps a single-sign-on session as JSON in a file on external storage, encrypted with
 * CryptoHelper under the fixed key SMK. ssoAuthByCert posts the password, service provider id and
 * base64 certificate to the platform. On status "success" it replaces the file with the encrypted
 * response. ssoAuthBySession sends the stored session id and, on success, rewrites the file with
 * the new issueInstant. checkSessionValidate compares issueInstant plus TTL with the clock, and
 * ssoLogout deletes the file.
 */
package net.allato.L4Proxy;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import net.allato.L4Proxy.utils.CryptoHelper;
import net.allato.L4Proxy.utils.NetHelper;

import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SsoAuth {
	/**
	 * Encrypts and decrypts ssoInfo.dat, so files written under another value no longer decrypt to
	 * the stored JSON.
	 */
	private static final String SMK = "<SSO_INFO_KEY>";
	private static final String STATUS_SUCCESS = "success";
	private static final String KEY_SSO_SESSION = "sessionid";
	private static final String KEY_SSO_ISSUEINSTANT = "issueInstant";
	private static final String KEY_SSO_TTL = "TTL";
	private static final String certPath = Environment.getExternalStorageDirectory().getPath()+"/Middleware";
	private String ssoInfoFile = Environment.getExternalStorageDirectory().getPath()+"/Middleware/ssoInfo.dat";
	public String TAG=this.getClass().getName();
	private static SsoAuth instance=null;
	private SsoAuth(){
		
	}
	public static synchronized SsoAuth getInstance(){
		if (instance==null){
			instance = new SsoAuth();
		}
		return instance;
	}
	/**
	 * Reads available() bytes in one read, which for a file stream is the remaining size, then
	 * closes the stream and decodes the bytes as UTF-8.
	 */
	private String streamRead(InputStream is) throws IOException{
		byte[] bResult = new byte[is.available()];
		is.read(bResult);
		is.close();
		String s = EncodingUtils.getString(bResult, HTTP.UTF_8);
		return s;		
	}
	/**
	 * Returns null when the file is missing or when reading or decrypting throws.
	 */
	private String getDeSsoInfo(){
		String result = null;
		File file = new File(ssoInfoFile);
		if (!file.exists())
		{
			return null;
		}
		try {
			FileInputStream fin = new FileInputStream(file);
			String s=streamRead(fin);
			result = CryptoHelper.decrypt(SMK, s);
			System.out.println("result="+(result != null ? "decrypted" : "null"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	/**
	 * 判断Session是否仍然有效
	 */
	public Boolean checkSessionValidate(){
		// The session counts as expired when (now minus issueInstant in ms) / 1000 exceeds TTL.
		// With issueInstant 1,000,000, TTL 3600 and now 4,601,000, that is 3601 > 3600, so false.
		// Integer division makes 3600.9 s still valid. A missing or non-numeric key is caught and
		// gives false.
		Boolean result=false;
		String ssoInfo = getDeSsoInfo();
		if (ssoInfo == null)
		{
			return false;
		}
		try {
			JSONObject jasonObj = new JSONObject(ssoInfo);
			String sessionId = jasonObj.getString(KEY_SSO_SESSION);
			if (sessionId==null || sessionId.equals("")){
				return false;
			}
			System.out.println("session="+(sessionId != null ? "present" : "null"));
			long currtime = System.currentTimeMillis();
			long IssueInstant = jasonObj.getLong(KEY_SSO_ISSUEINSTANT);
			int ttl = jasonObj.getInt(KEY_SSO_TTL);
			if ( ((currtime - IssueInstant) / 1000) > ttl){
				return false;
			}
			result = true;
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String ssoAuthByCert(String password,String serviceProviderId,String result_platform){
		String result="";
		// The endpoint path is appended directly to the base address passed in.
		String url = result_platform+"/service/authn/sso/certificate";
		// The single-argument URLEncoder.encode uses the platform default charset.
		String body = "ip=192.168.1.110&serviceproviderid="+URLEncoder.encode(serviceProviderId)+"&password="+URLEncoder.encode(password);
		body +="&certificate="+URLEncoder.encode(L4ProxyArd.getInstance().getCertBase64(certPath));
		
		result = NetHelper.getInstance().postHttps(url, body);
		System.out.println("retSsoInfo="+result);
		
		try {
			// The raw response is returned whatever its status. Non-JSON text throws, is caught,
			// and leaves the file untouched.
			if((result!=null&&!result.equals(""))&&new JSONObject(result).getString("status").equals(STATUS_SUCCESS))
			{
				// Deletes the old file before encrypting, so if encrypt or the write throws, no
				// session remains stored.
				ssoLogout();
				String inputText = CryptoHelper.encrypt(SMK, result);
				FileWriter fileWriter = new FileWriter(ssoInfoFile);
				fileWriter.write(inputText);
				fileWriter.flush();
				fileWriter.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns null when nothing is stored or on any exception. A non-success response is returned
	 * as-is and the file is kept.
	 */
	public String ssoAuthBySession(String serviceProviderId,String result_platform){
		String url = result_platform+"/service/authn/sso/session";
		String result=null;
		String ssoInfo = getDeSsoInfo();
		if (ssoInfo !=null) {
			try {
				JSONObject jasonObj = new JSONObject(ssoInfo);
				String body = "serviceproviderid="+URLEncoder.encode(serviceProviderId)+"&sessionid="+URLEncoder.encode(jasonObj.getString(KEY_SSO_SESSION));
				result = NetHelper.getInstance().postHttps(url, body);
				if (new JSONObject(result).getString("status").equals(STATUS_SUCCESS))
				{
					// Keeps sessionid and TTL from the original login and stores issueInstant as a
					// string, which checkSessionValidate's getLong converts back to a number.
					jasonObj.put(KEY_SSO_ISSUEINSTANT,new JSONObject(result).getString("issueInstant"));
					ssoLogout();
					String newSsoInfo = jasonObj.toString();
					System.out.println("newSsoInfo"+(newSsoInfo != null ? "saved" : "null"));
					String inputText = CryptoHelper.encrypt(SMK, newSsoInfo);
					FileWriter fileWriter = new FileWriter(ssoInfoFile);
					fileWriter.write(inputText);
					fileWriter.flush();
					fileWriter.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				result=null;
			}
		}
		
		return result;
	}
	
	public void ssoLogout(){
		File file = new File(ssoInfoFile);
		if (file.exists())
		{
			file.delete();
		}
	}
}
