/*
 * Runs a batch of bill approvals behind a non-cancelable progress dialog, then opens the
 * completion screen with every result. start turns pending bills into tasks, up to maxConcurrent
 * of them. Each task's reply queues two handler messages: one retires the task and advances the
 * dialog, and one pulls the next pending bill. When the run is active and both lists are empty,
 * the results go into completeResult, successful activity ids are saved to preferences, and the
 * completion activity starts. cancel turns whatever is still pending or active into cancel results
 * and finishes at once.
 */
package com.syrotro.gris.process.central;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillCentralApprovalProcessComplete;
import com.syrotro.gris.module.BillCentralApprovalResult;
import com.syrotro.gris.uiextend.activity.CentralApprovalCompleteActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class CentralApprovalManager {
	
	private final Object lock = new Object();
	private ProgressDialog progressDialog;
	
	private Context context;
	private PrefsHelper storage;
	
	/**
	 * Set only by start and cleared by cancel; while false, no task is started and the batch never
	 * completes through onTaskFinished.
	 */
	private boolean running;
	
	private List<Bill> pendingBills = null;
	private CentralApprovalList activeTasks;
	private List<BillCentralApprovalResult> results;
	private BillCentralApprovalProcessComplete completeResult;
	/**
	 * Shared by every task: nextTask overwrites activityId and userName for each bill just before
	 * that task submits and reads it.
	 */
	private Map<String, Object> params = null;
	
	/* -1 表示同时处理全部待审批单据 */
	private int maxConcurrent = -1;
	
	private Handler handler;
	
	public CentralApprovalManager(Context context, List<Bill> bills) {
		this.context = context;
		this.storage = PrefsHelper.getInstance();
		
		if (bills == null) {
			pendingBills = new ArrayList<Bill>();
		} else {
			pendingBills = bills;
		}
		
		params = new HashMap<String, Object>();
		activeTasks = new CentralApprovalList();
		completeResult = new BillCentralApprovalProcessComplete();
		results = new ArrayList<BillCentralApprovalResult>();
		
		// Created on the constructing thread, so the manager must be built on a thread with a
		// Looper; what 1 starts the next task and what 2 retires a finished one.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						ApprovalTask task = nextTask();
						if (task != null)
							startTask(task);
						break;
					case 2:
						ApprovalTask taskRet = (ApprovalTask) msg.obj;
						onTaskFinished(taskRet);
						break;
				}
			}
		};
		// The dialog's maximum is the pending count at construction, so bills added to the list
		// later are not counted.
		showProgress();
	}
	
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
	
	public Map<String, Object> getParams() {
		return this.params;
	}
	
	public Context getContext() {
		return this.context;
	}
	
	private void openCompleteActivity() {
		saveApprovedBills();
		Intent intent = new Intent(context, CentralApprovalCompleteActivity.class);
		intent.putExtra("centralApprovalResult", completeResult);
		context.startActivity(intent);
	}
	
	/**
	 * 保存审批成功对单据
	 */
	private void saveApprovedBills() {
		// Bills with handle code "0" are skipped, which includes every cancel result. For example,
		// a stored "" with results ("1", A) and ("0", B) becomes ",A".
		List<BillCentralApprovalResult> results = completeResult.getApprovalResults();
		String successBills = storage.getString("CurApprovalSuccessBill", "");
		
		for (BillCentralApprovalResult result : results) {
			successBills = "0".equals(result.getHandleCode())?successBills:
					successBills + "," + result.getActivityId();
		}
		
		storage.put("CurApprovalSuccessBill", successBills);
	}
	
	/**
	 * 任务已经结束
	 * @param task
	 */
	private void onTaskFinished(ApprovalTask task) {
		synchronized (lock) {
			/* 如果当前任务列表中并且包含当前任务则移除 */
			if (activeTasks.size() > 0) {
				activeTasks.remove(task);
				progressDialog.setProgress(
						progressDialog.getProgress() + 1);
			}
			/* 所有的审批结束 */
			if (running && activeTasks.size() == 0 && pendingBills.size() == 0) {
				progressDialog.cancel();
				progressDialog.dismiss();
				completeResult.setApprovalResults(results);
				openCompleteActivity();
			}
		}
	}
	
	/**
	 * 开始执行任务
	 * @param task
	 */
	private void startTask(ApprovalTask task) {
		// A task is added, and therefore submitted, only while running and below the limit;
		// otherwise the bill already taken from pendingBills is not submitted.
		synchronized (lock) {
			/* 启动执行 */
			if (running && activeTasks.size() < maxConcurrent) {
				/* 添加审批任务记录 */
				Log.d("addBill", task.toString());
				activeTasks.add(task);
			}
		}
	}
	
	private ApprovalTask nextTask() {
		ApprovalTask task = null;
		// Takes bills in list order and removes each one, so a bill is handed out at most once.
		if (pendingBills.size() > 0) {
			Bill bill = pendingBills.remove(0);
			
			// The defaults notice and postType are filled only when no params were supplied, and
			// are kept for every later bill.
			if (params.isEmpty()) {
				params.put("notice", "");
				params.put("postType", 2);
			}
			params.put("activityId", bill.getActivityId());
			params.put("userName", LoginHandle.getUser().getUserName());

			task = new ApprovalTask(this, bill);
		}
		return task;
	}
	
	private void showProgress() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setTitle("正在进行集中审批...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(pendingBills.size());
		progressDialog.setProgress(0);
		progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button cancels the whole batch, not just the dialog, and then opens
						// the completion screen.
						cancel();
						dialog.cancel();
						dialog.dismiss();
					}
		});
		progressDialog.show();
	}
	
	public void scheduleNext() {
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
	}
	
	public void postTaskResult(ApprovalTask task) {
		Message message = new Message();
		message.what = 2;
		message.obj = task;
		handler.sendMessage(message);
	}
	
	public void addResult(BillCentralApprovalResult result) {
		results.add(result);
	}
	
	public void start() {
		running = true;
		
		// With the default of -1 every pending bill is started at once; for example, 5 bills give
		// 5 submissions. After setMaxConcurrent(2), only 2 start, and each reply pulls one more.
		if (maxConcurrent == -1)
			maxConcurrent = pendingBills.size();
		
		for (int i = 0; i<maxConcurrent; i++) {
			ApprovalTask task = nextTask();
			if (task != null)
				startTask(task);
		}
	}
	
	public void cancel() {
		running = false;
		progressDialog.cancel();
		progressDialog.dismiss();
		
		Bill bill;
		// Pending bills are reported before active ones, each with the code "0" and a cancel
		// message.
		while (pendingBills.size() > 0) {
			bill = pendingBills.remove(0);			
			results.add(buildCancelResult(bill));
		}
		
		while (activeTasks.size() > 0) {
			bill = activeTasks.remove(0).getBill();
			results.add(buildCancelResult(bill));
		}
		
	
		completeResult.setApprovalResults(results);
		openCompleteActivity();
	}

	private BillCentralApprovalResult buildCancelResult(Bill bill) {
		BillCentralApprovalResult result = new BillCentralApprovalResult();
		result.setBillId(bill.getBillId());
		result.setActivityId(bill.getActivityId());
		result.setFlowName(bill.getFlowName());
		result.setHandleCode("0");
		result.setHandleResultMsg("取消处理");
		
		return result;
	}
	
	public void setMaxConcurrent(int max) {
		maxConcurrent = max;
	}
}
