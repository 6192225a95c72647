/*
 * Sets up the ISCP proxy SDK at launch and moves on to LoadingActitity once the SDK reports
 * success. onCreate calls initSecureConnection. When the factory reports MODE_NONE, that method
 * runs SslConnectTask, which starts ten IscpThread connections to the host and port taken from
 * string resources. This activity is registered as the callback in setup. The result arrives
 * through onProxyResult and is forwarded to the handler: 0 opens the loading screen, and any other
 * value shows a toast and goes back.
 */
package com.syrotro.gris.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evtevia.epri.iscp.ProxyCallback;
import com.evtevia.epri.iscp.ProxySocketImplFactory;
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.security.vpn.MDMobile.IscpThread;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;

public class GWMobileInitActivity extends BaseActivity implements ProxyCallback {
    private final String TAG = "GWMobileInitActivity";

    private ProxySocketImplFactory proxyFactory;

    private AppContext appContext;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                startActivity(new Intent(GWMobileInitActivity.this, LoadingActitity.class));
            } else {
                DialogUtils.showToast(GWMobileInitActivity.this, "建立安全连接失败");
                onBackPressed();
            }
        }
    };


    @Override
    public void onProxyResult(int result) {
        // Posting through the handler runs the reaction on the thread that created it, here the
        // main thread, where starting activities and showing toasts happen.
        handler.sendEmptyMessage(result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);
        appContext = getAppContext();
        initSecureConnection();
    }

    /**
     * 初始化SDK,建立安全连接
     */
    private void initSecureConnection() {
        // Keeps the factory from being set up twice on the same activity instance.
        if (proxyFactory == null) {
            proxyFactory = ProxySocketImplFactory.getInstance();
            // The SDK gets a private app directory for its cache, plus this activity as its result
            // callback.
            proxyFactory.setup(this.getDir("iscp-sdk-cache", Context.MODE_PRIVATE), this);
            if (proxyFactory.getMode() == ProxySocketImplFactory.MODE_NONE) {
                String url = ContextHolder.getString2(R.string.iscp_server_host);
                new SslConnectTask().execute(url);
            } else if (proxyFactory.getMode() == ProxySocketImplFactory.MODE_PROXY) {

            }
        }
    }

    /**
     * 以https形式连接服务器
     */
    private class SslConnectTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            return (connectThreads(params));
        }

        @Override
        protected void onPostExecute(Integer result) {
            onConnectResult(result);
        }

        protected Integer connectThreads(String... params) {
            // Ten threads run against the same host and port; the port resource must parse as an
            // integer, or parseInt throws.
            int sslThreadnum = 10;
            Log.d(TAG, "####sslThreadnum is " + sslThreadnum);
            for (int i = 0; i < sslThreadnum; i++) {
                new Thread(new IscpThread(proxyFactory, params[0], Integer.parseInt(ContextHolder.getString2(R.string.iscp_server_port)))).start();
            }
            // Returns 0 as soon as the threads are started; the connection outcome comes later
            // through onProxyResult.
            return 0;
        }

        protected void onConnectResult(Integer result) {
            if (result != 0) {
            }
        }
    }

}
