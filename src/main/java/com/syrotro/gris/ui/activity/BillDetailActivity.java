/*
 * Shows one approval bill's detail: its title, a main-table list and collapsible sub-tables, plus
 * buttons for submitting, rolling back, cooperating, countersigning, electronic documents and the
 * flow locus. Data enters as a serialized BillDetailIntent extra, is copied into the activityId,
 * systemCode and billDetailIntent fields, and loadBillDetail then takes the detail from BillCache
 * or from the app context's network call before refreshBillViews renders it. Pulling the scroll
 * view down or up swaps those same fields for the previous or next bill of BillCache.sequenceList
 * and reloads, so every later action reads whichever bill is current. initViews must run before
 * any load, because loading and rendering write into the views it binds.
 */
package com.syrotro.gris.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.gris.HttpCallback;
import com.syrotro.gris.R;
import com.syrotro.gris.adapter.BillDetailAdapter;
import com.syrotro.gris.dialog.CommonDialog;
import com.syrotro.gris.download.UserGuideDialog;
import com.syrotro.gris.enums.EnumGeneralActionFilter;
import com.syrotro.gris.event.FlagMask;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillDetail;
import com.syrotro.gris.module.BillDetailIntent;
import com.syrotro.gris.module.BillSequenceList;
import com.syrotro.gris.module.BillSubTable;
import com.syrotro.gris.module.BillTransferIntent;
import com.syrotro.gris.module.CheckCooperateBean;
import com.syrotro.gris.module.LocusViewIntentParam;
import com.syrotro.gris.module.ModelIncontrolstdInfo;
import com.syrotro.gris.module.ModelResponse;
import com.syrotro.gris.uiextend.activity.BillTransferActivity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.util.BillCache;
import com.syrotro.gris.widget.ScrollLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy, so the FlagMask subscriber
 * only fires while the activity exists; screens it starts report back through request codes 2 and
 * 17 handled in onActivityResult.
 */
@SuppressLint("NewApi")
public class BillDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = BillDetailActivity.class.getSimpleName();
    /**
     * The detail on screen; null until the first load finishes, and replaced both by cache hits
     * and by network results.
     */
    private BillDetail billDetail;

    /**
     * Taken from the launch intent and only passed on to the app context's getBillDetail request.
     */
    private int actType;

    private LinearLayout subTableContainer;

    private ListView mainTableList;

    private Button backButton;

    private Button transferButton;

    private TextView locusTextView;

    private LinearLayout moreButton;

    private Button billBackButton;

    private Button elecDocButton;

    /** 底部操作layout */
    private ViewGroup bottomLayout;

    /** 表单名称 */
    private TextView billNameTextView;

    /**
     * With systemCode, identifies the current bill; both are overwritten together with
     * billDetailIntent when the user pulls to another bill.
     */
    private String activityId;
    private String systemCode;
    /**
     * Launch parameters of the current bill; applyBillToIntent rewrites its ids in place on
     * navigation, and the request maps and transfer intents read from it.
     */
    private BillDetailIntent billDetailIntent;
    private ScrollLinearLayout rootLayout;

    /**
     * Created lazily on the first tap of the more button and reused afterwards.
     */
    private PopupWindow morePopup;

    private PullToRefreshScrollView refreshScrollView;

    /** 是否已办 */
    private boolean doneBill;
    /**
     * Value of the billDetailBackToWhere extra, -1 when absent; 4 marks a launch through
     * startBillDetailReturningHome and changes the reminder dialog, the transfer launch and the
     * back navigation.
     */
    private int backToWhere;
    /**
     * Shared preferences wrapper; this screen reads and writes the keys isShowBillDetailUserGuide,
     * isBroadcastBill, xgContent, curBroadcastBIll and BackPressed.
     */
    private PrefsHelper prefs;

    /**
     * Unregisters before super.onDestroy so no FlagMask event is delivered to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called by EventBus for every posted FlagMask; only a mask carrying this screen's code opens
     * the ordinary transfer with post type "0", the same path as a submit that needs no compliance
     * page.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(FlagMask mask) {
        if (mask.hasMask(EnumGeneralActionFilter.BillDetailActivity.getCode()))
            openBillTransfer(String.valueOf(0));
    }

    /**
     * Order matters: the layout is set and views bound before the intent is read, because a done
     * bill hides bottomLayout and loadBillDetail may render at once from the cache.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_detail_frame);
        EventBus.getDefault().register(BillDetailActivity.this);
        initViews();
        prefs = PrefsHelper.getInstance();
        // The guide shows only when the flag was set to true elsewhere, since the default is
        // false, and it is cleared right away so it appears once.
        if (prefs.getBoolean("isShowBillDetailUserGuide", false)) {
            UserGuideDialog.show(this, R.drawable.user_guide_bill_detail);
            prefs.put("isShowBillDetailUserGuide", false);
        }
        // Without this extra nothing is loaded and the screen stays empty.
        billDetailIntent = (BillDetailIntent) getIntent().getSerializableExtra("billDetailActivityIntent");
        if (billDetailIntent != null) {
            // Stores the broadcast flag of this bill for other screens to read; this class never
            // reads it back.
            prefs.put("isBroadcastBill",billDetailIntent.isBroadcastBill());
            activityId = billDetailIntent.getActivityId();
            systemCode = billDetailIntent.getSystemCode();
            actType = billDetailIntent.getActType();
            doneBill = billDetailIntent.isDoneBill();
            // Done bills hide the whole bottom action bar, so transfer, rollback and the more menu
            // are unreachable for them.
            if (doneBill) {
                bottomLayout.setVisibility(View.GONE);
            }
            // The showDialog flag is true here so the first load may show a progress dialog;
            // refreshNow comes from the caller and can force a network fetch despite a cached
            // detail.
            loadBillDetail(billDetailIntent.isRefreshNow(), true);
            String message = prefs.getString( "xgContent", "");
            // Read after loadBillDetail but before any button tap, so actions that check
            // backToWhere already see it.
            backToWhere = getIntent().getIntExtra("billDetailBackToWhere", -1);
            // The payment reminder shows only for a done bill opened through
            // startBillDetailReturningHome while a non-empty xgContent message is stored.
            if (doneBill&&!TextUtils.isEmpty(message)&&backToWhere==4) {
                final CommonDialog dialog  = new CommonDialog(BillDetailActivity.this);
                dialog.setFirstButton("确认",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setTitle("资金支付提醒");
                dialog.setMessage(message);
                dialog.show();
                // Clearing the stored message makes the reminder one-shot: the next visit finds an
                // empty string and skips the dialog.
                prefs.put("xgContent","");
            }
        }
    }

    /**
     * Saves nothing of its own; after recreation onCreate rebuilds the state from the launch
     * intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    /**
     * These constants are the mainGotoWhere values that onBackPressed hands to
     * MainFunctionActivity.
     */
    private final int typeOne =1;
    private final int typeTwo=2;
    private final int levelOne=1;
    private final int levelTwo=2;

    /**
     * Binds every view and attaches the listeners that do not need a loaded detail; the transfer
     * and rollback buttons get theirs later in refreshBillViews.
     */
    private void initViews() {
        mainTableList = (ListView) findViewById(R.id.bill_detail_main_table);
        subTableContainer = (LinearLayout) findViewById(R.id.bill_detail_sub_table);
        backButton = (Button) findViewById(R.id.bill_operate_back);
        backButton.setOnClickListener(this);
        transferButton = (Button) findViewById(R.id.bill_detail_transfer_btn);
        locusTextView = (TextView) findViewById(R.id.bill_operate_to_locus);
        locusTextView.setTextColor(getResources().getColor(R.color.text_press_color));
        locusTextView.setOnClickListener(this);
        moreButton = (LinearLayout) findViewById(R.id.bill_detail_more_btn);
        moreButton.setOnClickListener(this);
        billBackButton = (Button) findViewById(R.id.bill_detail_billback_btn);
        elecDocButton = (Button) findViewById(R.id.bill_operate_elec_doc_btn);
        bottomLayout = (ViewGroup) findViewById(R.id.bill_detail_bottom_layout);
        rootLayout = (ScrollLinearLayout) findViewById(R.id.bill_detial_frame_root);
        rootLayout.setSwipeMode(3);
        // Swiping the root layout out finishes the screen when isBack is true and otherwise opens
        // the locus view, the same action as the locus text.
        rootLayout.setOnSrollExitListener(new ScrollLinearLayout.OnScrollExitListener() {

            @Override
            public void onScrollExit(boolean isBack) {
                if (isBack) {
                    finish();
                } else {
                    openLocusView();
                }
            }
        });
        billNameTextView = (TextView) findViewById(R.id.tv_bill_name);
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.bill_detail_content_scrollview);
        // BOTH enables pulling from the top and from the bottom; the top proxy is set up for the
        // previous bill and the bottom proxy for the next one.
        refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

        // The refreshing and release labels share one string, and the loading drawable is set to
        // null, so only text shows in the header.
        refreshScrollView.getLoadingLayoutProxy(true, false).setPullLabel(getResources().getString(R.string.pull_upload_last_bill));
        refreshScrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getResources().getString(R.string.loosen_upload_last_bill));
        refreshScrollView.getLoadingLayoutProxy(true, false).setReleaseLabel(getResources().getString(R.string.loosen_upload_last_bill));
        refreshScrollView.getLoadingLayoutProxy(true, false).setLoadingDrawable(null);

        // Footer labels mirror the header ones, but for the next bill.
        refreshScrollView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.pull_upload_next_bill));
        refreshScrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.loosen_upload_next_bill));
        refreshScrollView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.loosen_upload_next_bill));
        refreshScrollView.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);

        // Both callbacks do nothing beyond resetting the header when BillCache.sequenceList is
        // null, which happens when the screen was not opened from a cached list.
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // previous() is expected to return null at the start of the list, which leads to
                // the "no previous bill" toast instead of a reload.
                BillSequenceList billSequence = BillCache.sequenceList;
                if (billSequence != null) {
                    Bill previousBill = billSequence.previous();
                    if (previousBill != null) {
                        // The intent, activityId and systemCode are all updated before loading,
                        // because loadBillDetail builds its cache key and request map from them.
                        applyBillToIntent(previousBill);
                        activityId = previousBill.getActivityId();
                        systemCode = previousBill.getSystemCode();
                        // The outgoing animation starts before the load; a cache hit renders at
                        // once, while a miss renders when the network handler runs.
                        refreshScrollView.startAnimation(AnimationUtils.loadAnimation(BillDetailActivity.this, R.anim.out_to_bottom));
                        loadBillDetail(false, true);
                    } else {
                        DialogUtils.showToast(BillDetailActivity.this, getResources().getString(R.string.no_last_bill));
                    }

                }
                // Runs on every path, including empty lists, so the pull header never stays stuck
                // in its refreshing state.
                refreshView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                BillSequenceList billSequence = BillCache.sequenceList;
                if (billSequence != null) {
                    Bill nextBill = billSequence.next();
                    if (nextBill != null) {
                        applyBillToIntent(nextBill);
                        activityId = nextBill.getActivityId();
                        systemCode = nextBill.getSystemCode();
                        refreshScrollView.startAnimation(AnimationUtils.loadAnimation(BillDetailActivity.this, R.anim.out_to_top));
                        loadBillDetail(false, true);
                    } else {
                        DialogUtils.showToast(BillDetailActivity.this, getResources().getString(R.string.no_next_bill));
                    }

                }
                refreshView.onRefreshComplete();

            }

        });

    }

    /**
     * Copies the ids of a bill from the sequence list into the shared billDetailIntent, so later
     * requests and transfers target that bill; fields it does not set, such as flowId and
     * nextChecker, keep the values of the bill first opened.
     */
    private void applyBillToIntent(Bill bill) {

        billDetailIntent.setActivityId(bill.getActivityId());
        billDetailIntent.setBillTypeId(bill.getTypeId());
        billDetailIntent.setSystemCode(bill.getSystemCode());
        billDetailIntent.setClaimNo(bill.getBillId());
        billDetailIntent.setProcessInstId(bill.getProcessInstId());
        billDetailIntent.setWorkItemId(bill.getWorkItemId());
        billDetailIntent.setCurrentActivDefId(bill.getActivityDefId());
        billDetailIntent.setProcessDefId(bill.getProcessDefId());
        billDetailIntent.setActivityInstId(bill.getActivityInstId());
        billDetailIntent.setPostId(bill.getPostId());
    }

    /**
     * Becomes true after the first render with a non-null detail and stays true while the activity
     * lives.
     */
    private boolean listenersBound = false;

    /**
     * Renders billDetail; with a null detail only the scroll reset runs. The transfer and rollback
     * listeners are attached only once a detail exists, because their branches in onClick read
     * billDetail straight away.
     */
    private void refreshBillViews() {
        if (billDetail != null) {
            billNameTextView.setText(billDetail.getTitle());
            // Set on every render; it replaces the previous listener with the same one.
            elecDocButton.setOnClickListener(this);
            BillDetailAdapter mainTableAdapter = new BillDetailAdapter(BillDetailActivity.this, billDetail.getBillMainTable());
            mainTableList.setAdapter(mainTableAdapter);
            renderSubTables(billDetail.getSubTables(), subTableContainer);
            // Guarded by listenersBound so repeated renders after navigation skip re-attaching
            // these two listeners.
            if (!listenersBound) {
                transferButton.setOnClickListener(this);
                billBackButton.setOnClickListener(this);
                listenersBound = true;
            }
        }
        ((ScrollView) refreshScrollView.getRefreshableView()).smoothScrollTo(0, 0);
    }

    /**
     * Takes the detail for activityId from the sequence cache first and calls the network only on
     * a miss or when refreshNow is true. Example: pulling to a bill already viewed renders at
     * once, while returning from electronic documents with refreshNow true always refetches.
     */
    public void loadBillDetail(boolean refreshNow, boolean showDialog) {
        // When no sequence list exists, billDetail keeps whatever it held, so a fresh activity
        // (null) always fetches.
        if (BillCache.sequenceList != null) {
            billDetail = BillCache.sequenceList.getBillDetail(activityId);
        }
        // A cache hit is ignored when refreshNow is true, but billDetail has already been
        // overwritten by it, so the old cached detail stays on screen until the response arrives.
        if (billDetail == null || refreshNow) {
            Map<String, Object> papamMap = new HashMap<String, Object>();
            papamMap.put("activityId", activityId);
            papamMap.put("systemCode", systemCode);
            papamMap.put("billTypeId", billDetailIntent.getBillTypeId());
            papamMap.put("claimNo", billDetailIntent.getClaimNo());
            papamMap.put("processInstId", billDetailIntent.getProcessInstId());
            papamMap.put("workItemId", billDetailIntent.getWorkItemId());
            papamMap.put("currentActivDefId", billDetailIntent.getCurrentActivDefId());
            papamMap.put("postId", billDetailIntent.getPostId());
            // Created on the main thread inside an activity callback, so handleMessage runs on the
            // UI thread and may touch views.
            Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    billDetail = (BillDetail) msg.obj;
                    // Publishes the loaded detail in the app context under a shared key for other
                    // screens.
                    getAppContext().putParam(ContextHolder.getString2(R.string.BILL_DETAIL_DATA), billDetail);
                    // 加入缓存BillDetail
                    if (BillCache.sequenceList != null && activityId != null) {
                        // The cached detail is what later cache lookups for this bill return
                        // instead of calling the network again.
                        BillCache.sequenceList.addBillDetailCache(billDetail);
                    }
                    refreshBillViews();
                    // Clears the stored broadcast bill once a fresh detail has been received.
                    prefs.put("curBroadcastBIll",null);
                }

            };
            // Asynchronous: the result reaches the handler above, and the activity's state is
            // updated only there.
            getAppContext().getBillDetail(this, handler, papamMap, showDialog, actType);
        } else {
            // Cache hit without refreshNow: renders at once, no request.
            refreshBillViews();
        }
    }

    /**
     * Dispatches all view clicks bound to this activity; the transfer, rollback and
     * electronic-document cases read billDetail and are only reachable after the first render has
     * bound them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bill_detail_transfer_btn:
            // Bills at their first activity cannot be sent, so only later steps ask the server
            // whether a cooperation confirmation comes first.
            if (!billDetail.isFirstActivity()) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("activityId", activityId);
                map.put("activityDefId", billDetailIntent.getCurrentActivDefId());
                // The handler treats what 2 as a reply that may carry a CheckCooperateBean and
                // what 3 as a reply without one; any other value is ignored.
                getAppContext().checkIsCooperate(this, new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        // A bean asking for confirmation opens the cooperation transfer (type 1)
                        // with the returned post and user names; a null bean or no confirmation
                        // falls through to the compliance check.
                        if (msg.what == 2) {
                            CheckCooperateBean cooperateBean = (CheckCooperateBean) msg.obj;
                            if (cooperateBean != null) {
                                if (cooperateBean.isCooperateConfirm()) {// 协办确认
                                    openCooperateTransfer(true,1, cooperateBean.getPostName(), cooperateBean.getUserName());
                                } else {
                                    checkComplianceThenSubmit();
                                }
                            } else {
                                checkComplianceThenSubmit();
                            }
                        } else if (msg.what == 3) {
                            // A what 3 reply goes to the compliance check like a reply without
                            // confirmation.
                            checkComplianceThenSubmit();
                        }
                    }
                }, map);
            } else {
                DialogUtils.showToast(BillDetailActivity.this, ContextHolder.getString2(R.string.first_post_can_not_send_bill));
            }
            break;
        case R.id.bill_operate_elec_doc_btn:
            // The screen gets the whole detail plus isNoUpload, which is true for done bills.
            Intent elecDocIntent = new Intent(BillDetailActivity.this, ElecDocActivity.class);
            elecDocIntent.putExtra("elecDocBillDetail", billDetail);
            elecDocIntent.putExtra("activityId", activityId);
            elecDocIntent.putExtra("isNoUpload", doneBill);
            // Request code 2 makes onActivityResult force a reload without a dialog, whatever the
            // result code.
            startActivityForResult(elecDocIntent, 2);
            break;
        case R.id.bill_detail_billback_btn:
            // Rollback needs a step past the first and a detail that allows going back; it then
            // opens the transfer with post type "1" instead of "0".
            if (!billDetail.isFirstActivity()) {
                if (billDetail.isBackActivity()) {
                    openBillTransfer(String.valueOf(1));
                } else {
                    DialogUtils.showToast(BillDetailActivity.this, ContextHolder.getString2(R.string.the_post_can_not_rollback_bill));
                }
            } else {
                DialogUtils.showToast(BillDetailActivity.this, ContextHolder.getString2(R.string.first_post_can_not_send_bill));
            }
            break;
        case R.id.bill_detail_more_btn:
            // Lazy creation keeps the popup and its listeners from being built until the menu is
            // first needed.
            if (morePopup == null) {
                initMorePopup();
            }
            int location[] = new int[2];
            moreButton.getLocationOnScreen(location);
            // Places the popup relative to the button's screen position: 15 px to the right and
            // moreButton's width plus 100 px higher. Example: a button at (40, 1800) with width 60
            // opens the popup at (55, 1640).
            morePopup.showAtLocation(moreButton, 0, location[0] + 15, location[1] - moreButton.getWidth() - 100);

            break;
        case R.id.bill_operate_back:
            onBackPressed();
            break;
        case R.id.bill_operate_to_locus:
            openLocusView();
            break;
        default:
            break;
        }

    }

    /**
     * When the detail asks for a compliance page, the server decides whether to show it;
     * otherwise, or when the server says no, the ordinary transfer with post type "0" opens.
     * Responses whose code is not 200 do nothing, and a missing body counts as no.
     */
    private void checkComplianceThenSubmit() {
        if (billDetail.isEjectComplianceHtml()) {
            // Passes null as the third argument and the current ids from billDetailIntent and
            // billDetail; the result arrives through the HttpCallback.
            getAppContext().getIncontrolstdInfo(billDetailIntent.getActivityId(), billDetailIntent.getPostId(), null, billDetail.getYwId(), this, new HttpCallback<ModelResponse<ModelIncontrolstdInfo>>() {
                @Override
                public void onSuccess(ModelResponse<ModelIncontrolstdInfo> httpResp) {
                    if (httpResp.getCode() == 200) {
                        // 检测服务器规则判断合规结果是否显示
                        if (httpResp.getBody() != null && httpResp.getBody().getIsEjectComplianceHtmlFlag().equalsIgnoreCase("true")) {
                            // The page needs config, context and detail context; if any is
                            // missing, the server's message is shown as a toast and no transfer
                            // opens.
                            if (httpResp.getBody().getConfig() != null && httpResp.getBody().getContext() != null && httpResp.getBody().getContext().getDetailcontext() != null) {
                                Intent intent = new Intent(BillDetailActivity.this, ActivityHeGui.class);
                                // 查询合规方案需要的值补全
                                httpResp.getBody().setYwid(billDetail.getYwId());
                                // The body is filled with the bill's ids here so that the
                                // compliance screen gets everything it needs in a single JSON
                                // extra.
                                httpResp.getBody().setActivityId(billDetailIntent.getActivityId());
                                httpResp.getBody().setBillid(billDetail.getBillId());
                                httpResp.getBody().setPostId(billDetailIntent.getPostId());
                                // fastjson serializes the whole body into the string extra
                                // heguijson.
                                intent.putExtra("heguijson", JSONObject.toJSONString(httpResp.getBody()));
                                startActivity(intent);
                            } else {
                                // Flag true but data incomplete: only the server's message is
                                // shown.
                                DialogUtils.showToast(BillDetailActivity.this, httpResp.getMsg());
                            }
                        }
                        // 不显示合规走之前流程
                        else {
                            // Flag not "true" or body null: same transfer as when the detail needs
                            // no compliance page.
                            openBillTransfer(String.valueOf(0));
                        }
                    }
                }
            });
        } else {
            openBillTransfer(String.valueOf(0));
        }

    }

    /**
     * Builds the more menu with its two entries; each click runs its action and then dismisses the
     * popup.
     */
    private void initMorePopup() {
        morePopup = new PopupWindow(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_bill_detail, null);
        TextView tvCooperate = (TextView) contentView.findViewById(R.id.tv_cooperate);
        TextView tvExtra = (TextView) contentView.findViewById(R.id.tv_extra);
        tvCooperate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cooperateBill();
                morePopup.dismiss();
            }
        });
        tvExtra.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                countersignBill();
                morePopup.dismiss();
            }
        });
        morePopup.setContentView(contentView);
        morePopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT); // 设置弹出框的宽度
        morePopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT); // 设置弹出框的高度
        morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置pop透明效果
        // Focusable plus a transparent background drawable let a tap outside, or the back key,
        // close the popup.
        morePopup.setFocusable(true); // 设置pop获取焦点
        morePopup.setOutsideTouchable(true); // 点击外部可关闭pop

    }

    /**
     * Countersigning is refused when the detail has a sign rule or is at its first activity;
     * otherwise the server is asked, with processDefId included, whether this flow allows it.
     */
    private void countersignBill() {
        if (billDetail == null) return;

        // Any non-empty sign rule blocks the action; an empty or null rule lets it go on.
        if (!android.text.TextUtils.isEmpty(billDetail.getSignRule())) {
            DialogUtils.showToast(this, "会签环节不允许加签！");
        } else if (!billDetail.isFirstActivity()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("activityId", activityId);
            map.put("activityDefId", billDetailIntent.getCurrentActivDefId());
            map.put("processDefId", billDetailIntent.getProcessDefId());
            // The answer arrives as msg.obj; String.valueOf makes a null obj the text "null",
            // which counts as refused.
            getAppContext().canExtraPass(BillDetailActivity.this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only the text "1" allows it, which opens the shared transfer screen with
                    // type 0 and no cooperation confirmation.
                    if ("1".equals(String.valueOf(msg.obj))) {
                        openCooperateTransfer(false,0, null, null);
                    } else {
                        DialogUtils.showToast(BillDetailActivity.this, "该流程不支持加签！");
                    }
                }
            }, map);
        } else {
            DialogUtils.showToast(BillDetailActivity.this, ContextHolder.getString2(R.string.first_post_can_not_send_bill));
        }
    }

    /**
     * Same gate as countersignBill, but it asks canCooperatePass without processDefId and opens
     * the transfer screen with type 1.
     */
    private void cooperateBill() {
        if (billDetail == null) return;
        if (!android.text.TextUtils.isEmpty(billDetail.getSignRule())) {
            DialogUtils.showToast(this, "会签环节不允许协办！");
        } else if (!billDetail.isFirstActivity()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("activityId", activityId);
            map.put("activityDefId", billDetailIntent.getCurrentActivDefId());
            // As with countersigning, the reply in msg.obj must be the text "1"; any other value,
            // or null, shows the refusal toast.
            getAppContext().canCooperatePass(BillDetailActivity.this, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Type 1 is the same value the confirmation path in onClick passes, but here
                    // without post or user names.
                    if ("1".equals(String.valueOf(msg.obj))) {
                        openCooperateTransfer(false,1, null, null);
                    } else {
                        DialogUtils.showToast(BillDetailActivity.this, "该流程不支持协办！");
                    }
                }
            }, map);
        } else {
            DialogUtils.showToast(BillDetailActivity.this, ContextHolder.getString2(R.string.first_post_can_not_send_bill));
        }
    }

    /**
     * Builds the request for ExtraAndCooperateBillTranferActivity from the current bill; callers
     * pass type 0 for countersigning and 1 for cooperation.
     */
    private void openCooperateTransfer(boolean isCooperateConfirm,int transferType, String postName, String userName) {
        BillTransferIntent intent = new BillTransferIntent();
        intent.setTransferType(transferType);
        intent.setActivityId(activityId);
        intent.setTransferBillName(billDetail.getTitle());
        intent.setActivityDefId(billDetailIntent.getCurrentActivDefId());
        intent.setClaimNo(billDetailIntent.getClaimNo());
        intent.setCooperateConfirm(isCooperateConfirm);
        // Post and user names are only sent with a confirmation; otherwise they stay unset even if
        // passed.
        if(isCooperateConfirm){
        	intent.setPostName(postName);
        	intent.setUserName(userName);
        }
        ExtraAndCooperateBillTranferActivity.start(this, intent);
    }

    /**
     * Builds the transfer request from both the loaded detail and the launch intent; callers pass
     * "0" for submit paths and "1" for rollback.
     */
    private void openBillTransfer(String postType) {
        BillTransferIntent intent = new BillTransferIntent();
        intent.setActivityId(activityId);
        intent.setTransferBillName(billDetail.getTitle());
        intent.setTypeId(billDetail.getTypeId());
        // Type id, system code and sign rule come from the loaded detail, while the process and
        // work-item ids come from billDetailIntent.
        intent.setPostType(postType);
        intent.setSystemCode(billDetail.getSystemCode());
        // 用于请求流程节点数据
        intent.setFlowId(billDetailIntent.getFlowId());
        intent.setNextChecker(billDetailIntent.getNextChecker());
        intent.setProcessInstId(billDetailIntent.getProcessInstId());
        intent.setClaimNo(billDetailIntent.getClaimNo());
        intent.setProcessDefId(billDetailIntent.getProcessDefId());
        intent.setWorkItemId(billDetailIntent.getWorkItemId());
        intent.setActivityDefId(billDetailIntent.getCurrentActivDefId());
        intent.setActivityInstId(billDetailIntent.getActivityInstId());
        intent.setSignRule(billDetail.getSignRule());
        // Both launches use request code 17, which onActivityResult answers by checking the
        // BackPressed preference.
        if (backToWhere == 4) {
            BillTransferActivity.launchDetail(this, intent, 17);
        } else {
            BillTransferActivity.launch(this, intent, 17);
        }
    }

    /**
     * Hands the locus screen the current ids, the done flag, the loaded detail (possibly null) and
     * the launch intent.
     */
    private void openLocusView() {
        BillTransferIntent intent = new BillTransferIntent();
        LocusViewIntentParam intentParam = new LocusViewIntentParam();
        intentParam.setActivityId(activityId);
        intentParam.setClaimNo(billDetailIntent.getClaimNo());
        intentParam.setSystemCode(billDetailIntent.getSystemCode());
        intentParam.setIsDoneBill(doneBill);
        intentParam.setBillDetail(billDetail);
        intentParam.setBillDetailIntent(billDetailIntent);
        LocusViewActivity.start(this, intentParam);
    }

    /**
     * Leaves through MainFunctionActivity with a mainGotoWhere value chosen by how this screen was
     * opened, then finishes in every case.
     */
    @Override
    public void onBackPressed() {
        // Read again from the launch intent so the branch does not depend on earlier state.
        backToWhere = getIntent().getIntExtra("billDetailBackToWhere", -1);
        Intent intent = new Intent(this, MainFunctionActivity.class);
        switch (backToWhere) {
        // Example: a done bill opened through startBillDetailReturningHome returns with
        // mainGotoWhere 2, an open one with 1; the case then falls through to the empty cases 1
        // and 2 and ends there.
        case 4:
            if (doneBill) {
                intent.putExtra("mainGotoWhere", typeTwo);
            } else {
                intent.putExtra("mainGotoWhere", typeOne);
            }
            startActivity(intent);
        // For 1 and 2 nothing is started, so the screen only finishes and goes back to whatever
        // launched it.
        case 1:
        case 2:
            break;
        case 3:
            intent.putExtra("mainGotoWhere", 3);
            startActivity(intent);
            break;
        // Also covers -1, the value for launches without the extra, such as startBillDetail and
        // startBillDetailForResult.
        default:
            intent.putExtra("mainGotoWhere", levelOne);
            startActivity(intent);
            break;
        }
        // Runs after every branch, so this screen never stays in the back stack.
        this.finish();
    }

    /**
     * A true flag hides the content and shows the down arrow; false or null shows it with the up
     * arrow, so sub-tables with no shrink flag start expanded.
     */
    private void toggleSubTable(Boolean subTableIsShow, final LinearLayout content, ImageView Indicator) {

        if (subTableIsShow != null && subTableIsShow) {
            content.setVisibility(View.GONE);
            Indicator.setImageResource(R.drawable.bill_detail_down);
        } else {
            content.setVisibility(View.VISIBLE);
            Indicator.setImageResource(R.drawable.bill_detail_up);
        }
    }

    /**
     * Rebuilds every sub-table group from scratch on each render, with a title, a row count, a
     * toggle and its rows.
     */
    private void renderSubTables(ArrayList<BillSubTable> subTables, ViewGroup parent) {
        // Clearing first keeps groups from piling up when navigation renders another bill into the
        // same container.
        parent.removeAllViews();
        for (final BillSubTable subTable : subTables) {
            View groupView = LayoutInflater.from(this).inflate(R.layout.bill_detail_sub_table_layout, parent, false);
            final LinearLayout content = (LinearLayout) groupView.findViewById(R.id.bill_detail_sub_table_content_layout);
            final LinearLayout titleLayout = (LinearLayout) groupView.findViewById(R.id.bill_detail_sub_table_title_layout);
            final ImageView Indicator = (ImageView) titleLayout.findViewById(R.id.bill_detail_sub_table_group_Indicator);
            // The initial state comes from the model's shrink flag; later taps use the content's
            // visibility instead.
            toggleSubTable(subTable.getSubTableIsShrink(), content, Indicator);// 初始化折叠状态

            titleLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passing isShown() flips the state: visible content is hidden, hidden content
                    // is shown.
                    toggleSubTable(content.isShown(), content, Indicator);
                    // Posted so the scroll runs after layout has placed the newly shown rows and
                    // the title's position is current.
                    refreshScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (content.isShown()) {
                                // 展开后滚动到该子表标题附近
                                int[] location = new int[2];
                                titleLayout.getLocationOnScreen(location);
                                ScrollView sclvMainMessage = (ScrollView) refreshScrollView.getRefreshableView();
                                int sclvTop = sclvMainMessage.getScrollY();
                                int orgY = location[1];
                                // Converts the title's screen Y into a scroll target by adding the
                                // current scroll offset and leaving 200 px above it. Example:
                                // title at screen Y 900 with scrollY 300 scrolls to 1000.
                                sclvMainMessage.smoothScrollTo(0, orgY + sclvTop - 200);
                            }
                        }
                    });
                }

            });

            TextView groupName = (TextView) groupView.findViewById(R.id.bill_detail_sub_table_title);
            // Appends the row count in brackets with three spaces before it, e.g. "Items   [3]"
            // for three rows.
            String title = subTable.getSubTableName() + "   [" + subTable.getSubTableRows().size() + "]";
            groupName.setText(title);
            renderSubTableRows(subTable.getSubTableRows(), content);
            parent.addView(groupView);
        }
    }

    /**
     * Adds one inflated row per entry, numbered from its row index, and fills it with its items.
     */
    private void renderSubTableRows(ArrayList<BillSubTable.SubTableRow> subTaTableRows, ViewGroup parent) {
        for (BillSubTable.SubTableRow subTaTableRow : subTaTableRows) {
            View subTableItemView = LayoutInflater.from(this).inflate(R.layout.bill_detail_sub_table_item, parent, false);
            TextView bm = (TextView) subTableItemView.findViewById(R.id.bill_detail_sub_table_tiem_no);
            // Row indices are zero-based, so index 0 is shown as "1".
            bm.setText(String.valueOf(subTaTableRow.getTableRowIndex() + 1));
            LinearLayout tiemXmLayout = (LinearLayout) subTableItemView.findViewById(R.id.bill_detail_sub_table_tiem_xm_layout);
            renderSubTableItems(subTaTableRow.getSubTableItems(), tiemXmLayout);

            parent.addView(subTableItemView);
        }

    }

    /**
     * Adds a name and value pair for each item of a row.
     */
    private void renderSubTableItems(ArrayList<BillSubTable.SubTableItem> subTableItems, ViewGroup parent) {
        for (BillSubTable.SubTableItem subTableItem : subTableItems) {
            View subTableItemView = LayoutInflater.from(this).inflate(R.layout.bill_detail_list_item, parent, false);
            TextView itemName = (TextView) subTableItemView.findViewById(R.id.bill_detail_item_xmmc);
            itemName.setText(subTableItem.getXmmc());
            TextView itemValue = (TextView) subTableItemView.findViewById(R.id.bill_detail_item_text);
            String value = subTableItem.getText();
            // A value containing "￥" is colored as money and other values black; a null value
            // keeps the layout's default color.
            if(value!=null){
                if(value.indexOf("￥")!=-1){
                    itemValue.setTextColor(getResources().getColor(R.color.money_color));
                }else{
                    itemValue.setTextColor(getResources().getColor(R.color.black));
                }
            }

            // Sets the text even when it is null, so each item still gets its row.
            itemValue.setText(subTableItem.getText());
            parent.addView(subTableItemView);
        }
    }

    /**
     * Results are told apart only by request code; resultCode and data are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Back from electronic documents: forces a fresh fetch without a progress dialog, since
        // documents may have changed.
        case 2:
            loadBillDetail(true, false);
            break;
        case 17:
            // Back from a transfer: this screen closes only if the BackPressed preference is true.
            if(prefs.getBoolean("BackPressed",false)) {
                finish();
            }
            break;
        // Request code 1 always closes this screen; this class starts nothing with that code.
        case 1:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Opens the screen without billDetailBackToWhere, so going back only returns to the main
     * screen's default page.
     */
    public static void startBillDetail(Context context, BillDetailIntent intent) {
        Intent i = new Intent(context, BillDetailActivity.class);
        i.putExtra("billDetailActivityIntent", intent);
        context.startActivity(i);
    }

    /**
     * The extra 4 turns on the payment reminder for done bills, the detail variant of the transfer
     * launch and the return to the main screen's list pages.
     */
    public static void startBillDetailReturningHome(Context context, BillDetailIntent intent) {
        Intent i = new Intent(context, BillDetailActivity.class);
        i.putExtra("billDetailActivityIntent", intent);
        i.putExtra("billDetailBackToWhere", 4);
        context.startActivity(i);
    }

    /**
     * Like startBillDetail but lets the caller receive a result under its own request code.
     */
    public static void startBillDetailForResult(Activity context, BillDetailIntent intent, int requestCode) {
        Intent i = new Intent(context, BillDetailActivity.class);
        i.putExtra("billDetailActivityIntent", intent);
        context.startActivityForResult(i, requestCode);
    }



    // 自定义一个广播接收类
    public class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * Activity whose bill is replaced; onReceive reads it without a null check.
         */
        BillDetailActivity activity;
        @Override
        public void onReceive(Context context, Intent intent) {
            // Takes a new serialized BillDetailIntent from the broadcast extras and reloads, cache
            // first, with the progress dialog on; activityId and systemCode are not changed here,
            // so loadBillDetail still uses the previous values.
            Bundle bundle=intent.getExtras();
            activity.billDetailIntent = (BillDetailIntent) bundle.getSerializable("billDetailActivityIntent");
            activity.loadBillDetail(false, true);
        }
    }
}
