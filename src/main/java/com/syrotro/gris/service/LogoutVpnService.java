package com.syrotro.gris.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.syrotro.android.tools.security.vpn.IVpn;
import com.syrotro.android.tools.security.vpn.VpnHelper;

public class LogoutVpnService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service stops itself only once the logout callback has fired and the VPN has been
        // destroyed.
        VpnHelper.getInstance().logout(new IVpn.VpnLogoutListener() {
            @Override
            public void onLogout(String result) {
                VpnHelper.getInstance().destroyVpn();
                LogoutVpnService.this.stopSelf();
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }
}
