/*
 * Shows the outcome of a bulk approval: success and failure counts, plus one row per bill. All of
 * it comes from a BillCentralApprovalProcessComplete passed as the centralApprovalResult extra.
 * When the isUserDebugMode preference is on, tapping a row opens
 * CentralApprovalCompleteBillResultActivity for that bill. Back, from the key or the title button,
 * opens MainFunctionActivity with a slide animation.
 */
package com.syrotro.gris.uiextend.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.gris.R;
import com.syrotro.gris.module.BillCentralApprovalProcessComplete;
import com.syrotro.gris.module.BillCentralApprovalResult;
import com.syrotro.gris.uiextend.adapter.CompleteApprovalAdapter;
import com.syrotro.gris.util.BillCache;

/**
 * 批量审批完成界面
 */
public class CentralApprovalCompleteActivity extends Activity implements View.OnClickListener{

	private Button backButton;//标题栏返回按钮
	private TextView successCountText;
	private TextView errorCountText;
	private ListView resultListView;
	private BillCentralApprovalProcessComplete processResult;//获得关于批量审批的处理数据对象
	private CompleteApprovalAdapter resultAdapter;
	private PrefsHelper prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.central_approval_complete);
		prefs = PrefsHelper.getInstance();
		initViews();
		initListeners();
		initData();
		// The static flag is raised each time this screen is created, whatever the counts are.
		BillCache.isRefreshMain = true;
	}

	private void initViews() {
		backButton = (Button)findViewById(R.id.central_approval_complete_back);
		successCountText = (TextView)findViewById(R.id.bill_approval_success_no);
		errorCountText = (TextView)findViewById(R.id.bill_approval_error_no);
		resultListView = (ListView)findViewById(R.id.bill_approval_complete_list);
	}

	private void initListeners() {
		backButton.setOnClickListener(this);

		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The preference is read at tap time, so switching debug mode takes effect without
				// reopening this screen.
				if (prefs.getBoolean("isUserDebugMode", false)
						&& resultAdapter != null) {
					//使用Debug模式 显示错误堆栈跟踪。
					BillCentralApprovalResult result = resultAdapter.getBillAt(position);
					Intent intent = new Intent(CentralApprovalCompleteActivity.this,
							CentralApprovalCompleteBillResultActivity.class);
					intent.putExtra("centralApprovalCompleteBillResult", result);
					// CLEAR_TOP closes any activities above an existing detail screen in the task
					// instead of stacking another one on top.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					CentralApprovalCompleteActivity.this.startActivity(intent);
				}
			}

		});
	}

	private void initData() {
		// The adapter rows and both counts all come from this one object.
		processResult = (BillCentralApprovalProcessComplete)this.getIntent().getSerializableExtra("centralApprovalResult");
        resultAdapter = new CompleteApprovalAdapter(this,processResult.getApprovalResults());
        resultListView.setAdapter(resultAdapter);
        successCountText.setText(String.valueOf(processResult.getSuccesssBillSum()));
        errorCountText.setText(String.valueOf(processResult.getErrorBillSum()));
	}

	/**
	 * 完成返回到主界面
	 */
	@Override
	public void onBackPressed(){
		// super.onBackPressed is not called, so this screen is not finished here; the custom slide
		// animation replaces the default transition.
		Intent intent = new Intent(this, MainFunctionActivity.class);
		this.startActivity(intent);

		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.central_approval_complete_back:
			// The title button reuses the back-key path.
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
