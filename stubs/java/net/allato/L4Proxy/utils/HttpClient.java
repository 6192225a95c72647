// Stand-in for the L4Proxy SDK utilities, which no registry serves: asks the platform, through the
// local proxy port, for the single-sign-on info of a service provider. The vendor's request path is
// not known; this uses the platform's sso path family (/service/authn/sso/...) as SsoAuth does.
package net.allato.L4Proxy.utils;

import java.net.URLEncoder;

public class HttpClient {
    private static HttpClient instance;

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public String post_getSSoInfo(String ip, String port, String certTitle, String serviceProviderId, String title, String cookie) {
        try {
            String url = "http://" + ip + ":" + port + "/service/authn/sso/info";
            String body = "serviceproviderid=" + URLEncoder.encode(nz(serviceProviderId), "UTF-8")
                    + "&certtitle=" + URLEncoder.encode(nz(certTitle), "UTF-8")
                    + "&title=" + URLEncoder.encode(nz(title), "UTF-8")
                    + "&cookie=" + URLEncoder.encode(nz(cookie), "UTF-8");
            return NetHelper.getInstance().postHttps(url, body);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
