package com.syrotro.gris.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.dialog.CommonDialog;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillDetailIntent;
import com.syrotro.gris.module.BillList;
import com.syrotro.gris.module.NextFlowInfo;
import com.syrotro.gris.module.ProcessComplete;
import com.syrotro.gris.module.PushBillResult;
import com.syrotro.gris.module.StatusMessage;
import com.syrotro.gris.process.sort.BillQueue;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.util.BillCache;
import com.syrotro.gris.widget.LoadingOverlay;
import com.syrotro.gris.widget.ScrollLinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ProcessCompleteActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Checked before the loading overlay is shown or hidden in loadBillList.
     */
    private boolean isActive = true;
    protected AppContext appContext;
    /**
     * Read from the isBroadcastBill preference in initViews; while true, the next-bill button
     * stays hidden whatever the queue holds.
     */
    private boolean broadcastBill;
    private PrefsHelper preferences;
    /**
     * Taken from the billDetailBackToWhere extra, defaulting to -1; only the value 4 makes
     * onBackPressed open MainFunctionActivity instead of finishing.
     */
    private int backSource;
    private TextView billIdText;
    private TextView nextPostText;
    private TextView nextOperatorText;
    private TextView signResultText;
    private TextView infoText;
    private TextView titleText;
    private Button backButton;
    private Button nextBillButton;
    private LinearLayout nextPostLayout;
    private LinearLayout nextOperatorLayout;
    private LinearLayout signResultLayout;
    private LinearLayout billIdLayout;
    private LinearLayout doneLayout;
    private ScrollLinearLayout scrollLayout;
    private Button rebackButton;
    private Button urgeButton;

    /**
     * Null when the extra is absent; bindData, the queue updates and the reback/urge clicks all
     * check for that.
     */
    private ProcessComplete processComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.process_complete);
        appContext = (AppContext) getApplication();
        backSource = getIntent().getIntExtra("billDetailBackToWhere", -1);
        preferences = PrefsHelper.getInstance();
        processComplete = (ProcessComplete) getIntent().getSerializableExtra("ProcessComplete");
        // initViews must run before bindData, because bindData sets text and visibility on the
        // views found there.
        initViews();
        bindData();
        // 加载待办数
        loadBadgeCount();
        BillCache.broadcasting = true;
        // Pushes only for a last post whose activity id holds "_" at an index above 0: "A_1" gives
        // 1 and pushes, while "_1" gives 0 and an id without "_" gives -1, and neither pushes.
        if (processComplete != null && processComplete.isLastPost() && processComplete.getCurrActivityId() != null && processComplete.getCurrActivityId().indexOf("_") > 0) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("activityId", processComplete.getCurrActivityId());
            params.put("userId", LoginHandle.getUser().getUserCode());
            pushBill(params);
        }

    }

    /**
     * Receives the reply to reback and urge requests. The cast of msg.obj happens before the
     * switch, so both what 0 and what 1 show the StatusMessage text and then leave through
     * onBackPressed. Other what values do nothing.
     */
    Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            StatusMessage message = (StatusMessage) msg.obj;
            switch (msg.what) {
                case 0:
                    DialogUtils.showToast(ProcessCompleteActivity.this, message.getMessage());
                    onBackPressed();
                    break;
                case 1:
                    DialogUtils.showToast(ProcessCompleteActivity.this, message.getMessage());
                    onBackPressed();
                    break;
            }
        }
    };

    private void initViews() {
        billIdText = (TextView) findViewById(R.id.process_complete_billid);
        nextPostText = (TextView) findViewById(R.id.process_complete_next_post);
        nextOperatorText = (TextView) findViewById(R.id.process_complete_next_xsmc);
        signResultText = (TextView) findViewById(R.id.sign_result_text);
        infoText = (TextView) findViewById(R.id.process_complete_info_text);
        titleText = (TextView) findViewById(R.id.process_complete_title);
        backButton = (Button) findViewById(R.id.process_complete_back);
        nextBillButton = (Button) findViewById(R.id.process_complete_next_bill);
        // Reads the preference here, so preferences must already be set in onCreate before
        // initViews is called.
        broadcastBill = preferences.getBoolean("isBroadcastBill",
                false);
        if (broadcastBill) {
            nextBillButton.setVisibility(View.GONE);
        }
        scrollLayout= (ScrollLinearLayout) findViewById(R.id.process_compelete);
        nextPostLayout = (LinearLayout) findViewById(R.id.process_complete_next_post_linear);
        nextOperatorLayout = (LinearLayout) findViewById(R.id.process_complete_next_xsmc_linear);
        signResultLayout = (LinearLayout) findViewById(R.id.sign_result_liner);
        billIdLayout = (LinearLayout) findViewById(R.id.process_complete_billid_linear);
        doneLayout = (LinearLayout) findViewById(R.id.process_complete_dj_done_linear);
        rebackButton = (Button) findViewById(R.id.process_complete_reback);
        urgeButton = (Button) findViewById(R.id.process_complete_urge);
        backButton.setOnClickListener(this);
        nextBillButton.setOnClickListener(this);
        rebackButton.setOnClickListener(this);
        urgeButton.setOnClickListener(this);
        // A swipe that the layout reports as an exit is treated like the back button.
        scrollLayout.setOnSrollExitListener(new ScrollLinearLayout.OnScrollExitListener() {
            @Override
            public void onScrollExit(boolean exit) {
                if (exit)
                    onBackPressed();
            }
        });
    }

    private void bindData() {
        // Without a cached queue the list loads asynchronously, and the next-bill button is then
        // decided in loadBillList's what 2 branch instead of here.
        if (BillCache.queue == null) {
            loadBillList();
        } else {
            // Drops the just-finished activity from the cached queue so that next-bill cannot
            // reopen it.
            if (processComplete != null) BillCache.queue.removeId(processComplete.getCurrActivityId());
            // Counts after the removal, so a queue that held only the finished bill leaves the
            // button hidden.
            if (BillCache.queue.count() > 0 && !broadcastBill) {
                nextBillButton.setVisibility(View.VISIBLE);
            }
        }
        if (processComplete != null) {
            billIdText.setText(processComplete.getSpbh());
            nextPostText.setText(processComplete.getNextPost());
            nextOperatorText.setText(processComplete.getNextYHMC());
            // Reback and urge are hidden for extra or cooperate steps, system codes "2" and "3",
            // and the last post.
            if (processComplete.isExtraOrCooperate() || "2".equals(processComplete.getSystemCode()) ||
                    "3".equals(processComplete.getSystemCode()) || processComplete.isLastPost()) {
                rebackButton.setVisibility(View.GONE);
                urgeButton.setVisibility(View.GONE);
            }
            // Both the last post and postType "1" collapse to the done layout; only postType "1"
            // also replaces the info and title texts with the rollback-success string.
            if (processComplete.isLastPost() || (processComplete.getPostType() != null && processComplete.getPostType().equals("1"))) {//最后一环节或者是环节回退
                billIdLayout.setVisibility(View.GONE);
                nextPostLayout.setVisibility(View.GONE);
                nextOperatorLayout.setVisibility(View.GONE);
                doneLayout.setVisibility(View.VISIBLE);
                if ("1".equals(processComplete.getPostType())) {
                    infoText.setText(ContextHolder.getString2(R.string.rollback_success));
                    titleText.setText(ContextHolder.getString2(R.string.rollback_success));
                }
            } else {
                // Only for ordinary steps: the sign message appears when requested, and any
                // signResultType other than 1 also hides the next-post and next-operator rows.
                if (processComplete.isShowSignMess()) {
                    signResultLayout.setVisibility(View.VISIBLE);
                    signResultText.setText(processComplete.getSignMessage());
                    if (processComplete.getSignResultType() != 1) {
                        nextPostLayout.setVisibility(View.GONE);
                        nextOperatorLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void loadBadgeCount() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userName", LoginHandle.getUser().getUserName());
        params.put("type", "mobile");
        params.put("filterType", "travel");

        Handler todoHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 2:
                        int count = (Integer) msg.obj;
                        ShortcutBadger.applyCount(ProcessCompleteActivity.this, count);
                        break;
                }
            }
        };
        getAppContext().getTodoCount(this, todoHandler, params);
    }

    /**
     * Serves both the first push from onCreate and the follow-up from onActivityResult that
     * carries the chosen operators; a null result is dropped.
     */
    private void pushBill(Map<String, Object> params) {
        Handler pushHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                PushBillResult result = (PushBillResult) msg.obj;
                if (result != null)
                    handlePushResult(result);
            }
        };
        appContext.pushNewBill(this, pushHandler, params);
    }

    /**
     * If operators must be chosen, the selector starts with request code 0. Otherwise only a
     * successful push shows a reminder dialog, and a failed one shows nothing.
     */
    private void handlePushResult(PushBillResult result) {
        if (result.isNeedChooseOpt()) {
            Intent operatorIntent = new Intent(this, PushNewBillToOperatorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("pushBillResult", result);
            operatorIntent.putExtras(bundle);
            this.startActivityForResult(operatorIntent, 0);
        } else {
            if (result.isPushBillSuccess()) {
                final CommonDialog dialog = new CommonDialog(this);
                dialog.setFirstButton(ContextHolder.getString2(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setTitle(ContextHolder.getString2(R.string.remind));
                dialog.setMessage(ContextHolder.getString2(R.string.biil_push_success));
                dialog.show();
            }
        }

    }

    /**
     * Handles only RESULT_OK and does not check requestCode. It rebuilds the push request with
     * isSelectOpt true, plus a param object holding pcid, ywid and optDatas taken from the
     * returned PushBillResult.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            PushBillResult pushResult = (PushBillResult) data.getSerializableExtra("pushBillResult");
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("activityId", processComplete.getCurrActivityId());
            params.put("userId", LoginHandle.getUser().getUserCode());
            params.put("isSelectOpt", true);
            JSONObject commitParam = new JSONObject();
            commitParam.put("pcid", pushResult.getParam().getPcid());
            commitParam.put("ywid", pushResult.getParam().getYwid());
            JSONObject options = new JSONObject();
            // Each option key joins faid, next flow id, dwdh, post id and a 1-based position with
            // underscores, mapped to the chosen yhdm. For example, a first flow with faid "F",
            // flow "7", dwdh "D", post "P" and yhdm "u1" gives "F_7_D_P_1" → "u1". The position
            // keeps keys distinct when other parts repeat.
            for (int i = 0; i < pushResult.getOperatorList().size(); i++) {
                NextFlowInfo flow = pushResult.getOperatorList().get(i);
                options.put(flow.getFaid() + "_" + flow.getNextActFlowId() + "_" + flow.getNextActDwdh() + "_" + flow.getNextActPostId() + "_"
                        + (i + 1), flow.getNextActYhdm());
            }
            commitParam.put("optDatas", options);
            params.put("param", commitParam);
            pushBill(params);
        }
    }

    private void loadBillList() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userName", LoginHandle.getUser().getUserName());
        Handler todoHandler = new Handler() {
            // Created once with the handler, so the show in what 1 and the hide in what 5 act on
            // the same overlay.
            LoadingOverlay loadingOverlay = new LoadingOverlay(ProcessCompleteActivity.this);

            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case 1:
                        // 显示效果
                        if (isActive) {
                            loadingOverlay.show((FrameLayout) findViewById(R.id.content_frame));
                            com.aphidmobile.utils.AphidLog.d("loadingView", "Show Loading");
                        }
                        break;
                    case 2:
                        com.syrotro.gris.module.BillList billList = (BillList) msg.obj;
                        List<Bill> bills = billList.getBillList();
                        // Replaces the shared queue that bindData and openNextBill read later.
                        BillCache.queue = new BillQueue(bills);
                        if (processComplete != null) BillCache.queue.removeId(processComplete.getCurrActivityId());
                        // Tests the size of the received list, so the button can show when that
                        // list held only the finished bill.
                        if (bills.size() > 0 && !broadcastBill) {
                            nextBillButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 5:
                        if (isActive) {
                            // 关闭效果
                            if (loadingOverlay != null) {
                                loadingOverlay.hide();
                            }

                        }
                        break;
                    default:
                        break;
                }
            }
        };
        appContext.getTodoList(this, todoHandler, params);
    }

    /**
     * A broadcast queue takes precedence. If removeAndNext gives null, openBill falls back to
     * queue.next(). Without a broadcast queue, the first bill in the list is opened.
     */
    private void openNextBill() {
        if (BillCache.broadcastQueue != null) {
            openBill(BillCache.broadcastQueue.removeAndNext());
        } else {
            List<Bill> bills = BillCache.queue.getBills();
            if (bills != null && bills.size() > 0) {
                openBill(bills.get(0));
            } else {
                // Reached when the queue's list is null or empty.
                DialogUtils.showToast(this, ContextHolder.getString2(R.string.all_bill_send_finished));
            }
        }
    }

    /**
     * A null bill falls back to queue.next(). With no queue at all, nothing opens and no toast
     * is shown.
     */
    private void openBill(Bill bill) {
        if (bill != null) {
            startBillDetail(bill);
        } else if (BillCache.queue != null) {
            bill = BillCache.queue.next();
            if (bill != null) {
                startBillDetail(bill);
            } else {
                DialogUtils.showToast(this, ContextHolder.getString2(R.string.all_bill_send_finished));
            }
        }
    }

    /**
     * Copies the bill's identifiers into a BillDetailIntent and opens BillDetailActivity. With
     * CLEAR_TOP, if a BillDetailActivity is already in the task, the activities above it, this
     * screen included, are closed.
     */
    private void startBillDetail(Bill bill) {
        com.syrotro.gris.module.BillDetailIntent billDetailActivityIntent = new com.syrotro.gris.module.BillDetailIntent();
        billDetailActivityIntent.setActivityId(bill.getActivityId());
        billDetailActivityIntent.setSystemCode(bill.getSystemCode());
        billDetailActivityIntent.setActType(bill.getActType());
        billDetailActivityIntent.setBillTypeId(bill.getTypeId());
        billDetailActivityIntent.setClaimNo(bill.getBillId());
        billDetailActivityIntent.setProcessInstId(bill.getProcessInstId());
        billDetailActivityIntent.setWorkItemId(bill.getWorkItemId());
        billDetailActivityIntent.setCurrentActivDefId(bill.getActivityDefId());
        billDetailActivityIntent.setNextChecker(bill.getUserCode());
        billDetailActivityIntent.setFlowId(bill.getFlowId());
        billDetailActivityIntent.setPostId(bill.getPostId());
        billDetailActivityIntent.setProcessDefId(bill.getProcessDefId());
        billDetailActivityIntent.setActivityInstId(bill.getActivityInstId());
        Intent i = new Intent(this, BillDetailActivity.class);
        i.putExtra("billDetailActivityIntent",
                billDetailActivityIntent);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.process_complete_back:
                onBackPressed();
                break;
            case R.id.process_complete_next_bill:
                openNextBill();
                break;
            // Reback sends the current activity id, user name and system code in mode 1. Urge
            // sends the pending activity id and system code in mode 0. Both replies go to
            // statusHandler.
            case R.id.process_complete_reback:
                if (processComplete == null) break;
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("activityId", processComplete.getCurrActivityId());
                params.put("userName", LoginHandle.getUser().getUserName());
                params.put("systemCode", processComplete.getSystemCode());
                getAppContext().urgeOrRebackBill(this, statusHandler, params, 1);
                break;
            case R.id.process_complete_urge:
                if (processComplete == null) break;
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("activityId", processComplete.getPendingActId());
                param.put("systemCode", processComplete.getSystemCode());
                getAppContext().urgeOrRebackBill(this, statusHandler, param, 0);
                break;

        }

    }

    /**
     * Reached from the back button, the swipe exit and statusHandler as well as the system back
     * key. With backSource 4, it starts MainFunctionActivity with mainGotoWhere 1 and does not
     * finish this screen. Otherwise it sets the BackPressed preference before finishing.
     */
    @Override
    public void onBackPressed() {
        if (backSource == 4) {
            Intent intent = new Intent(this,MainFunctionActivity.class);
            intent.putExtra("mainGotoWhere",1);
            startActivity(intent);
        } else {
            preferences.put("BackPressed", true);
            finish();
        }
    }

}
