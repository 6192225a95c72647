/*
 * Dialog-style screen for editing the active server settings: the HTTP address and the VPN host,
 * port, user and password. The views are filled from the app's current SettingInfo on each resume,
 * and the user's security settings decide whether the VPN block is visible and whether any field
 * is editable. On save, unchanged settings are stored and the screen closes. Changed settings open
 * a confirm dialog whose negative-button callback logs out of the VPN and stores the settings.
 * That callback copies them into every selected server entry, reloads the server config and
 * service, and restarts at LoadingActitity.
 */
package com.syrotro.gris.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.module.ServerConfigInfo;
import com.syrotro.android.tools.security.SecurityHelper;
import com.syrotro.android.tools.security.bing.ServerConfigInfoCtl;
import com.syrotro.android.tools.security.bing.SettingInfo;
import com.syrotro.android.tools.security.login.SecuritySettingInfo;
import com.syrotro.android.tools.security.vpn.IVpn;
import com.syrotro.android.tools.security.vpn.VpnHelper;
import com.syrotro.gris.R;
import com.syrotro.gris.download.EditableUtils;

public class ServerSetActivity extends BaseActivity implements View.OnClickListener {

    private EditText urlEdit;

    private CheckBox vpnCheck;
    private EditText vpnHostEdit;
    private EditText vpnPortEdit;
    private EditText vpnUserEdit;
    private EditText vpnPasswordEdit;

    private Button passButton;
    private Button cancelButton;

    private LinearLayout vpnLayout;

    /**
     * The object saveSettings edits in place and later passes to SecurityHelper.saveSettingInfo.
     */
    private SettingInfo settingInfo;

    private SecuritySettingInfo securityInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("服务设置");
        setContentView(R.layout.server_set);
        // Touches outside the dialog-style window do not close it.
        setFinishOnTouchOutside(false);
        settingInfo = getAppContext().getCurrentSettingInfo();
        securityInfo = SecurityHelper.getSecuritySettingInfo();
        initViews();
    }

    private void initViews() {
        urlEdit = (EditText) findViewById(R.id.server_url_et);

        vpnCheck = (CheckBox) findViewById(R.id.server_setting_use_vpn_cb);
        vpnHostEdit = (EditText) findViewById(R.id.server_setting_vpn_host_et);
        vpnPortEdit = (EditText) findViewById(R.id.server_setting_vpn_port_et);
        vpnUserEdit = (EditText) findViewById(R.id.server_setting_vpn_username_et);
        vpnPasswordEdit = (EditText) findViewById(R.id.server_setting_vpn_password_et);

        passButton = (Button) findViewById(R.id.server_setting_pass_btn);
        cancelButton = (Button) findViewById(R.id.server_setting_cancel_btn);

        passButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        vpnLayout = (LinearLayout) findViewById(R.id.server_setting_vpn_layout);

        // With no security info, everything stays visible and editable; the read flag hides only
        // the VPN block, and the edit flag disables every input.
        if (securityInfo != null) {
            if (!securityInfo.isReadVpnAndServerInfo()) {
                vpnLayout.setVisibility(View.GONE);
            }
            if (!securityInfo.isEditVpnAndServerInfo()) {
                urlEdit.setEnabled(false);
                vpnCheck.setEnabled(false);
                vpnHostEdit.setEnabled(false);
                vpnPortEdit.setEnabled(false);
                vpnUserEdit.setEnabled(false);
                vpnPasswordEdit.setEnabled(false);
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the views are overwritten with the values held in settingInfo
        // each time the screen returns to the front.
        fillFields();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("setting", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.server_setting_cancel_btn:
            finish();
            break;
        case R.id.server_setting_pass_btn:
            saveSettings();
            break;
        }
    }

    private void fillFields() {
        urlEdit.setText(settingInfo.getHttpUrl());
        vpnCheck.setChecked(settingInfo.isUseVpn());
        vpnHostEdit.setText(settingInfo.getVpnHost());
        vpnPortEdit.setText(settingInfo.getVpnPort());
        vpnUserEdit.setText(settingInfo.getVpnUserName());
        vpnPasswordEdit.setText(settingInfo.getVpnPassword());
    }

    private void saveSettings() {
        // Fetched again to compare against the edited settingInfo with isSameSetting.
        final SettingInfo info = getAppContext().getCurrentSettingInfo();
        // The URL is written before the VPN check, so settingInfo already holds it even when the
        // blank-field toast stops the save.
        settingInfo.setHttpUrl(urlEdit.getText().toString());
        // With VPN checked, host, user and password must be non-blank, but the port may be empty;
        // the URL is not trimmed while the VPN fields are.
        if (vpnCheck.isChecked() && (EditableUtils.isBlank(vpnHostEdit.getText()) || EditableUtils.isBlank(vpnUserEdit.getText()) || EditableUtils.isBlank(vpnPasswordEdit.getText()))) {
            DialogUtils.showToast(this, ContextHolder.getString2(R.string.server_setting_vpn_empty_tip));
        } else {
            settingInfo.setUseVpn(vpnCheck.isChecked());
            settingInfo.setVpnHost(EditableUtils.getTrimmedText(vpnHostEdit.getText()));
            settingInfo.setVpnPort(EditableUtils.getTrimmedText(vpnPortEdit.getText()));
            settingInfo.setVpnUserName(EditableUtils.getTrimmedText(vpnUserEdit.getText()));
            settingInfo.setVpnPassword(EditableUtils.getTrimmedText(vpnPasswordEdit.getText()));
            // Unchanged settings skip the dialog and go straight to the save in the else branch.
            if (!info.isSameSetting(settingInfo)) {
                DialogUtils.showConfirmDialog(this, "提示", "服务信息发生变更，点击确定应用将重新连接", "取消", "确定", new DialogUtils.ButtonListener() {

                    @Override
                    public void onPositiveButtonClick(DialogInterface dialog, int which) {
                        // This callback only closes the dialog: nothing is saved and the screen
                        // stays open.
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeButtonClick(DialogInterface dialog, int which) {
                        // All of the apply work happens here, and only after the VPN logout calls
                        // back.
                        VpnHelper.getInstance().logout(new IVpn.VpnLogoutListener() {

                            @Override
                            public void onLogout(String result) {
                                VpnHelper.getInstance().destroyVpn();
                                SecurityHelper.saveSettingInfo(settingInfo);
                                // getCurrentSettingInfo reads the server back from the selected server entry, so the
                                // change goes there too, and later requests use it.
                                ServerConfigInfoCtl configCtl = new ServerConfigInfoCtl();
                                for (ServerConfigInfo config : configCtl.get()) {
                                    // Every entry flagged as selected receives the new values; if
                                    // none is flagged, the list is saved unchanged.
                                    if (config.isSelect()) {
                                        config.setHttpUrl(settingInfo.getHttpUrl());
                                        config.setUseVpn(settingInfo.isUseVpn());
                                        config.setVpnHost(settingInfo.getVpnHost());
                                        config.setVpnPort(settingInfo.getVpnPort());
                                        config.setVpnUserName(settingInfo.getVpnUserName());
                                        config.setVpnPassword(settingInfo.getVpnPassword());
                                    }
                                }
                                configCtl.save(configCtl.get());
                                // The server config is reloaded before initService so the service
                                // starts with the updated entry.
                                getAppContext().setServerConfig(ServerConfigInfoCtl.getSelectionServerConfigInfo(ServerSetActivity.this));
                                getAppContext().initService();
                                // Restarts the flow at the loading screen so later requests use
                                // the new server.
                                startActivity(new Intent(ServerSetActivity.this, LoadingActitity.class));
                                finish();
                            }
                        });
                    }
                });
            } else {
                // Equal settings are still saved, which also keeps the URL written earlier.
                SecurityHelper.saveSettingInfo(settingInfo);
                finish();
            }
        }
    }
}
