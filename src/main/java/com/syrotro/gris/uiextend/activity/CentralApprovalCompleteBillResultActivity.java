/*
 * Shows one bill's bulk-approval outcome (id, flow name, result message and stack trace) from the
 * centralApprovalCompleteBillResult extra; the back button just finishes. Setup is done in its own
 * helpers, so the three init hooks of the base class are left empty.
 */
package com.syrotro.gris.uiextend.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.module.BillCentralApprovalResult;

public class CentralApprovalCompleteBillResultActivity extends BaseActivity
	implements View.OnClickListener{
	private Button backButton;
	private TextView billIdText;
	private TextView flowNameText;
	private TextView resultText;
	private TextView stackTraceText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.central_approval_complete_bill_result);

		findViews();
		bindListeners();
		showResult();
	}

	private void findViews() {
		billIdText = (TextView)findViewById(R.id.bill_id);
		flowNameText = (TextView)findViewById(R.id.bill_flowname);
		resultText = (TextView)findViewById(R.id.approval_result);
		stackTraceText = (TextView)findViewById(R.id.approval_stack_trace);
		backButton = (Button)findViewById(R.id.central_approval_complete_back);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
	}

	private void showResult() {
		BillCentralApprovalResult result = (BillCentralApprovalResult) this.getIntent().getSerializableExtra("centralApprovalCompleteBillResult");
		// Without the extra, the four fields keep whatever the layout defines.
		if(result!=null){
			billIdText.setText(result.getBillId());
			flowNameText.setText(result.getFlowName());
			resultText.setText(result.getHandleResultMsg());
			stackTraceText.setText(result.getHandleStackTrace());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.central_approval_complete_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Required by BaseActivity but unused; findViews, bindListeners and showResult do this work
	 * from onCreate.
	 */
	@Override
	protected void initViews() {
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initData() {
	}

}
