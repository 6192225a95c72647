package com.syrotro.gris.uiextend.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.adapter.BillTypeAdapter;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillList;
import com.syrotro.gris.module.BillType;
import com.syrotro.gris.module.BillTypeList;
import com.syrotro.gris.ui.activity.SettingActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 侧滑菜单：按单据类型列出待办单据及条数（第一项为全部单据），另有催办单据和设置入口。
 * 点击类型筛选待办列表，点击催办切换到催办列表；设置界面以请求码33打开，返回后重新统计类型。
 */
public class SlidingBillTypeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int REQUEST_SETTING = 33;

	private ListView typeListView;
	private View urgeLayout;
	private TextView urgeCountText;
	private View settingView;
	private BillTypeAdapter typeAdapter;
	private BillTypeList billTypes = new BillTypeList();
	private String selectedTypeName;
	private boolean urgeMode = false;
	private int urgeCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sliding_bill_type_fragment, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void findViews() {
		typeListView = (ListView) findViewOf(R.id.bill_type_list);
		urgeLayout = findViewOf(R.id.bill_type_urge_layout);
		urgeCountText = (TextView) findViewOf(R.id.bill_type_urge_sum);
		settingView = findViewOf(R.id.bill_type_setting);
	}

	@Override
	protected void setListeners() {
		typeListView.setOnItemClickListener(this);
		urgeLayout.setOnClickListener(this);
		settingView.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		selectedTypeName = getString(R.string.all_bill_list);
		refreshBillTypes();
	}

	/** 重新统计待办单据的类型 */
	public void reloadBillTypes() {
		refreshBillTypes();
	}

	/** 按当前待办单据统计各类型条数，保持已选中的类型（该类型已没有单据时选中全部） */
	public void refreshBillTypes() {
		if (typeListView == null || activity == null) {
			return;
		}
		String allName = getString(R.string.all_bill_list);
		BillList todoBills = activity.getTodoBills();
		Map<String, BillType> types = new LinkedHashMap<String, BillType>();
		int total = 0;
		if (todoBills != null) {
			for (Bill bill : todoBills.getBillList()) {
				String name = bill.getTypeName();
				BillType type = types.get(name);
				if (type == null) {
					type = new BillType();
					type.setTypeId(bill.getTypeId());
					type.setTypeName(name);
					type.setDjSum("0");
					types.put(name, type);
				}
				type.setDjSum(String.valueOf(Integer.parseInt(type.getDjSum()) + 1));
				total++;
			}
		}
		BillType all = new BillType();
		all.setTypeId("");
		all.setTypeName(allName);
		all.setDjSum(String.valueOf(total));
		billTypes = new BillTypeList();
		billTypes.addBillType(all);
		billTypes.getBillTypes().addAll(types.values());
		if (selectedTypeName == null || !types.containsKey(selectedTypeName)) {
			selectedTypeName = allName;
		}
		typeAdapter = new BillTypeAdapter(context, billTypes, urgeMode ? -1 : indexOfType(selectedTypeName));
		typeListView.setAdapter(typeAdapter);
		showUrgeState();
	}

	private int indexOfType(String typeName) {
		for (int i = 0; i < billTypes.size(); i++) {
			if (billTypes.get(i).getTypeName().equals(typeName)) {
				return i;
			}
		}
		return 0;
	}

	public void setUrgeCount(int urgeCount) {
		this.urgeCount = urgeCount;
		showUrgeState();
	}

	public void setUrgeMode(boolean urgeMode) {
		this.urgeMode = urgeMode;
		if (typeAdapter != null) {
			typeAdapter.setSelectedIndex(urgeMode ? -1 : indexOfType(selectedTypeName));
		}
		showUrgeState();
	}

	private void showUrgeState() {
		if (urgeCountText == null) {
			return;
		}
		urgeCountText.setText(String.valueOf(urgeCount));
		urgeLayout.setSelected(urgeMode);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BillType type = billTypes.get(position);
		selectedTypeName = type.getTypeName();
		setUrgeMode(false);
		activity.switchMode(false);
		activity.filterByType(selectedTypeName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bill_type_urge_layout:
				setUrgeMode(true);
				activity.switchMode(true);
				break;
			case R.id.bill_type_setting:
				activity.startActivityForResult(new Intent(activity, SettingActivity.class), REQUEST_SETTING);
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SETTING) {
			reloadBillTypes();
		}
	}
}
