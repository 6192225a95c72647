/*
 * Form for one server configuration entry: name, HTTP address, VPN switch with host, port, user
 * and password, and a network type picked on a separate screen. The caller sets operationType: 1
 * opens an empty form and 2 fills the form from the passed entry. On save, the field values are
 * copied into configInfo and validated, and the entry is returned to ServerConfigListActivity
 * under result code 1 or 2 matching the operation. The network type comes back from
 * NetTypeActivity as a whole ServerConfigInfo under result code 17, which replaces configInfo.
 */
package com.syrotro.gris.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.module.NetType;
import com.syrotro.android.tools.module.ServerConfigInfo;
import com.syrotro.gris.R;
import com.syrotro.gris.widget.switchbtn.SwitchButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerConfigDetailActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	private Button saveButton;

	private EditText nameEdit;
	private EditText urlEdit;
	private SwitchButton vpnSwitch;
	private EditText vpnUrlEdit;
	private EditText vpnPortEdit;
	private EditText vpnUserEdit;
	private EditText vpnPasswordEdit;
	private TextView netTypeName;
	private RelativeLayout netTypeLayout;

	private ServerConfigInfo configInfo;
	/**
	 * 1 means a new entry and 2 means an edit; any other value makes the save button just close
	 * the screen.
	 */
	private int operationType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_config_detail);
		initViews();
		bindListeners();
		loadConfig();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.back_btn);
		saveButton = (Button) findViewById(R.id.save_server_config_info_btn);

		nameEdit = (EditText) findViewById(R.id.server_config_info_title);
		urlEdit = (EditText) findViewById(R.id.server_config_info_url);
		vpnSwitch = (SwitchButton) findViewById(R.id.server_config_info_vpn_sb);
		vpnUrlEdit = (EditText) findViewById(R.id.server_config_info_vpn_url);
		vpnPortEdit = (EditText) findViewById(R.id.server_config_info_vpn_port);
		vpnUserEdit = (EditText) findViewById(R.id.server_config_info_vpn_username);
		vpnPasswordEdit = (EditText) findViewById(R.id.server_config_info_vpn_password);
		netTypeName = (TextView) findViewById(R.id.server_config_info_net_type_name);
		netTypeLayout = (RelativeLayout) findViewById(R.id.server_config_info_net_type_layout);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		netTypeLayout.setOnClickListener(this);
	}

	private void loadConfig() {
		// Falls back to an empty object, so configInfo is never null for fillConfig or for the
		// NetType screen.
		configInfo = (ServerConfigInfo) getIntent().getSerializableExtra("serverConfigInfo");
		if (configInfo == null) {
			configInfo = new ServerConfigInfo();
		}
		// 1 = new entry, 2 = edit existing entry
		operationType = getIntent().getIntExtra("serverConfigInfoOperationType", 0);
		// Case 1 leaves the fields blank; only case 2 copies the entry into the views.
		switch (operationType) {
		case 1:
			break;
		case 2:
			if (configInfo == null) {
				return;
			}
			nameEdit.setText(configInfo.getName());
			urlEdit.setText(configInfo.getHttpUrl());
			vpnSwitch.setChecked(configInfo.isUseVpn());
			vpnUrlEdit.setText(configInfo.getVpnHost());
			vpnPortEdit.setText(configInfo.getVpnPort());
			vpnUserEdit.setText(configInfo.getVpnUserName());
			vpnPasswordEdit.setText(configInfo.getVpnPassword());
			NetType type = configInfo.getSelectNetType();
			if (type != null) {
				// A chosen type shows its name; any other type shows its raw value.
				if (type.isChooseType()) {
					netTypeName.setText(type.getNetName());
				} else {
					netTypeName.setText(type.getNetValue());
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.save_server_config_info_btn:
			boolean result = false;
			switch (operationType) {
			case 1:
				// Fields are copied into configInfo before validation, because validateConfig
				// checks the object, not the views.
				fillConfig();
				result = validateConfig(configInfo);
				if (result) {
					Intent intent = new Intent(this, ServerConfigListActivity.class);
					intent.putExtra("serverConfigInfo", configInfo);
					// Result code 1 matches the "add" branch of
					// ServerConfigListActivity.onActivityResult, which appends the entry.
					setResult(1, intent);
					finish();
				}
				break;
			case 2:
				fillConfig();
				result = validateConfig(configInfo);
				if (result) {
					Intent editIntent = new Intent(this, ServerConfigListActivity.class);
					editIntent.putExtra("serverConfigInfo", configInfo);
					// Result code 2 makes the list replace the entry at its stored edit index.
					setResult(2, editIntent);
					finish();
				}
				break;

			default:
				// Closes with no result when operationType is neither 1 nor 2.
				finish();
				break;
			}
			break;
		case R.id.server_config_info_net_type_layout:
			Intent intent = new Intent(this, NetTypeActivity.class);
			intent.putExtra("serverConfigInfo", configInfo);
			// The whole entry goes to NetTypeActivity; only result code 17 is acted on when it
			// returns.
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * The network type is not copied here; it reaches configInfo only through onActivityResult.
	 */
	private void fillConfig() {
		configInfo.setName(nameEdit.getText().toString());
		configInfo.setHttpUrl(urlEdit.getText().toString());
		configInfo.setUseVpn(vpnSwitch.isChecked());
		configInfo.setVpnHost(vpnUrlEdit.getText().toString());
		configInfo.setVpnPort(vpnPortEdit.getText().toString());
		configInfo.setVpnUserName(vpnUserEdit.getText().toString());
		configInfo.setVpnPassword(vpnPasswordEdit.getText().toString());
	}

	private boolean validateConfig(ServerConfigInfo info) {
		boolean result = false;
		if (info == null) {
			return false;
		}
		if (TextUtils.isEmpty(info.getName())) {
			DialogUtils.showToast(this, "名称不能为空");
			return false;
		}
		if (TextUtils.isEmpty(info.getHttpUrl())) {
			DialogUtils.showToast(this, "服务地址不能为空");
			return false;
		}
		// The VPN host is required only when the switch is on; port, user and password are not
		// checked.
		if (vpnSwitch.isChecked()) {
			if (TextUtils.isEmpty(info.getVpnHost())) {
				DialogUtils.showToast(this, "VPN服务地址不能为空");
				return false;
			}
		}
		// Prepend a scheme when the address has none
		if (!info.getHttpUrl().startsWith("http://") && !info.getHttpUrl().startsWith("https://")) {
			info.setHttpUrl("http://" + info.getHttpUrl());
		}
		Pattern p = Pattern.compile("(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?");
		Matcher m = p.matcher(info.getHttpUrl());
		// matches() tests the whole string, so trailing characters outside the allowed set fail
		// it.
		result = m.matches();
		if (!result) {
			DialogUtils.showToast(this, "地址格式不正确，请从新输入");
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("xxxx", "onActivityResult");
		// Dispatches on the result code alone; requestCode is not checked.
		switch (resultCode) {
		case 17:
			if (data != null) {
				ServerConfigInfo info = (ServerConfigInfo) data.getSerializableExtra("serverConfigInfo");
				if (info != null) {
					NetType type = info.getSelectNetType();
					if (type.isChooseType()) {
						netTypeName.setText(type.getNetName());
					} else {
						netTypeName.setText(type.getNetValue());
					}
					// Typed fields are not lost when configInfo is replaced, because fillConfig
					// copies them from the views at save time.
					configInfo = info;
				}
			}
			break;

		default:
			break;
		}
	}

}
