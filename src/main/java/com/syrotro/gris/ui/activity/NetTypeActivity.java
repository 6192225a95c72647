/*
 * Lets the user pick a network type for one server configuration received through the launching
 * Intent, then hands that configuration back to the caller. onCreate inflates the layout, finds
 * the views and registers this activity as the click and item listener. It then reads the
 * "serverConfigInfo" extra into serverConfig and builds the list adapter over it. Tapping a row
 * forwards the position to the adapter's selectItem. The save button first checks the stored
 * configurations for another entry using the same network type, and only if there is none returns
 * serverConfig with result code 17.
 */
package com.syrotro.gris.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.module.ServerConfigInfo;
import com.syrotro.android.tools.security.bing.ServerConfigInfoCtl;
import com.syrotro.gris.R;
import com.syrotro.gris.adapter.NetTypeAdapter;

/**
 * description : '网络适配设置列表'的Activity类
 */
public class NetTypeActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private NetTypeAdapter netTypeAdapter;
	private PrefsHelper appSettings;
	private ListView netTypeListView;
	private ServerConfigInfo serverConfig;
	private Button saveBtn,backBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_type_list);
		initViews();
		bindListeners();
		loadServerConfig();
	}
	
	/**
	 * 初始化视图控件
	 */
	private void initViews() {
		this.backBtn = (Button) this.findViewById(R.id.back_btn);
		this.saveBtn = (Button) this.findViewById(R.id.net_type_save_btn);
		this.netTypeListView = (ListView) this.findViewById(R.id.net_type_lv);
	}
	
	/**
	 * 绑定控件监听器
	 */
	private void bindListeners() {
		this.backBtn.setOnClickListener(this);
		this.saveBtn.setOnClickListener(this);
		this.netTypeListView.setOnItemClickListener(this);
	}
	
	/**
	 * 载入服务器配置
	 */
	private void loadServerConfig() {
		this.appSettings = PrefsHelper.getInstance();
		// When the extra is missing, no adapter is attached, so the list stays empty, and
		// isNetTypeUnique later passes because serverConfig is null.
		serverConfig = (ServerConfigInfo) this.getIntent().getSerializableExtra("serverConfigInfo");
		if(serverConfig!=null){
			this.netTypeAdapter = new NetTypeAdapter(this,serverConfig);
			this.netTypeListView.setAdapter(this.netTypeAdapter);
		}
	}

	/**
	 * @see View.OnClickListener#onClick(View)
	 */
	@Override
	public void onClick(View v) {		
		switch (v.getId()) {		
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.net_type_save_btn:
			boolean isUnique = isNetTypeUnique();
			if(isUnique){
				Intent intent = new Intent(this,ServerConfigDetailActivity.class);
				// The configuration is sent back under the same key it arrived with, so the
				// receiving screen reads it the same way it was passed in.
				intent.putExtra("serverConfigInfo", serverConfig);
				this.setResult(17, intent);
				this.finish();
			}
			break;
		}
	}

	/**
	 * @see AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		this.netTypeAdapter.selectItem(position);
	}
	
	/**
	 * 判断是否有相同网络适配服务器配置
	 */
	private boolean isNetTypeUnique(){
		if(this.serverConfig==null){
			return true;
		}
		ServerConfigInfoCtl serverConfigInfoCtl = new ServerConfigInfoCtl();
		for(ServerConfigInfo serverInfo: serverConfigInfoCtl.get()){
			// A clash needs an equal network type and an entry that is not equal to serverConfig,
			// so the configuration being edited does not conflict with its own stored copy. The
			// first clash shows a toast naming that entry and stops the save.
			if(this.serverConfig.getSelectNetType().equals(serverInfo.getSelectNetType()) && !serverInfo.equals(serverConfig)){
				DialogUtils.showToast(this,"当前网络适配与["+serverInfo.getName()+"]指定重复，请重新选择");
				return false;
			}
		}
		return true;
	}
}
