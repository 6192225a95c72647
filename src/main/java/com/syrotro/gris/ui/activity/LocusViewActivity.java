/*
 * Shows a bill's list of BillLocus entries in a swipe list and offers the actions that move the
 * bill on: send, roll back, cooperate, extra sign, and viewing electronic documents. onCreate
 * reads a LocusViewIntentParam from the intent and builds the views. loadLocus then asks the app
 * context for the entries, and the adapter is filled when its handler receives them. The action
 * paths share the same guards on billDetail and detailIntent, ask the server whether the step
 * allows the action, and hand a BillTransferIntent to one of two transfer activities. Closing by
 * the back button or by scrolling out at the bottom first pauses any voices the adapter is
 * playing.
 */
package com.syrotro.gris.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.adapter.BillLocusAdapter;
import com.syrotro.gris.download.UserGuideDialog;
import com.syrotro.gris.module.BillDetail;
import com.syrotro.gris.module.BillDetailIntent;
import com.syrotro.gris.module.BillLocus;
import com.syrotro.gris.module.BillLocusList;
import com.syrotro.gris.module.BillTransferIntent;
import com.syrotro.gris.module.CheckCooperateBean;
import com.syrotro.gris.module.LocusViewIntentParam;
import com.syrotro.gris.uiextend.activity.BillTransferActivity;
import com.syrotro.gris.uiextend.view.swipelistview.SwipeListView;
import com.syrotro.gris.uiextend.view.swipelistview.SwipeListViewListener;
import com.syrotro.gris.widget.ScrollLinearLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocusViewActivity extends BaseActivity implements
        View.OnClickListener{

    private Context context;
    private SwipeListView swipeListView;
    private BillLocusAdapter adapter;
    /**
     * Read from the isUrge extra, which start() sets to the param's isDoneBill(). When false, the
     * list's swipe mode is set to 0; the flag is also passed to the adapter.
     */
    private boolean isUrge;
    private List<BillLocus> billLocusList;
    private Button backButton;
    private ScrollLinearLayout scrollLayout;
    private ViewGroup bottomLayout;
    private AppContext appContext;

    private Button transferButton;
    private Button rollbackButton;
    /**
     * When true, the bottom action bar is hidden.
     */
    private boolean isDoneBill;
    private LocusViewIntentParam intentParam;
    private LinearLayout moreButton;
    private PopupWindow moreWindow;
    private TextView toDetailView;
    /**
     * detailIntent and billDetail both come from the intent param and may be null. addSign,
     * cooperate and checkAndTransfer return early when either one is null.
     */
    private BillDetailIntent detailIntent;
    /**
     * Position of the last opened swipe row, starting at 0. The first time any other row opens,
     * closeItem is therefore called on row 0.
     */
    private int currentPosition;
    private Button elecDocButton;
    private BillDetail billDetail;
    private PrefsHelper preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PrefsHelper.getInstance();
        context = this;
        setContentView(R.layout.acitivity_approvalview_layout);
        appContext = getAppContext();
        intentParam = (LocusViewIntentParam) getIntent().getSerializableExtra(
                "INTENT_LOCUS_VIEW_ACTIVITY");
        detailIntent = intentParam.getBillDetailIntent();
        isUrge = getIntent().getBooleanExtra("isUrge", false);
        isDoneBill = intentParam.isDoneBill();
        billDetail = intentParam.getBillDetail();
        initViews();
        initListeners();
        loadLocus();
        // The guide shows only when isUrge is set and the stored flag is true; a missing flag
        // counts as false. The flag is then written false, so the guide appears once.
        if (isUrge && preferences.getBoolean("isShowBillLocusUserGuide", false)) {
            UserGuideDialog.show(this, R.drawable.user_guide_bill_locus);
            preferences.put("isShowBillLocusUserGuide", false);
        }
    }

    private void initViews() {
        swipeListView = (SwipeListView) findViewById(R.id.approval_view_detail_list);
        backButton = (Button) findViewById(R.id.bill_operate_back);
        scrollLayout = (ScrollLinearLayout) findViewById(R.id.approvalview_root);
        bottomLayout = (ViewGroup) findViewById(R.id.bill_detail_bottom_layout);
        if (isDoneBill) {
            bottomLayout.setVisibility(View.GONE);
        } 
        
        transferButton = (Button) findViewById(R.id.bill_detail_transfer_btn);
        transferButton.setOnClickListener(this);
        rollbackButton = (Button) findViewById(R.id.bill_detail_billback_btn);
        rollbackButton.setOnClickListener(this);
        
        toDetailView = (TextView) findViewById(R.id.bill_operate_to_detail);
        toDetailView.setTextColor(getResources().getColor(R.color.text_press_color));
        toDetailView.setOnClickListener(this);
        
        moreButton = (LinearLayout) findViewById(R.id.bill_detail_more_btn);
        moreButton.setOnClickListener(this);
        
        elecDocButton = (Button) findViewById(R.id.bill_operate_elec_doc_btn);
        // Without a billDetail, the document button keeps its default background and gets no click
        // listener. With an empty document list, it gets the empty-state background and also stays
        // unclickable.
        if (billDetail != null) {
            if (billDetail.getElectronicdocs().size() == 0) {
                elecDocButton.setBackgroundResource(R.drawable.elec_doc_none_btn_bg);
            } else {
                elecDocButton.setOnClickListener(this);
            }
        }
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        scrollLayout.setSwipeMode(1);
        // Scrolling the root layout out at the bottom closes the screen the same way as the back
        // button, pausing voices first.
        scrollLayout.setOnSrollExitListener(new ScrollLinearLayout.OnScrollExitListener() {

            @Override
            public void onScrollExit(boolean isBottom) {
                if (isBottom) {
                    closeActivity();
                }
            }
        });

        if (!isUrge) {
            swipeListView.setSwipeMode(0);
        }
        swipeListView.setSwipeListViewListener(new SwipeListViewListener() {

            @Override
            public void onShowing(int position, boolean swing) {
                super.onShowing(position, swing);
            }

            @Override
            public void onOpened(int position, boolean toRight) {
                if (position != currentPosition) {
                    // close the previously opened item
                    swipeListView.closeItem(currentPosition);
                    Log.i("gris", "onOpened position: " + position);
                }
                currentPosition = position;
            }

            @Override
            public void onMove(int position, float x) {
                Log.i("LocusViewActivity", "onMove position: " + position
                        + " x: " + x);
                super.onMove(position, x);
            }

            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                super.onStartOpen(position, action, right);
                Log.i("gris", "onStartOpen position: " + position
                        + " action: " + String.valueOf(action) + " rigth: "
                        + right);
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
                super.onClosed(position, fromRight);
            }
        });
    }

    private void loadLocus() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The request is keyed by activityId and claimNo from the intent param. systemCode falls
        // back to an empty string when no billDetail was passed.
        map.put("activityId", intentParam.getActivityId());
        map.put("claimNo", intentParam.getClaimNo());
        if (billDetail != null) {
            map.put("systemCode", billDetail.getSystemCode());
        } else {
            map.put("systemCode", "");
        }

        // Created on the UI thread, so handleMessage runs there. It expects msg.obj to be a
        // BillLocusList, and its list replaces the field before the adapter is built.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                BillLocusList billLocusList = (BillLocusList) msg.obj;
                LocusViewActivity.this.billLocusList = billLocusList
                        .getBillLocusList();
                onLocusLoaded();
            }
        };
        appContext.getProcessLocus(context, handler, map);
    }

    private void onLocusLoaded() {
        // Reverses the list in place before display, so [a, b, c] as received is shown as c, b, a;
        // the adapter gets that same reversed list.
        Collections.reverse(billLocusList);
        adapter = new BillLocusAdapter(billLocusList, context, getAppContext(),
                isUrge);
        swipeListView.setAdapter(adapter);
    }

    private void closeActivity() {
        // adapter stays null until the entries have loaded, so closing early skips the pause.
        if (adapter != null) {
            adapter.pauseAllVoices();
        }
        finish();
    }

    public static void start(Context context, LocusViewIntentParam param) {
        Intent intent = new Intent(context, LocusViewActivity.class);
        intent.putExtra("INTENT_LOCUS_VIEW_ACTIVITY", param);
        // a done bill's step in progress is someone else's: it may be urged or taken back
        intent.putExtra("isUrge", param.isDoneBill());
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bill_operate_back:
            closeActivity();
            break;
            
        case R.id.bill_detail_transfer_btn:
            checkAndTransfer(0);
            break;
            
        case R.id.bill_detail_billback_btn:
            checkAndTransfer(1);
            break;
            
        case R.id.bill_detail_more_btn:
            // The popup is built on the first tap and reused afterwards.
            if (moreWindow == null) {
                initMorePopup();
            }

            int[] location = new int[2];
            moreButton.getLocationOnScreen(location);
            // Places the popup 15 px right of the button's left edge and raises it by the button's
            // width plus 100. A button at (200, 1000) that is 80 wide puts the popup's corner at
            // (215, 820).
            moreWindow.showAtLocation(moreButton, Gravity.NO_GRAVITY,
                    location[0] + 15,
                    location[1] - moreButton.getWidth() - 100);
            break;
            
        case R.id.bill_operate_to_detail:
            finish();
            break;
            
        case R.id.bill_operate_elec_doc_btn:
            // Opens ElecDocActivity for this bill's detail with isNoUpload set to true.
            Intent intent = new Intent(this, ElecDocActivity.class);
            intent.putExtra("elecDocBillDetail", billDetail);
            intent.putExtra("isNoUpload", true);
            startActivity(intent);
            break;
            
        default:
            break;
        }
    }
    
    private void initMorePopup() {
        moreWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(R.layout.popup_bill_detail, null);
        TextView cooperateView = (TextView) view.findViewById(R.id.tv_cooperate);
        TextView extraView = (TextView) view.findViewById(R.id.tv_extra);
        
        cooperateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cooperate();
                moreWindow.dismiss();
            }
        });
        
        extraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSign();
                moreWindow.dismiss();
            }
        });
        
        moreWindow.setContentView(view);
        moreWindow.setWidth(LayoutParams.WRAP_CONTENT);
        moreWindow.setHeight(LayoutParams.WRAP_CONTENT);
        // A non-null background together with outside-touchable lets a tap outside the popup
        // dismiss it; focusable lets the popup take key events such as back.
        moreWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        moreWindow.setFocusable(true);
        moreWindow.setOutsideTouchable(true);
    }
    
    /**
     * Extra sign is refused with a toast when the sign rule is non-empty or the step is the first
     * activity. Otherwise canExtraPass decides, and a reply of "1" opens the transfer with type 0.
     * msg.obj goes through String.valueOf, so a null reply becomes "null" and counts as a refusal.
     */
    private void addSign() {
        if (billDetail == null || detailIntent == null) {
            return;
        }
        if (!TextUtils.isEmpty(billDetail.getSignRule())) {
            DialogUtils.showToast(this, "会签环节不允许加签！");
        } else if (billDetail.isFirstActivity()) {
            DialogUtils.showToast(this, ContextHolder.getString2(R.string.first_post_can_not_send_bill));
        } else {
            Map<String, Object> requestParams = new HashMap<String, Object>();
            requestParams.put("activityId", detailIntent.getActivityId());
            requestParams.put("activityDefId", detailIntent.getCurrentActivDefId());
            requestParams.put("processDefId", detailIntent.getProcessDefId());
            
            getAppContext().canExtraPass(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if ("1".equals(String.valueOf(msg.obj))) {
                        //可以加签
                        startTransfer(false, 0, null, null);
                    } else {
                        DialogUtils.showToast(LocusViewActivity.this, "该流程不支持加签！");
                    }
                }
            }, requestParams);
        }
    }
    
    /**
     * Uses the same guards as addSign. canCooperatePass is asked with the activity id and
     * definition id only, without the process definition id, and a "1" reply opens the transfer
     * with type 1.
     */
    private void cooperate() {
        if (billDetail == null || detailIntent == null) {
            return;
        }
        if (!TextUtils.isEmpty(billDetail.getSignRule())) {
            DialogUtils.showToast(this, "会签环节不允许协办！");
        } else if (billDetail.isFirstActivity()) {
            DialogUtils.showToast(this, ContextHolder.getString2(R.string.first_post_can_not_send_bill));
        } else {
            Map<String, Object> requestParams = new HashMap<String, Object>();
            requestParams.put("activityId", detailIntent.getActivityId());
            requestParams.put("activityDefId", detailIntent.getCurrentActivDefId());
            
            getAppContext().canCooperatePass(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if ("1".equals(String.valueOf(msg.obj))) {
                        //可以协办
                        startTransfer(false, 1, null, null);
                    } else {
                        DialogUtils.showToast(LocusViewActivity.this, "该流程不支持协办！");
                    }
                }
            }, requestParams);
        }
    }
    
    /**
     * postName and userName are copied only for a cooperate confirmation; other callers pass null
     * and the fields stay unset. The intent goes to ExtraAndCooperateBillTranferActivity, whereas
     * openTransferBill uses BillTransferActivity.
     */
    private void startTransfer(boolean isCooperateConfirm, int transferType, String postName, String userName) {
        BillTransferIntent transferIntent = new BillTransferIntent();
        transferIntent.setTransferType(transferType);
        transferIntent.setActivityId(detailIntent.getActivityId());
        transferIntent.setTransferBillName(billDetail.getTitle());
        transferIntent.setActivityDefId(detailIntent.getCurrentActivDefId());
        transferIntent.setClaimNo(detailIntent.getClaimNo());
        transferIntent.setCooperateConfirm(isCooperateConfirm);
        if (isCooperateConfirm) {
            transferIntent.setPostName(postName);
            transferIntent.setUserName(userName);
        }
        ExtraAndCooperateBillTranferActivity.start(this, transferIntent);
    }
    
    /**
     * transferType 0 comes from the transfer button and 1 from the bill-back button. Type 1 needs
     * a step that is not the first and reports isBackActivity(); type 0 only needs a step that is
     * not the first. Type 1 opens the transfer screen directly, while type 0 first asks
     * checkIsCooperate.
     */
    private void checkAndTransfer(int transferType) {
        if (billDetail == null || detailIntent == null) {
            return;
        }

        if (transferType == 1) {
            if (billDetail.isFirstActivity() || !billDetail.isBackActivity()) {
                DialogUtils.showToast(this, ContextHolder.getString2(R.string.the_post_can_not_rollback_bill));
                return;
            }
        } else {
            if (billDetail.isFirstActivity()) {
                DialogUtils.showToast(this,
                        ContextHolder.getString2(R.string.first_post_can_not_send_bill));
                return;
            }
        }
        
        if (transferType == 0) {
            Map<String, Object> requestParams = new HashMap<String, Object>();
            requestParams.put("activityId", intentParam.getActivityId());
            requestParams.put("activityDefId", detailIntent.getCurrentActivDefId());
            
            getAppContext().checkIsCooperate(this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // A what of 2 carries a CheckCooperateBean; only when it asks for cooperate
                    // confirmation does the flow call startTransfer with type 1 and the bean's
                    // post and user names. A null bean, no confirmation, or a what of 3 all fall
                    // back to openTransferBill(0); any other what does nothing.
                    if (msg.what == 2) {
                        CheckCooperateBean bean = (CheckCooperateBean) msg.obj;
                        if (bean != null) {
                            if (bean.isCooperateConfirm()) {
                                //协办确认
                                startTransfer(true, 1, bean.getPostName(), bean.getUserName());
                            } else {
                                openTransferBill(0);
                            }   
                        } else {
                            openTransferBill(0);
                        }
                       
                    } else if (msg.what == 3) {
                        openTransferBill(0);
                    }
                }
            }, requestParams);
        } else {
            openTransferBill(transferType);
        }
    }

    /**
     * Copies the bill and work-item ids into a BillTransferIntent, with postType holding the
     * transfer type as text ("0" or "1") and nextChecker taken from the detail's user code. It
     * then launches BillTransferActivity with request code 17.
     */
    private void openTransferBill(int transferType) {
        BillTransferIntent transferIntent = new BillTransferIntent();
        transferIntent.setActivityId(intentParam.getActivityId());
        transferIntent.setTransferBillName(billDetail.getTitle());
        transferIntent.setTypeId(billDetail.getTypeId());
        transferIntent.setPostType(String.valueOf(transferType));
        transferIntent.setSystemCode(billDetail.getSystemCode());
        transferIntent.setSignRule(billDetail.getSignRule());
        transferIntent.setFlowId(detailIntent.getFlowId());
        transferIntent.setNextChecker(detailIntent.getUserCode());
        transferIntent.setProcessInstId(detailIntent.getProcessInstId());
        transferIntent.setClaimNo(detailIntent.getClaimNo());
        transferIntent.setProcessDefId(detailIntent.getProcessDefId());
        transferIntent.setWorkItemId(detailIntent.getWorkItemId());
        transferIntent.setActivityDefId(detailIntent.getCurrentActivDefId());
        transferIntent.setActivityInstId(detailIntent.getActivityInstId());
        BillTransferActivity.launch(this, transferIntent, 17);
    }

}
