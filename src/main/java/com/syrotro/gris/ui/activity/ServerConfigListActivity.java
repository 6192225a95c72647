/*
 * Shows the saved server configurations and lets the user add, edit, or select one. Tapping a row
 * selects it, or, in edit mode, opens ServerConfigDetailActivity for that row. The detail screen's
 * result code 1 appends an entry and 2 replaces the entry at editIndex. Back, whether from the
 * button or a row selection, saves the list, reloads the selected config into AppContext, logs out
 * of the VPN, and re-initialises the service before closing.
 */
package com.syrotro.gris.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.syrotro.android.tools.module.ServerConfigInfo;
import com.syrotro.android.tools.security.bing.ServerConfigInfoCtl;
import com.syrotro.android.tools.security.vpn.IVpn;
import com.syrotro.android.tools.security.vpn.VpnHelper;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.adapter.ServerConfigAdapter;

import java.util.List;

public class ServerConfigListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button backButton;
	private Button addButton;
	private Button editButton;
	private Button finishButton;
	private ListView listView;

	private ServerConfigInfoCtl configCtl;
	private ServerConfigAdapter adapter;
	
	private boolean editMode;
	/**
	 * Position of the row opened for editing; result code 2 in onActivityResult replaces the entry
	 * at this index.
	 */
	private int editIndex;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_config_list);
		appContext = getAppContext();
		initViews();
		bindListeners();
		initAdapter();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.back_btn);
		addButton = (Button) findViewById(R.id.add_server_config_info_btn);
		editButton = (Button) findViewById(R.id.edit_server_config_info_btn);
		finishButton = (Button) findViewById(R.id.finish_server_config_info_btn);
		listView = (ListView) findViewById(R.id.server_config_info_lv);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	private void initAdapter() {
		configCtl = new ServerConfigInfoCtl();
		// The adapter starts with the list returned by configCtl.get(); later saves write
		// adapter.getConfigs() back.
		adapter = new ServerConfigAdapter(this, configCtl.get());
		listView.setAdapter(adapter);
		editMode = false;
		editIndex = 0;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.add_server_config_info_btn:
			Intent intent = new Intent(this, ServerConfigDetailActivity.class);
			intent.putExtra("serverConfigInfoOperationType", 1);
			startActivityForResult(intent, 1);
			// Adding always leaves edit mode, so the add result is never paired with editIndex.
			editMode = false;
			setEditMode(editMode);
			break;
		case R.id.edit_server_config_info_btn:
			editMode = true;
			setEditMode(editMode);
			break;
		case R.id.finish_server_config_info_btn:
			editMode = false;
			setEditMode(editMode);
			break;
		}
	}

	/**
	 * Also toggles the adapter's delete mode and swaps which of the edit and finish buttons is
	 * visible.
	 */
	private void setEditMode(boolean edit) {
		if (edit) {
			adapter.setDeleteMode(edit);
			adapter.notifyDataSetChanged();
			editButton.setVisibility(View.GONE);
			finishButton.setVisibility(View.VISIBLE);
		} else {
			adapter.setDeleteMode(edit);
			adapter.notifyDataSetChanged();
			editButton.setVisibility(View.VISIBLE);
			finishButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ServerConfigInfo info = adapter.getConfig(position);
		if (editMode) {
			editIndex = position;
			Intent intent = new Intent(this, ServerConfigDetailActivity.class);
			intent.putExtra("serverConfigInfoOperationType", 2);
			intent.putExtra("serverConfigInfo", info);
			startActivityForResult(intent, 1);
		} else {
			// Outside edit mode a tap marks the row selected and goes straight to onBackPressed,
			// which saves and applies it.
			adapter.selectItem(position);
			onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1:
			ServerConfigInfo newInfo = (ServerConfigInfo) data.getSerializableExtra("serverConfigInfo");
			if (newInfo != null) {
				adapter.addConfig(newInfo);
				// Added entries are saved at once; edited entries (case 2) are saved only on back.
				configCtl.save(adapter.getConfigs());
			}
			break;
		case 2:
			ServerConfigInfo editInfo = (ServerConfigInfo) data.getSerializableExtra("serverConfigInfo");
			if (editInfo != null) {
				List<ServerConfigInfo> list = adapter.getConfigs();
				list.remove(editIndex);
				// Removing and re-inserting at the same index keeps the order: with [A, B, C] and
				// editIndex 1, the list becomes [A, B', C].
				list.add(editIndex, editInfo);
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
		// Runs for every result, including cancellation, so the list always leaves edit mode after
		// the detail screen closes.
		editMode = false;
		setEditMode(editMode);
	}

	@Override
	public void onBackPressed() {
		configCtl.save(adapter.getConfigs());
		// The selected entry is saved first, so getSelectionServerConfigInfo reads the choice just
		// made.
		appContext.setServerConfig(ServerConfigInfoCtl.getSelectionServerConfigInfo(this));
		VpnHelper.getInstance().logout(new IVpn.VpnLogoutListener() {
			
			@Override
			public void onLogout(String result) {
				// The VPN is destroyed only inside the logout callback, after logout reports back.
				VpnHelper.getInstance().destroyVpn();
			}
		});
		// Called after setServerConfig, so the service is set up with the newly selected server.
		appContext.initService();
		finish();
	}

}
