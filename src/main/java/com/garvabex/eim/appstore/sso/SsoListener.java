/*
 * Callback for the SSO flow: onToken gets the token and parsed user, and onResult gets status
 * codes.
 */
package com.garvabex.eim.appstore.sso;

public interface SsoListener {

    void onToken(String token, UserInfo userInfo);

    void onResult(SsoResult result);
}
