/*
 * Lets a user pass a bill on for extra handling or for cooperation, or confirm a cooperation,
 * based on a BillTransferIntent placed in the launching Intent by start. onCreate reads that
 * object, fills the views and wires the clicks. In the choosing flow, the post and operator rows
 * open picker activities, and their results come back through onActivityResult to set nextPost and
 * operator. Submit either confirms a cooperation using the post and user names taken from the
 * intent, or, once both choices are made, sends the transfer through AppContext. Every reply
 * handler hands its code to openProcessComplete, which opens ProcessCompleteActivity with a
 * summary.
 */
package com.syrotro.gris.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.EmptyUtils;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.module.BillTransferIntent;
import com.syrotro.gris.module.DefaultOperator;
import com.syrotro.gris.module.NextPost;
import com.syrotro.gris.module.ProcessComplete;

import java.util.HashMap;
import java.util.Map;

/**
 * 补办和协办的申请办理
 */
public class ExtraAndCooperateBillTranferActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView;
	private Button backButton;
	private LinearLayout postLayout;
	private LinearLayout operatorLayout;
	private TextView postNameView;
	private TextView operatorNameView;
	private EditText opinionEdit;
	private Button submitButton;
	private String activityId;
	private String activityDefId;
	private int transferType;
	private NextPost nextPost;	//选中的岗位
	private DefaultOperator operator;	//默认处理人
	private BillTransferIntent transferIntent;
	/**
	 * Post and user names copied from the intent in confirm mode; openProcessComplete reports
	 * these instead of nextPost and operator.
	 */
	private String nextPostName;
	private String nextUserName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extend_extra_and_cooperate_bill_transfer_acitvity);
		// initIntentData must run first, because initViews and bindListeners both read
		// transferIntent and transferType.
		initIntentData();
		initViews();
		bindListeners();
	}

	private void initIntentData() {
		transferIntent = (BillTransferIntent)getIntent().getSerializableExtra("BILL_EXTRA_COOPERATE_INTENT");
		activityId = transferIntent.getActivityId();
		activityDefId = transferIntent.getActivityDefId();
		transferType = transferIntent.getTransferType();
	}

	private void initViews() {
		TextView transferBillName = (TextView) findViewById(R.id.transfer_bill_name);
		transferBillName.setText(transferIntent.getTransferBillName());
		titleView = (TextView) findViewById(R.id.tv_bill_transfertitle);
		boolean cooperateConfirm=transferIntent.isCooperateConfirm();
		backButton = (Button) findViewById(R.id.tv_bill_transfer_TitleBtnLeft);
		postNameView = (TextView) findViewById(R.id.text_post_name);
		operatorNameView = (TextView) findViewById(R.id.text_operator_name);
		postLayout = (LinearLayout) findViewById(R.id.select_post);
		operatorLayout = (LinearLayout) findViewById(R.id.select_operator);
		opinionEdit = (EditText) findViewById(R.id.et_bill_suggestion);
		
		// Title and default opinion text are set only for transferType 1; other types leave both
		// untouched here.
		if (transferType == 1) {
			if(transferIntent!=null&&cooperateConfirm){
				titleView.setText(getString(R.string.cooperate_confirm));
				opinionEdit.setText(getString(R.string.please_approve));
				nextPostName=transferIntent.getPostName();
				nextUserName=transferIntent.getUserName();
				postNameView.setText(nextPostName);
				operatorNameView.setText(nextUserName);
			}else{
				titleView.setText(getString(R.string.central_approve));
				opinionEdit.setText(getString(R.string.please_assist_to_handle));
			}
		}
		submitButton = (Button) findViewById(R.id.submit_bill);
		
	}
	
	private void bindListeners() {
		backButton.setOnClickListener(this);
        // In confirm mode the post and operator come from the intent, so their rows get no click
        // listener and cannot be changed.
        if(!transferIntent.isCooperateConfirm()){
        	postLayout.setOnClickListener(this);
			operatorLayout.setOnClickListener(this);
        }
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.select_post:
			// An empty id is passed when no post has been chosen yet.
			String postId = "";
			if (nextPost != null) {
				postId = nextPost.getPostId();
			}
			// Request code 1 here and 2 below are the two cases onActivityResult switches on.
			SelectPostListActivity.start(this, 1, activityId, postId);
			break;
		case R.id.select_operator:
			// Operators are listed per post, so this picker opens only after a post is chosen;
			// otherwise a toast asks for the post first.
			if (nextPost != null) {
				String operatorCode = "";
				if (operator != null) {
					operatorCode = operator.getYhmc();
				}
				SelectOperatorsByPostActivity.start(this, 2, activityId,
						nextPost.getPostId(), operatorCode);
			} else {
				DialogUtils.showToast(this, "请先选择岗位");
			}
			break;
		case R.id.submit_bill:
			// Confirm mode skips checkSelection because its pickers are never wired, so nextPost
			// and operator stay unset there.
			if(transferIntent.isCooperateConfirm()){
				submitCooperateConfirm();
			}else{
				if (checkSelection()) {
					submitTransfer();
				}
			}
			break;
		case R.id.tv_bill_transfer_TitleBtnLeft:
			finish();
			break;
		}
	}

	private boolean checkSelection() {
		if (nextPost == null) {
			DialogUtils.showToast(this, ContextHolder.getString2(R.string.select_post_please));
			return false;
		} else if (operator == null) {
			DialogUtils.showToast(this, ContextHolder.getString2(R.string.select_receiver_please));
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 1:
				// Picking a post again clears the operator and its shown name, since the operator
				// was chosen for the previous post; the first pick has nothing to clear.
				if (this.nextPost != null) {
					operator = null;
					this.operatorNameView.setText("");
				}
				nextPost = (NextPost) data.getSerializableExtra("cur_post");
				if (this.nextPost != null && !EmptyUtils.isEmpty(nextPost.getPostName())) {
					this.postNameView.setText(nextPost.getPostName());
				}
				break;
			case 2:
				operator = (DefaultOperator) data.getSerializableExtra("cur_operator");
				if (operator != null && !EmptyUtils.isEmpty(operator.getYhmc())) {
					this.operatorNameView.setText(operator.getYhmc());
				}
				break;
			}
		}
	}
	
	private void submitTransfer() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("activityId", activityId);
		paramsMap.put("postId", nextPost.getPostId());
		paramsMap.put("toYhdm", operator.getYhdm());
		paramsMap.put("opinion", opinionEdit.getText().toString().trim());
		// Type 0 also sends activityDefId and calls passExtraBill; type 1 calls passCooperateBill
		// with the same base parameters; any other type sends nothing.
		if (transferType == 0) {
			paramsMap.put("activityDefId", activityDefId);
			AppContext appContext = getAppContext();
			appContext.passExtraBill(this, new Handler(){

				@Override
				public void handleMessage(Message msg) {
					// String.valueOf turns a null msg.obj into the text "null" instead of failing.
					String code = String.valueOf(msg.obj);
					openProcessComplete(code);
				}
				
			}, paramsMap);
		} else if (transferType == 1) {
			AppContext appContext = getAppContext();
			appContext.passCooperateBill(this, new Handler(){

				@Override
				public void handleMessage(Message msg) {
					String code = String.valueOf(msg.obj);
					openProcessComplete(code);
				}
				
			}, paramsMap);
		}
	}
	
	/**
	 * 协办，确认
	 */
	private void submitCooperateConfirm(){
		// Unlike submitTransfer, no post or receiver id is sent, only the activity and the
		// opinion.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("activityId", activityId);
		paramsMap.put("opinion", opinionEdit.getText().toString().trim());
		AppContext appContext = getAppContext();
		appContext.finishCooperate(this, new Handler(){

			@Override
			public void handleMessage(Message msg) {
				String code = String.valueOf(msg.obj);
				openProcessComplete(code);
			}
			
		}, paramsMap);
	}
	
	private void openProcessComplete(String code) {
		ProcessComplete processComplete = new ProcessComplete();
		processComplete.setCode(code);
		processComplete.setSpbh(transferIntent.getClaimNo());
		// Confirm mode reports the names copied from the intent; the other path relies on
		// checkSelection having made sure nextPost and operator are set.
		if(transferIntent.isCooperateConfirm()){
			processComplete.setNextPost(nextPostName);
			processComplete.setNextYHMC(nextUserName);
		}else{
			processComplete.setNextPost(nextPost.getPostName());
			processComplete.setNextYHMC(operator.getYhmc());
		}
		processComplete.setCurrActivityId(activityId);
		processComplete.setExtraOrCooperate(true);
		Intent intent = new Intent(this, ProcessCompleteActivity.class);
		intent.putExtra("ProcessComplete", processComplete);
		startActivity(intent);
	}
	
	/**
	 * Screens launch this activity through this helper, so the extra key matches the one
	 * initIntentData reads.
	 */
	public static void start(Context context, BillTransferIntent transferIntent) {
		Intent intent = new Intent(context, ExtraAndCooperateBillTranferActivity.class);
		intent.putExtra("BILL_EXTRA_COOPERATE_INTENT", transferIntent);
		context.startActivity(intent);
	}
}
