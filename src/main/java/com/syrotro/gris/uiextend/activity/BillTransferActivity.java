/*
 * Drives the screen where a user sends a bill onward: approving it to the next step, returning it
 * to an earlier step, or handing a batch of bills to central transfer or central return. onCreate
 * reads a BillTransferIntent, and initData then picks a flow by postType. Two of those flows load
 * step data over the network, build a BillTransferRequest and fill rows of unit, post and person
 * views. The request is passed to SelectUnitPostAndPersonActivity for picking and comes back
 * through onActivityResult. The send button checks the rows and then submits the opinion text, an
 * optional handwritten signature and an optional voice clip, or hands the bills to
 * CentralApprovalManager.
 */
package com.syrotro.gris.uiextend.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.android.tools.audio.AudioRecorder;
import com.syrotro.android.tools.audio.RecordState;
import com.syrotro.android.tools.audio.VoiceRecorder;
import com.syrotro.android.tools.exception.ExceptionUtils;
import com.syrotro.android.tools.helpers.BitmapUtils;
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.KeyboardUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.http.RequestConfig;
import com.syrotro.android.tools.module.LoginUser;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.gris.HttpCallback;
import com.syrotro.gris.R;
import com.syrotro.gris.download.ScreenSize;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillCentralApprovalList;
import com.syrotro.gris.module.BillTransferIntent;
import com.syrotro.gris.module.BillTransferRequest;
import com.syrotro.gris.module.CopySendPersonList;
import com.syrotro.gris.module.DefaultOperator;
import com.syrotro.gris.module.DefaultOperatorGroup;
import com.syrotro.gris.module.DefaultUser;
import com.syrotro.gris.module.ModelResponse;
import com.syrotro.gris.module.NextPost;
import com.syrotro.gris.module.PostInfo;
import com.syrotro.gris.module.PostInfoList;
import com.syrotro.gris.module.ProcessComplete;
import com.syrotro.gris.module.SelectUnitPostAndPersonIntent;
import com.syrotro.gris.module.Unit;
import com.syrotro.gris.module.ValidatePostInfo;
import com.syrotro.gris.process.central.CentralApprovalManager;
import com.syrotro.gris.ui.activity.ProcessCompleteActivity;
import com.syrotro.gris.widget.SignEditText;
import com.syrotro.gris.widget.Tablet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillTransferActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Copy-recipient block; stays hidden until showCopyPersons finds at least one operator.
	 */
	private LinearLayout copyLayout;
	private TextView copyTitle;
	private TextView copyText;

	private LinearLayout listContainer;
	private LinearLayout transferContainer;
	/**
	 * Inflated bill rows, index-aligned with billNameList; only index 0 is attached until the list
	 * is expanded.
	 */
	private List<LinearLayout> billLayoutList = new ArrayList<LinearLayout>();
	/**
	 * One inflated row per entry of newpostlist, in the same order; send validation,
	 * refreshPostViews and fillBackPostInfo look rows up by this index.
	 */
	private List<ViewGroup> postLayoutList = new ArrayList<ViewGroup>();
	private List<String> billNameList = new ArrayList<String>();

	private TextView titleText;
	private Button titleLeftButton;
	private Button sendButton;

	private ViewGroup postLayout;
	private ViewGroup unitLayout;
	private TextView unitNameText;
	private TextView postNameText;
	private LinearLayout postLayoutContainer;

	private EditText suggestionEdit;
	private SignEditText signEditText;
	/** 用户签名板 */
	private Tablet tablet;
	/**	签名板布局 */
	private LinearLayout tabletLayout;

	/** 键盘按钮 **/
	private Button keyboardButton;
	/** 语音按钮 **/
	private Button voiceButton;
	/** 签名按钮 **/
	private Button tabletButton;
	/** 语音按钮Layout **/
	private LinearLayout	voiceLayout;
	/** 删除签名按钮*/
	private ImageButton backspaceButton;
	/** 左移按钮 **/
	private ImageButton leftButton;
	/** 右移按钮 **/
	private ImageButton rightButton;
	/** 完成按钮**/
	private Button finishButton;

	/**语音按钮*/
	private ImageButton					voiceImageButton;
	/**录音完成按钮*/
	private Button						voiceFinishButton;
	/**显示音量图片按钮1*/
	private ImageView                   volumeImage1;
	/**显示音量图片按钮2*/
	private ImageView                   volumeImage2;
	/**显示音量图片按钮3*/
	private ImageView                   volumeImage3;
	/**显示音量图片按钮4*/
	private ImageView                   volumeImage4;
	/**显示时间textview*/
	private TextView                	voiceTimeView;
	/**显示录音时间*/
	private String                      voiceDuration;
	/**删除语音按钮*/
	private Button						deleteVoiceButton;
	/**重新录音按钮*/
	private Button						resetRecorderButton;
	/**录音弹出框*/
	private AlertDialog                 alertDialog;
	/**录音控件*/
	private VoiceRecorder               voiceRecorder;
	/** 录音弹出框布局*/
	private LinearLayout                voiceDialogLayout;
	/**录音时长*/
	private TextView                    voiceTimeText;

	/**显示录音布局*/
	private RelativeLayout              voiceContainer;
	/** 是否展开单据列表 */
	private boolean billListExpanded = false;

	/**
	 * Central-approval data from the intent; besides the central flows, addBillListItems reads
	 * bill summaries from it by row index whenever it is non-null.
	 */
	private BillCentralApprovalList centralApprovalList;
	/**
	 * Selects the flow: "0" approve or finish, "1" return, "CENTRAL_TRANSFER" or "CENTRAL_REBACK"
	 * batch handling.
	 */
	private String postType;// 流转类型
	private String activityId;
	private String typeId;
	/**
	 * Single bill name shown as the only bill row in the approve and return flows.
	 */
	private String transferBillName; // 传上个页面的还没有进行办理的列表
	private String systemCode; // 系统编号

	/**
	 * Intent payload kept for its ids (claim, process, activity, work item), which are copied into
	 * every request and selector launch.
	 */
	private BillTransferIntent transferIntent;

	// 签批规则
	private String signRule;
	// 选人控件
	private ValidatePostInfo validatePostInfo;
	/**
	 * Return-step candidates loaded by loadPostInfoList; only the return flow sets it.
	 */
	private PostInfoList postInfoList;
	// 执行选人的json串
	private BillTransferRequest transferRequest;

	// 常量的通用的下一环节
	private List<NextPost> newpostlist = new ArrayList<NextPost>();
	// 默认人员
	private DefaultUser defaultUser;
	/**
	 * Ordered selection steps for the request: 0 unit, 1 post, 3 person, as read by
	 * refreshPostViews and validateRequest.
	 */
	private List<Integer> operateTypeList = new ArrayList<Integer>();

	/**
	 * Agree, disagree and abstain options, shown only when a sign rule is present.
	 */
	private RadioGroup signRadioGroup;

	/**
	 * Opinion code sent as "signOp" when a sign rule exists; stays "AGREE" until a radio button
	 * changes it.
	 */
	private String signOpinion = "AGREE";

	private TextView suggestionTitle;

	private PrefsHelper preferences;

	/**
	 * -1 when the extra is absent; launchDetail passes 4, which submitTransfer forwards to the
	 * completion screen.
	 */
	private int backToWhere; // intent类型的标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initViews must find the views before initListeners attaches to them and
		// initData fills them. The intent must carry BILL_TRANSFER_INTENT, because its fields are
		// read straight away.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extend_bill_transfer_layout_acitvity);
		preferences = PrefsHelper.getInstance();
		transferIntent = (BillTransferIntent) getIntent().getSerializableExtra("BILL_TRANSFER_INTENT");
		postType = transferIntent.getPostType();
		activityId = transferIntent.getActivityId();
		typeId = transferIntent.getTypeId();
		transferBillName = transferIntent.getTransferBillName();
		systemCode = transferIntent.getSystemCode();
		centralApprovalList = transferIntent.getBillCentralApprovalTransList();
		signRule = transferIntent.getSignRule();
		backToWhere = getIntent().getIntExtra("billDetailBackToWhere", -1);
		this.initViews();
		this.initListeners();
		this.initData();
	}

	@Override
	protected void initViews() {
		// Finds every view by id, then adjusts them by postType and signRule before any data
		// arrives.
		this.copyLayout = (LinearLayout) this.findViewById(R.id.bill_transfer_copy_layout);
		this.copyTitle = (TextView) this.findViewById(R.id.copy_title);
		this.copyText = (TextView) this.findViewById(R.id.text_bill_copy);

		this.titleText = (TextView) this.findViewById(R.id.tv_bill_transfertitle);
		this.titleLeftButton = (Button) this.findViewById(R.id.tv_bill_transfer_TitleBtnLeft);
		this.postLayout = (ViewGroup) this.findViewById(R.id.bill_transfer_post_layout);
		this.unitLayout = (ViewGroup) this.findViewById(R.id.bill_transfer_unit_layout);
		this.listContainer = (LinearLayout) this.findViewById(R.id.bill_transfer_list_container);
		this.transferContainer = (LinearLayout)this.findViewById(R.id.bill_transfer_container);

		this.suggestionTitle = (TextView) this.findViewById(R.id.suggestion_title);
		this.signRadioGroup = (RadioGroup) this.findViewById(R.id.radio_group_sign);

		this.unitNameText = (TextView) this.findViewById(R.id.tv_bill_transfer_unit_name);
		this.postNameText = (TextView) this.findViewById(R.id.tv_bill_transfer_post_name);
		this.postLayoutContainer = (LinearLayout) this.findViewById(R.id.bill_transfer_post_layout_container);

		this.suggestionEdit = (EditText) this.findViewById(R.id.et_bill_suggestion);
		this.sendButton = (Button) this.findViewById(R.id.btn_bill_transger_send);


		this.signEditText = (SignEditText) this.findViewById(R.id.et_bill_suggestion_tablet);
		this.keyboardButton = (Button)this.findViewById(R.id.btn_suggestion_keyboard);
		this.voiceButton = (Button)this.findViewById(R.id.btn_suggestion_voice);
		this.tabletButton = (Button)this.findViewById(R.id.btn_suggestion_tablet);

		this.tabletLayout = (LinearLayout) this.findViewById(R.id.bill_transfer_tablet_layout);

		this.tablet = (Tablet)this.findViewById(R.id.bill_transfer_post_tablet);
		this.backspaceButton = (ImageButton)this.findViewById(R.id.tablet_backspace_btn);
		this.leftButton = (ImageButton)this.findViewById(R.id.tablet_left_btn);
		this.rightButton = (ImageButton)this.findViewById(R.id.tablet_right_btn);
		this.finishButton = (Button)this.findViewById(R.id.tablet_finish_btn);



		this.voiceImageButton = (ImageButton)this.findViewById(R.id.ib_bill_suggestion_voice_btn);
		this.voiceLayout = (LinearLayout)this.findViewById(R.id.ll_bill_suggestion_voice_layout);
		this.voiceTimeText = (TextView)this.findViewById(R.id.tv_bill_suggestion_voice_time);
		this.deleteVoiceButton = (Button)this.findViewById(R.id.btn_bill_suggestion_delete_voice);
		this.resetRecorderButton = (Button)this.findViewById(R.id.btn_bill_suggestion_reset_recorder);
		this.voiceContainer = (RelativeLayout)this.findViewById(R.id.rl_bill_suggestion_voice_layout);

		// 中心转办和中心退回隐藏语音和签名
		if (this.postType.equals("CENTRAL_TRANSFER")
				|| this.postType.equals("CENTRAL_REBACK")) {
			this.voiceButton.setVisibility(View.GONE);
			this.tabletButton.setVisibility(View.GONE);
		}

		// 签批时显示签批意见选项
		if (!TextUtils.isEmpty(this.signRule)) {
			this.signRadioGroup.setVisibility(View.VISIBLE);
			this.suggestionTitle.setText(ContextHolder.getString2(R.string.sign_oppion));
			this.sendButton.setText(R.string.sign);
			this.titleText.setText(R.string.sign);
			// The NUM and PERCENT rules also allow abstaining, so only they show the third option.
			if ("NUM".equals(this.signRule) 
					|| "PERCENT".equals(this.signRule)) {
				((RadioButton) this.findViewById(R.id.btn_abastain)).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void initListeners() {
		// Routes all plain button clicks to this activity's onClick switch. The signature, tablet
		// and keyboard handling is set up after that.
		this.titleLeftButton.setOnClickListener(this);
		this.unitNameText.setOnClickListener(this);
		this.postNameText.setOnClickListener(this);
		this.sendButton.setOnClickListener(this);

		this.keyboardButton.setOnClickListener(this);
		this.voiceButton.setOnClickListener(this);
		this.tabletButton.setOnClickListener(this);

		this.backspaceButton.setOnClickListener(this);
		this.leftButton.setOnClickListener(this);
		this.rightButton.setOnClickListener(this);
		this.finishButton.setOnClickListener(this);

		this.voiceImageButton.setOnClickListener(this);
		this.deleteVoiceButton.setOnClickListener(this);
		this.resetRecorderButton.setOnClickListener(this);

		// Choosing an opinion replaces the suggestion text and the opinion code together.
		this.signRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				applySignOpinion(checkedId);
			}
		});
		signEditText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				tabletLayout.setVisibility(View.VISIBLE);
				return false; // 此处必须返回false，否则OnClickListener获取不到监听
			}
		});

		// Swallows every touch on the signature panel, so presses on its empty areas do not reach
		// the views under it.
		tabletLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Keeps the system keyboard away from the signature field. On API 10 and below the input
		// type is cleared. Newer versions hide the soft input for the window and call
		// setShowSoftInputOnFocus(false) by reflection. Any reflection failure is printed and
		// ignored, and then the field may still raise the keyboard.
		if (Build.VERSION.SDK_INT <= 10) {
			signEditText.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				Class<EditText> cls = EditText.class;
				Method setSoftInputShownOnFocus;
				setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus",
						boolean.class);
				setSoftInputShownOnFocus.setAccessible(true);
				setSoftInputShownOnFocus.invoke(signEditText, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Whenever the tablet goes idle after drawing, its current bitmap is inserted into
		// signEditText as one handwritten glyph.
		tablet.setOnPaintListener(new Tablet.OnPaintListener() {

			@Override
			public void onIdle() {
				signEditText.insertSignatureImage(tablet.getBitmap());
			}
		});

	}

	/**
	 * Maps a radio id to preset opinion text and an opinion code. An id matching no option changes
	 * neither.
	 */
	private void applySignOpinion(int id) {

		switch (id) {
		case R.id.btn_agree: {
			this.suggestionEdit.setText(ContextHolder.getString2(R.string.agree));
			this.signOpinion = "AGREE";
			break;
		}
		case R.id.btn_disagree: {
			this.suggestionEdit.setText(ContextHolder.getString2(R.string.disagree));
			this.signOpinion = "DISAGREE";
			break;
		}
		case R.id.btn_abastain: {
			this.suggestionEdit.setText(ContextHolder.getString2(R.string.abstain_from_voting));
			this.signOpinion = "ABASTAIN";
			break;
		}
		}
	}

	@Override
	protected void initData() {

		// The approve and return flows first wait for a network reply, whose handler then builds
		// the rows. The central flows only show bill rows. Any other postType leaves the form
		// unfilled, but the recorder is still prepared.
		if (this.postType.equals("0")) {
			// 处理类数据
			this.loadApprovalInfo();
			this.queryCsrDisplay();
		} else if (this.postType.equals("1")) {
			// 获取退回环节列表
			this.loadPostInfoList();
		} else if (this.postType.equals("CENTRAL_TRANSFER")) {
			this.setupCentralTransfer();
		} else if (this.postType.equals("CENTRAL_REBACK")) {
			this.setupCentralReback();
		}
		this.initVoiceRecorder();
	}

	/**
	 *  <查询是否显示抄送人>
	 */
	private void queryCsrDisplay() {
		// onSuccess does not read the response; it passes a freshly built RequestConfig to
		// handleError. Either path shows copy recipients only when the config data, with CR and LF
		// removed, equals "1".
		HttpCallback<ModelResponse> callback = new HttpCallback<ModelResponse>() {

			@Override
			public void onSuccess(ModelResponse responseData) {
				// 暂不对返回结果作处理
				RequestConfig config = new RequestConfig();
				handleError(BillTransferActivity.this, config, new NullPointerException());
			}

			@Override
			public void handleError(Context context,
					RequestConfig config, Exception e) {

				if ("1".equals(String.valueOf(config.getData()).replaceAll("\r|\n", ""))) {
					expandBillListCsr();
				}
			}
		};

		// Asks for the server setting that decides whether copy recipients are displayed.
		appContext.getEcpInfo(context, "MOBILE_IS_DISPLAY_CSR", callback);
	}

	private void expandBillListCsr() {
		// activityId must be a dash-separated string with at least eight parts, read at indexes 1,
		// 2, 3, 4 and 7. For example, "a-b-c-d-e-f-g-h" yields typeId b, ywid c, processInstId d,
		// workItemId e and compId h.
		String actId = activityId;
		String actIdArray[] = actId.split("-");
		String typeId = actIdArray[1];// 类型id
		String ywid = actIdArray[2];// 业务id
		String processInstId = actIdArray[3];// 流程实例id
		String workItemId = actIdArray[4];// 工作项id
		String compId = actIdArray[7];// 公司id
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("compId", compId);
		params.put("processInstId", processInstId);
		params.put("workItemId", workItemId);
		params.put("typeId", typeId);
		params.put("ywid", ywid);
		// The reply arrives on this handler. An empty or missing operator list leaves the copy
		// block hidden.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				CopySendPersonList info = (CopySendPersonList) msg.obj;
				if (info != null && info.getOperatorList() != null
						&& info.getOperatorList().size() > 0) {

					showCopyPersons(info);
				}
			}
		};

		this.appContext.getCopySendPersonList(context, handler , params);
	}

	private void showCopyPersons(CopySendPersonList list) {
		this.copyLayout.setVisibility(View.VISIBLE);
		// The title shows the count in full-width brackets. The names are concatenated with a ";"
		// after each, so operators A and B give "A;B;".
		this.copyTitle.setText(ContextHolder.getString2(R.string.copy_person) + "（" + list.getOperatorList().size() + "）");
		String textStr = "";
		for(DefaultOperator operator : list.getOperatorList()){
			textStr = textStr + operator.getXsmc() + ";";
		}
		this.copyText.setText(textStr);
	}

	/**
	 * <流转以及办结的时候>
	 */
	private void setupApprovalFlow() {

		// 获取未处理的单据列表items
		if (!TextUtils.isEmpty(this.transferBillName)) {
			this.billNameList.add(transferBillName);
		}
		this.updatePostLayoutVisibility();
		this.buildTransferRequest();
		this.addNextPosts();
		this.addBillListItems();
		this.addPostItems();
		this.attachPostItems();
		this.fillPostUsers();
		this.applyNextPostVisibility();

	}

	/**
	 *  <回退>
	 */
	private void setupRebackFlow() {
		// Builds the return form from postInfoList. The placeholder row gives exactly one post
		// row, index 0, which fillRebackPost and fillBackPostInfo write into, and
		// buildRebackRequest must run before them.
		this.titleText.setText(ContextHolder.getString2(R.string.reback));
		this.suggestionEdit.setText(R.string.disagree);
		// 获取未处理的单据列表items
		if (!TextUtils.isEmpty(this.transferBillName)) {
			this.billNameList.add(transferBillName);
		}
		this.addBillListItems();
		this.postLayoutContainer.setVisibility(View.VISIBLE);
		// 有多个退回环节时显示环节选择
		this.showPostLayoutIfMultiple();
		this.buildRebackRequest();
		this.addSelectPostPlaceholder();
		this.addPostItems();
		this.attachPostItems();
		this.fillRebackPost();
	}

	/**
	 *   <中心转办>
	 */
	private void setupCentralTransfer() {
		this.titleText.setText(ContextHolder.getString2(R.string.central_approve));
		// Swaps in the central transfer bill names. A null or empty list leaves no bill row, so
		// addBillListItems never runs on an empty list here.
		List<String> BillTransNameList = centralApprovalList.getBillTransNameList();
		if (BillTransNameList != null) {
			if (BillTransNameList.size() != 0) {
				this.billNameList = BillTransNameList;
				this.addBillListItems();
			}
		}
	}

	/**
	 *  <中心退回>
	 */
	private void setupCentralReback() {
		this.titleText.setText(ContextHolder.getString2(R.string.central_reback));
		this.suggestionEdit.setText(ContextHolder.getString2(R.string.disagree));
		// Same as the central transfer setup but with the return names, and the opinion is
		// prefilled with the disagree text.
		List<String> BillRebackNameList = centralApprovalList.getBillRebackNameList();
		if (BillRebackNameList != null) {
			if (BillRebackNameList.size() != 0) {
				this.billNameList = BillRebackNameList;
				this.addBillListItems();
			}
		}
	}

	/**
	 *  <增加请选择岗位的占位项>
	 */
	private void addSelectPostPlaceholder() {
		// Adds a nameless post labelled "please select post", so the return form has one row for
		// whichever step the user picks.
		NextPost tempNextPost = new NextPost();
		tempNextPost.setPostName(ContextHolder.getString2(R.string.select_post_please));
		this.newpostlist.add(tempNextPost);
	}

	/**
	 *  <自定义类型的选择>
	 */
	private void addNextPosts() {

		// Decides which next steps get a row. LASTPOST adds none. Parallel or signing steps add
		// every next post. CUSTOMPOST adds one placeholder. Any other kind adds only the first
		// next post, so getNextPosts must not be empty there.
		List<NextPost> postlist = this.validatePostInfo.getNextPosts();
		String ackindStr = this.validatePostInfo.getActKindStr();

		// 最后一个环节不添加
		if (ackindStr.equals("LASTPOST")) {
		}
		// 并行多岗位
		else if ((ackindStr.equals("PARALLELACTKIND")) || (this.validatePostInfo.isSignFlag())) {
			for (int i = 0; i < postlist.size(); i++) {
				this.newpostlist.add(postlist.get(i));
			}
		}
		// 自定义环节类型
		else if (ackindStr.equals("CUSTOMPOST")) {
			NextPost tempNextPost = new NextPost();
			tempNextPost.setPostName(ContextHolder.getString2(R.string.select_post_please));
			this.newpostlist.add(tempNextPost);
		}
		// 固定或者条件环节类型
		else {
			this.newpostlist.add(postlist.get(0));
		}

	}

	/**
	 * 有多个退回环节时显示环节选择
	 */
	private void showPostLayoutIfMultiple() {
		// Shows the return-step picker only with more than one candidate: one candidate keeps it
		// hidden, two or more show it.
		if (this.postInfoList != null && this.postInfoList.getPostInfos() != null && this.postInfoList.getPostInfos().size() > 1) {
			this.postLayout.setVisibility(View.VISIBLE);
		}
	}

	private void updatePostLayoutVisibility() {
		// The visibility rules apply one after another, so the last matching one wins.
		// CONDITIONACTIONKIND first hides the post picker and then shows it again. The unit picker
		// is shown only if some next post allows choosing a unit.
		String ackindStr = this.validatePostInfo.getActKindStr();
		if (ackindStr.equals("CONDITIONACTIONKIND") 
				|| ackindStr.equals("PARALLELACTKIND")
				|| this.validatePostInfo.isSignFlag()) {
			this.postLayoutContainer.setVisibility(View.VISIBLE);
			this.postLayout.setVisibility(View.GONE);
			if (this.hasSelectableUnit()) {
				this.unitLayout.setVisibility(View.VISIBLE);
			} else {
				this.unitLayout.setVisibility(View.GONE);
			}

		}
		if (ackindStr.equals("CONDITIONACTIONKIND")) {
			this.postLayout.setVisibility(View.VISIBLE);
		}

		if (ackindStr.equals("OTHER")) {
			this.postLayout.setVisibility(View.VISIBLE);
			this.postLayoutContainer.setVisibility(View.VISIBLE);
			if (this.hasSelectableUnit()) {
				this.unitLayout.setVisibility(View.VISIBLE);
			} else {
				this.unitLayout.setVisibility(View.GONE);
			}
		}
		if (ackindStr.equals("CUSTOMPOST")) {
			this.postLayout.setVisibility(View.VISIBLE);
			this.postLayoutContainer.setVisibility(View.VISIBLE);
		}
	}

	private void buildTransferRequest() {
		// Builds operateTypeList and copies the step data into a new request. For example, OTHER
		// with two next posts, none allowing unit choice, gives [1, 3]. PARALLELACTKIND with three
		// next posts, one allowing unit choice, gives [0, 3, 3, 3].
		String ackindStr = this.validatePostInfo.getActKindStr();
		// 这些类型且岗位数量不为1时才让用户选择岗位
		if (ackindStr.equals("OTHER") || ackindStr.equals("CUSTOMPOST") || ackindStr.equals("CONDITIONACTIONKIND")) {
			// A single candidate post needs no post-selection step.
			if (this.validatePostInfo.getNextPosts().size() == 1) {
			} else {
				this.operateTypeList.add(1);
			}
		}

		if ((ackindStr.equals("CONDITIONACTIONKIND") || ackindStr.equals("PARALLELACTKIND") || ackindStr.equals("OTHER"))) {
			if (this.hasSelectableUnit()) {
				this.operateTypeList.add(0);
			}
		}

		if (ackindStr.equals("PARALLELACTKIND") || this.validatePostInfo.isSignFlag()) {
			// Adds one person step (3) for each parallel or signing next post, so the steps line
			// up with the person rows.
			int i = 0;
			// 根据下一环节的集合的循环count值
			while (i < this.validatePostInfo.getNextPosts().size()) {
				i++;
				this.operateTypeList.add(3);
			}
		} else {
			// 选人标识 默认都有
			this.operateTypeList.add(3);
		}

		// 实例化json串
		this.transferRequest = new BillTransferRequest();
		this.transferRequest.setSystemCode(this.systemCode);
		this.transferRequest.setAcitivityId(this.activityId);
		this.transferRequest.setPostType(this.postType);
		this.transferRequest.setAckindStr(this.validatePostInfo.getActKindStr());
		this.transferRequest.setOperateTypeList(this.operateTypeList);
		this.transferRequest.setNextPosts(this.validatePostInfo.getNextPosts());
		this.transferRequest.setJoinMode(this.validatePostInfo.getJoinMode());
		this.transferRequest.setSignRule(this.signRule);
		this.transferRequest.setSignFlag(this.validatePostInfo.isSignFlag());
		// Finishing the process targets the fixed next activity "0.MAIN.COMPLETE" and marks the
		// request as last post; ProcessComplete reads that flag later.
		if (ackindStr.equals("LASTPOST")) {
			this.transferRequest.setNextActId("0.MAIN.COMPLETE");
			this.transferRequest.setLastPost(true);
		} else {
			this.transferRequest.setLastPost(false);
		}
	}

	/**
	 *  <从针对多种情况处理的时候的用户选择>
	 */
	private void fillPostUsers() {
		// Stores one PostUser per next post, keyed by postId, and then redraws the rows. A default
		// operator counts only when its yhdm is non-empty; otherwise the entry holds empty
		// strings.
		if (this.validatePostInfo.getActKindStr().equals("LASTPOST")) {
			return;
		} else if (this.validatePostInfo.getNextPosts() == null) {
			return;
		}
		for (NextPost next : this.validatePostInfo.getNextPosts()) {
			DefaultOperator defaultOperator = next.getDefaultOperator();
			String xsmc = "";
			String yhdm = "";
			if (defaultOperator != null) {
				if (!TextUtils.isEmpty(defaultOperator.getYhdm())) {
					xsmc = defaultOperator.getXsmc();
					yhdm = defaultOperator.getYhdm();
				}
			}

			PostInfo.PostUser postUser = new PostInfo.PostUser();
			postUser.setXsmc(xsmc);
			postUser.setYhdm(yhdm);
			this.transferRequest.putPostUser(next.getPostId(), postUser);
		}

		// With a single OTHER or CONDITIONACTIONKIND post there is nothing to pick, so that post
		// is preselected on the request.
		if ((this.validatePostInfo.getNextPosts().size() == 1)
				&& (this.validatePostInfo.getActKindStr().equals("OTHER") 
						|| this.validatePostInfo.getActKindStr().equals("CONDITIONACTIONKIND"))) {
			NextPost firstPost = this.validatePostInfo.getNextPosts().get(
					0);
			this.transferRequest.putNextPost(firstPost);
		}

		this.refreshPostViews();
	}

	/**
	 *  <生成回退人员>
	 */
	private void fillRebackPost() {
		// 判断是否有人员选择
		if (this.postInfoList.isNoSelectOperator()) {
			// 隐藏岗位的layout
			this.postLayoutList.get(0).setVisibility(View.GONE);
		}
		// 默认第一个岗位是系统选择的上个操作的ＧＷ
		else {
			if (this.postInfoList != null) {
				if (this.postInfoList.getPostInfos() != null) {
					if (this.postInfoList.getPostInfos().size() > 0) {
						PostInfo firstPostInfo = this.postInfoList
								.getPostInfos().get(0);
						this.transferRequest.putBackPostInfo(firstPostInfo);
						this.transferRequest.putPostUser(
								firstPostInfo.getPostId(), firstPostInfo
								.getPostUserList().get(0));	
						this.fillBackPostInfo();
					}
				}
			}
		}
	}

	/**
	 * 流转类型的选择
	 */
	private void applyNextPostVisibility() {
		// A single next post is preselected and its picker hidden. In signing mode the picker is
		// hidden and every next post goes onto the request.
		if (this.validatePostInfo.getNextPosts() != null) {
			if (this.validatePostInfo.getNextPosts().size() == 1) {
				this.postLayout.setVisibility(View.GONE);
				this.transferRequest.putNextPost(this.validatePostInfo
						.getNextPosts().get(0));
			}
		}

		if (this.validatePostInfo.isSignFlag()) {
			this.postLayout.setVisibility(View.GONE);
			this.transferRequest.setNextPosts(this.validatePostInfo
					.getNextPosts());
		}
	}

	/**
	 * 初始化录音器
	 */

	private void initVoiceRecorder(){
		// Prepares the recorder on a fixed file name in the app directory, so each session records
		// to the same approval.aac. onStart opens the level dialog, onUpdate drives its timer and
		// volume bars, and onStop closes it and shows the playback bubble.
		String fileName = this.getAppContext().grisDir + "/approval.aac";
		this.voiceRecorder = new VoiceRecorder(fileName);
		this.voiceRecorder.setListener(new AudioRecorder.RecordListener() {

			@Override
			public void onStart() {
				showVoiceDialog();
			}

			@Override
			public void onStop() {
				// Runs only if the dialog was opened by onStart; it also needs voiceDuration to
				// have been set by at least one onUpdate.
				if (alertDialog != null) {
					alertDialog.cancel();
					alertDialog.dismiss();
					voiceTimeText.setText(voiceDuration + "''");
					ViewGroup.LayoutParams imageLayoutParams = voiceImageButton.getLayoutParams();
					int durationTime = Integer.valueOf(voiceDuration).intValue();
					// The bubble grows with length: 150 plus 200 per 60 units, so 30 gives 250 and
					// 60 gives 350.
					int imageWidth = (int) (150.0d + 200 * (durationTime / 60.0d));
					imageLayoutParams.width = imageWidth;
					voiceImageButton.setLayoutParams(imageLayoutParams);
					voiceContainer.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onUpdate(RecordState state) {
				// The count before the colon is getDuration/1000 and the digit after it is
				// getDuration/100 mod 10. For 12345 the label reads "12:3", and voiceDuration
				// becomes "12", the value later sent as the clip length.
				int minute = state.getDuration() / 1000;
				int seconds = state.getDuration() / 100 % 10;

				voiceDuration = String.valueOf(minute);
				voiceTimeView.setText(minute + ":" + seconds);

				// The checks run in rising order and each later match overwrites the bars set
				// earlier; 7000 lights bars 1 and 2. Values from 1500 to 3000 match no check, so
				// the bars keep their last state.
				int voiceVolume = state.getVolume();
				if (voiceVolume < 1500) {
					volumeImage1.setVisibility(View.INVISIBLE);
					volumeImage2.setVisibility(View.INVISIBLE);
					volumeImage3.setVisibility(View.INVISIBLE);
					volumeImage4.setVisibility(View.INVISIBLE);
				}

				if (voiceVolume > 3000) {
					volumeImage1.setVisibility(View.VISIBLE);
					volumeImage2.setVisibility(View.INVISIBLE);
					volumeImage3.setVisibility(View.INVISIBLE);
					volumeImage4.setVisibility(View.INVISIBLE);
				}

				if (voiceVolume > 6000) {
					volumeImage1.setVisibility(View.VISIBLE);
					volumeImage2.setVisibility(View.VISIBLE);
					volumeImage3.setVisibility(View.INVISIBLE);
					volumeImage4.setVisibility(View.INVISIBLE);
				}

				if (voiceVolume > 9000) {
					volumeImage1.setVisibility(View.VISIBLE);
					volumeImage2.setVisibility(View.VISIBLE);
					volumeImage3.setVisibility(View.VISIBLE);
					volumeImage4.setVisibility(View.INVISIBLE);

				}
				if (voiceVolume > 12000) {
					volumeImage1.setVisibility(View.VISIBLE);
					volumeImage2.setVisibility(View.VISIBLE);
					volumeImage3.setVisibility(View.VISIBLE);
					volumeImage4.setVisibility(View.VISIBLE);

				}
			}
		});
	}

	/**
	 * Scans for the first next post whose isSgxz is true. Reaching the end without a break means
	 * none allows unit choice, so the result is false. An empty list also gives false.
	 */
	private boolean hasSelectableUnit() {
		int i = 0;
		while (i < this.validatePostInfo.getNextPosts().size()) {
			if (this.validatePostInfo.getNextPosts().get(i).isSgxz()) {
				break;
			}
			i++;
		}

		if (i != this.validatePostInfo.getNextPosts().size()) {
			return true;
		}

		return false;

	}

	private void buildRebackRequest() {
		// A return always needs a post step (1) and a person step (3). The whole candidate list
		// goes onto the request so the selector can offer it.
		this.operateTypeList.add(1);
		this.operateTypeList.add(3);

		// 实例化json串
		this.transferRequest = new BillTransferRequest();
		this.transferRequest.setAcitivityId(this.activityId);
		this.transferRequest.setPostType(this.postType);
		this.transferRequest.setOperateTypeList(this.operateTypeList);
		// 获取退回
		this.transferRequest.putBackPostInfoList(this.postInfoList);
	}

	/**
	 *  <单据items的添加>
	 */
	@SuppressLint("StringFormatInvalid")
	private void addBillListItems() {

		// Inflates one row per bill name without attaching it. Summaries come from
		// centralApprovalList's bill list at the same index, so that list must be at least as long
		// as the names.
		for (int i = 0; i < billNameList.size(); i++) {
			LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.include_bill_list_layout_item, this.listContainer, false);
			TextView billNameText = (TextView) linearLayout.findViewById(R.id.transfer_bill_name);
			billNameText.setText(this.billNameList.get(i));
			billNameText.setVisibility(View.VISIBLE);
			TextView billSummaryText = (TextView)linearLayout.findViewById(R.id.transfer_bill_summary);
			if (centralApprovalList != null) {
				billSummaryText.setText(ContextHolder.getString2(R.string.summary1) + "："
						+ centralApprovalList.getBillList().get(i).getSummary());
			} else {
				billSummaryText.setVisibility(View.GONE);
			}
			// 中心转办的展开布局和总数
			if (i == 0) {
				if (postType.equals("CENTRAL_TRANSFER")
						|| postType.equals("CENTRAL_REBACK")) {
					ImageView imageIndicator = (ImageView) linearLayout.findViewById(R.id.bill_transfer_list_Indicator);
					imageIndicator.setImageResource(R.drawable.bill_transfer_detail_down);
					imageIndicator.setVisibility(View.VISIBLE);
					TextView totalNumText = (TextView) linearLayout
							.findViewById(R.id.bill_transfer_list_totalNum);
					totalNumText.setText(String.format(getResources().getString(
							R.string.total), billNameList.size()));
					totalNumText.setVisibility(View.VISIBLE);
				} 
				linearLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {

						LinearLayout linearLayout = (LinearLayout) view;
						ImageView indicatorView = (ImageView)linearLayout.findViewById(R.id.bill_transfer_list_Indicator);
						// The flag and the arrow change together, so each tap alternates between
						// adding and removing the rows after the first.
						if (!billListExpanded) {
							indicatorView.setImageResource(R.drawable.bill_transfer_detail_up);
							expandBillList();
							billListExpanded = true;
						} else {
							indicatorView.setImageResource(R.drawable.bill_transfer_detail_down);
							collapseBillList();
							billListExpanded = false;
						}
					}
				});
			}
			this.billLayoutList.add(linearLayout);
		}

		// Only the first row is shown at first; billNameList must be non-empty here.
		this.listContainer.addView(this.billLayoutList.get(0));

	}

	/**
	 *  <展开列表>
	 */
	private void expandBillList() {

		// Appends rows 1 to n-1 in order below the first row.
		for (int i = 1; i < billNameList.size(); i++) {
			this.listContainer.addView(this.billLayoutList.get(i));
		}

	}

	/**
	 * 收起列表
	 */
	private void collapseBillList() {
		// Removes the rows that expandBillList added, leaving the first.
		for (int i = 1; i < billNameList.size(); i++) {
			this.listContainer.removeView(this.billLayoutList.get(i));
		}
	}

	/**
	 * 添加post_layout的view
	 */
	private void addPostItems() {

		// Inflates one row per entry of newpostlist. The first row keeps the "receiver" header and
		// divider, and later rows hide them.
		int i = 0;
		while (i < newpostlist.size()) {
			final NextPost nextPost = newpostlist.get(i);
			ViewGroup postView = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.include_bill_transfer_post_layout_item,
					this.postLayoutContainer, false);
			// 上面收人的textView，这个item不用
			TextView residentNameText = (TextView) postView.findViewById(R.id.tv_receiver_person_text);
			// 收人textview的横线
			View lineText = postView.findViewById(R.id.bill_item_devide_line);
			// 岗位名字
			TextView postNameText = (TextView) postView.findViewById(R.id.tv_bill_post_name);
			// 人名
			TextView postPersonNameText = (TextView) postView.findViewById(R.id.tv_bill_post_person_name);
			// 循环处理，岗位如果等于0的时候显示，如果大于0的时候不显示
			if (i != 0) {
				residentNameText.setVisibility(View.GONE);
				lineText.setVisibility(View.GONE);
			}
			postNameText.setText(nextPost.getPostName());
			postNameText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 只有回退的时候才可以点击GW项目，处理的时候不可点击
					if (postType.equals("1")) {
						startSelectActivity(10002,transferRequest);
					}
				}
			});

			// Posts with allowKind 1 get no person listener, so their person field cannot be
			// tapped.
			if (nextPost.getAllowKind() != 1) {

				// The row index is captured so the selector can open at this row's person step.
				int position = i;

				// 加上了一个监听
				postPersonNameText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// In signing mode a post with the sign-choose flag and a preset default
						// operator keeps that operator, so the tap is ignored.
						boolean isSignPersonSelectable = validatePostInfo != null
								&& validatePostInfo.isSignFlag()
								&& nextPost.isSignChooseFlag()
								&& nextPost.getDefaultOperator() != null
								&& !TextUtils.isEmpty(nextPost
										.getDefaultOperator().getYhdm());
						if (isSignPersonSelectable) {
							return;
						}

						if (postType.equals("1")) {
							transferRequest
							.setCurrentStep(1);
							startSelectActivity(10002,
									transferRequest);
						} else if (postType.equals("0")) {
							// Custom steps need a chosen post first. If that post allows unit
							// choice and no unit code is set, the user must pick a unit. The
							// selector then opens at step 2 for a unit-choosing post, or step 1
							// otherwise.
							if ("CUSTOMPOST".equals(
									validatePostInfo.getActKindStr())) {
								NextPost postTemp = transferRequest
										.getNextPost();
								if (postTemp == null) {
									DialogUtils.showToast(context,
											ContextHolder.getString2(R.string.select_post_please));
									return;
								}

								// 选择部门为空
								if (postTemp.isSgxz()
										&& TextUtils.isEmpty(transferRequest
												.getDwdh())
												&& hasSelectableUnit()) {
									DialogUtils.showToast(context,
											ContextHolder.getString2(R.string.select_unit_please));
									return;
								}

								if (postTemp.isSgxz()) {
									transferRequest
									.setCurrentStep(2);
								} else {
									transferRequest
									.setCurrentStep(1);
								}

								startSelectActivity(
										10001,
										transferRequest);

							} else {
								if (TextUtils.isEmpty(transferRequest.getDwdh())
										&& hasSelectableUnit()) {
									DialogUtils.showToast(context,
											ContextHolder.getString2(R.string.select_unit_please));
								} else {
									// Offsets the first person step by the row index. If
									// getPostUserFirstPosition returns 1, tapping the third row
									// (position 2) opens step 3.
									int firstSelectPerPosition = transferRequest
											.getPostUserFirstPosition();
									transferRequest
									.setCurrentStep(firstSelectPerPosition
											+ position);
									startSelectActivity(
											10001,
											transferRequest);
								}
							}
						}
					}
				});
			}
			this.postLayoutList.add(postView);
			i++;
		}
	}

	/**
	 * post_layout的view添加到容器中
	 */
	private void attachPostItems() {
		// Attaches the rows in newpostlist order, which keeps each view's index equal to its
		// post's index.
		for (int i = 0; i < newpostlist.size(); i++) {
			this.postLayoutContainer.addView(this.postLayoutList.get(i));
		}
	}

	private void startSelectActivity(int requestCode,
			BillTransferRequest transferRequest) {
		// Wraps the current request and the intent's ids. Code 10001 is used for unit, post and
		// person picking in the approve flow, and 10002 for the return flow; onActivityResult
		// handles each differently.
		SelectUnitPostAndPersonIntent overallRequest = new SelectUnitPostAndPersonIntent();
		overallRequest.setBillTransferRequest(transferRequest);
		overallRequest.setClaimNo(this.transferIntent.getClaimNo());
		overallRequest.setActivityDefId(this.transferIntent.getActivityDefId());
		overallRequest.setActivityInstId(this.transferIntent.getActivityInstId());
		overallRequest.setPostType(this.transferIntent.getPostType());
		overallRequest.setProcessInstId(this.transferIntent.getProcessInstId());
		overallRequest.setWorkItemId(this.transferIntent.getWorkItemId());
		overallRequest.setSystemCode(this.transferIntent.getSystemCode());
		SelectUnitPostAndPersonActivity.start(this, requestCode, overallRequest);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 返回箭头的信息处理
		case R.id.tv_bill_transfer_TitleBtnLeft:
			this.onBackPressed();
			break;

		// Step 0 opens the selector at its first page.
		case R.id.tv_bill_transfer_unit_name: // 部门选择
			this.transferRequest
			.setCurrentStep(0);
			this.startSelectActivity(10001,
					this.transferRequest);
			break;
		case R.id.tv_bill_transfer_post_name: // 岗位选择
			this.transferRequest
			.setCurrentStep(0);
			if (this.transferRequest.getPostType().equals(
					"1")) {
				this.startSelectActivity(10002,
						this.transferRequest);
			} else if (this.transferRequest.getPostType().equals(
					"0")) {
				this.startSelectActivity(10001,
						this.transferRequest);
			}

			break;

		case R.id.btn_bill_transger_send: // 发送按钮
			// Checks every post row before submitting and stops at the first failure with a toast.
			// Signing mode needs a person on each row. allowKind 1 or 2 needs a post name.
			// allowKind 0 with a default operator needs a person name. Rows beyond the request's
			// next posts, or with a null post, are skipped.
			if (this.transferRequest != null) {
				boolean flag = true;
				for (int i = 0; i < this.postLayoutList.size(); i++) {
					ViewGroup group = this.postLayoutList.get(i);
					TextView tv_bill_post_name_text = (TextView) group
							.findViewById(R.id.tv_bill_post_name);
					String postName = tv_bill_post_name_text.getText()
							.toString();
					String postPersonName = ((TextView) group
							.findViewById(R.id.tv_bill_post_person_name))
							.getText().toString();
					if (this.validatePostInfo != null
							&& this.validatePostInfo.isSignFlag()
							&& TextUtils.isEmpty(postPersonName)) {
						flag = false;
						DialogUtils.showToast(this,
								ContextHolder.getString2(R.string.select_receiver_please));
						break;
					} else if (this.transferRequest.getNextPosts() != null
							&& this.transferRequest.getNextPosts().size() > i) {
						if (this.transferRequest.getNextPosts().get(i) == null) {
							continue;
						}
						if ((this.transferRequest.getNextPosts().get(i)
								.getAllowKind() == 1 || this.transferRequest
								.getNextPosts().get(i).getAllowKind() == 2)
								&& "".equals(postName)) {
							flag = false;
							DialogUtils.showToast(this,
									ContextHolder.getString2(R.string.select_post_please));
							break;
						}
						if (this.transferRequest.getNextPosts().get(i).getAllowKind() == 0
								&& this.transferRequest.getNextPosts().get(i)
								.getDefaultOperator() != null
								&& "".equals(postPersonName)) {
							flag = false;
							DialogUtils.showToast(this,
									ContextHolder.getString2(R.string.select_receiver_please));
							break;
						}
					}
				}

				// After the row checks, approve requests pass validateRequest and return requests
				// pass checkBackPost before submitting.
				if (flag) {
					// 按流转类型校验后提交
					if ("0".equals(this.transferRequest.getPostType())) {
						// 做验证的内容
						if (this.validateRequest()) {
							this.submitTransfer();
						}
					} else if ("1".equals(this.transferRequest.getPostType())) {
						if (this.checkBackPost()) {
							this.submitTransfer();
						}
					}
				}
			}

			// Central flows submit through the batch manager instead of submitTransfer.
			if (this.postType.equals("CENTRAL_TRANSFER")
					|| this.postType.equals("CENTRAL_REBACK")) {
				this.startCentralProcess(this.postType);
			}
			break;
		case R.id.btn_suggestion_keyboard:
			this.suggestionEdit.setVisibility(View.VISIBLE);
			this.signEditText.setVisibility(View.GONE);
			this.voiceLayout.setVisibility(View.GONE);
			KeyboardUtils.showKeyboard(this, this.suggestionEdit);
			break;

		case R.id.btn_suggestion_voice:
			KeyboardUtils.hideKeyboard(this, this.suggestionEdit);
			this.suggestionEdit.setVisibility(View.GONE);
			this.signEditText.setVisibility(View.GONE);
			this.voiceLayout.setVisibility(View.VISIBLE);
			// The first tap starts recording with a limit of 60000. Once a clip exists, the tap
			// only reveals its playback bubble.
			if (this.voiceRecorder.getRecordFile() == null) {
				try {
					this.voiceRecorder.toggleRecord(60000);
				} catch (IOException e) {
					Log.e(this.getClass().getName(), ExceptionUtils.getStackTraceString(e));
					DialogUtils.showToast(this, "录音失败");
				}
			}else{
				this.voiceContainer.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ib_bill_suggestion_voice_btn:
			try {
				// Tapping the bubble starts or stops playback of the recorded clip.
				this.voiceRecorder.togglePlay();
			} catch (IOException e) {
				Log.e(this.getClass().getName(), ExceptionUtils.getStackTraceString(e));
				DialogUtils.showToast(this, "录音播放失败");
			}
			break;
		// Shows the signature field and its drawing panel and hides the typed and voice inputs.
		case R.id.btn_suggestion_tablet:
			KeyboardUtils.hideKeyboard(this, this.suggestionEdit);
			this.signEditText.setVisibility(View.VISIBLE);
			this.tabletLayout.setVisibility(View.VISIBLE);
			this.suggestionEdit.setVisibility(View.GONE);
			this.voiceLayout.setVisibility(View.GONE);
			break;
		case R.id.tablet_backspace_btn:
			this.signEditText.deleteBackward();
			break;
		case R.id.tablet_left_btn:
			this.signEditText.moveCursorLeft();
			break;
		case R.id.tablet_right_btn:
			this.signEditText.moveCursorRight();
			break;
		case R.id.tablet_finish_btn:
			this.tabletLayout.setVisibility(View.GONE);
			break;
		// The finish button inside the recording dialog ends all recording and playback.
		case R.id.voice_finish:
			this.voiceRecorder.stopAll();
			this.voiceImageButton.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_bill_suggestion_delete_voice:
			if(this.voiceRecorder!= null){
				this.voiceRecorder.deleteRecord();
			}
			this.voiceContainer.setVisibility(View.GONE);
			break;

		// Records again into the same file, replacing the current clip.
		case R.id.btn_bill_suggestion_reset_recorder:
			try {
				this.voiceRecorder.toggleRecord(60000);
			} catch (IOException e) {
				Log.e(this.getClass().getName(), ExceptionUtils.getStackTraceString(e));
				DialogUtils.showToast(this, "录音失败");
			}
			break;
		default:
			break;
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 从处理结果页返回且标记了BackPressed时关闭
		if(requestCode == 17 
				&& preferences.getBoolean("BackPressed", false)){
			finish();
		}else if (data != null) {
			this.transferRequest = (BillTransferRequest) data.getSerializableExtra("billTransferRequest");
			if (requestCode == 10001) {
				if (resultCode == RESULT_OK) {
					this.refreshPostViews();
				}
			} else if (requestCode == 10002) {
				if (resultCode == RESULT_OK) {
					this.fillBackPostInfo();
				}
			}
		}

	}

	private void loadApprovalInfo() {
		// Asks the server for the next-step data of the approve flow. The handler starts
		// setupApprovalFlow only while postType is "0".
		LoginUser user = LoginHandle.getUser();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("activityId", this.activityId);
		params.put("systemCode", this.systemCode);
		params.put("claimNo", this.transferIntent.getClaimNo());
		params.put("processDefId", this.transferIntent.getProcessDefId());
		params.put("processInstId", this.transferIntent.getProcessInstId());
		params.put("activityDefId", this.transferIntent.getActivityDefId());
		params.put("activityInstId", this.transferIntent.getActivityInstId());
		params.put("workItemId", this.transferIntent.getWorkItemId());
		params.put("userNo", user.getUserName());

		String postType = transferIntent.getPostType();
		// The approval flag is "1" when the intent's postType is "0" and "-1" otherwise.
		postType = postType.equals(String.valueOf(0)) ? "1" : "-1";
		params.put("approveFlag", postType);
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (BillTransferActivity.this.postType.equals("0")) {
					validatePostInfo = (ValidatePostInfo) msg.obj;
					setupApprovalFlow();
				} 
			}
		};
		this.appContext.validatePostInfo(this.context, handler, params);
	}

	private void loadPostInfoList() {
		// Asks the server for return candidates. Only a reply with what == 2 stores them and
		// builds the return form.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("postType", this.postType);
		params.put("activityId", this.activityId);
		params.put("systemCode", this.systemCode);
		params.put("claimNo", this.transferIntent.getClaimNo());
		params.put("userNo", LoginHandle.getUser().getUserName());
		params.put("activityDefId", this.transferIntent.getActivityDefId());
		params.put("activityInstId", this.transferIntent.getActivityInstId());
		params.put("workItemId", this.transferIntent.getWorkItemId());
		String postType = this.transferIntent.getPostType();
		postType = postType.equals(String.valueOf(0)) ? "1" : "-1";
		params.put("approveFlag", postType);
		params.put("processInstId", this.transferIntent.getProcessInstId());
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					postInfoList = (PostInfoList) msg.obj;
					setupRebackFlow();
					break;
				default:
					break;
				}
			}
		};

		this.getAppContext().getPostIntoList(this, handler, params);
	}

	private void submitTransfer() {

		// Missing next activity, target user codes, unit code and type id are sent as empty
		// strings.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("activityId", this.transferRequest.getAcitivityId());
		params.put("systemCode", this.systemCode);
		if (!TextUtils.isEmpty(this.transferRequest.getNextActId())) {
			params.put("nextActId", this.transferRequest.getNextActId());
		} else {
			params.put("nextActId", "");
		}
		if (!TextUtils.isEmpty(this.transferRequest.getYhdmfromMap())) {
			params.put("toYhdm", this.transferRequest.getYhdmfromMap());
		} else {
			params.put("toYhdm", "");
		}
		params.put("postType", this.transferRequest.getPostType());
		params.put("userName", LoginHandle.getUser().getUserName());
		if (!TextUtils.isEmpty(this.transferRequest.getDwdh())) {
			params.put("dwdh", this.transferRequest.getDwdh());
		} else {
			params.put("dwdh", "");
		}
		if (!TextUtils.isEmpty(this.typeId)) {
			params.put("typeId", this.typeId);
		} else {
			params.put("typeId", "");
		}

		// A drawn signature is flattened onto white and sent as an in-memory stream. Note that
		// toWhiteBackground recycles the bitmap passed to it.
		if (this.signEditText.getSignature() != null) {
			Bitmap signature = this.signEditText.getSignature();
			// 将签名图片转白色背景
			Bitmap signatureWhite = this.toWhiteBackground(signature);
			byte[] bytes = BitmapUtils.toByteArray(signatureWhite);
			ByteArrayInputStream is = new ByteArrayInputStream(bytes);
			params.put("activityWriteImage", is);
		}
		// The voice clip and its length (voiceDuration) are sent only when a recording file
		// exists.
		if (this.voiceRecorder.getRecordFile() != null) {
			params.put("activityVoice", this.voiceRecorder.getRecordFile());
			params.put("activityVoiceTimeLength", this.voiceDuration);
		}
		params.put("flowId", this.transferIntent.getFlowId());
		params.put("nextChecker", this.transferIntent.getNextChecker());
		params.put("processInstId", this.transferIntent.getProcessInstId());
		params.put("claimNo", this.transferIntent.getClaimNo());
		params.put("workItemId", this.transferIntent.getWorkItemId());
		params.put("currentActivDefId", this.transferIntent.getActivityDefId());
		params.put("currentActInsId", this.transferIntent.getActivityInstId());
		params.put("joinMode", this.transferRequest.getJoinMode());
		params.put("currentActInsId", this.transferIntent.getActivityInstId());
		params.put("notice", this.suggestionEdit.getText().toString().trim());

		// 签批的时候
		if (!TextUtils.isEmpty(this.signRule)) {
			params.put("signOp", this.signOpinion);
		}

		Log.i("gris", "params: " + params);

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// On success (what == 2) the result is tagged with the request's last-post flag,
				// post type and activity id. The bill is recorded as done, the completion screen
				// opens with code 17, and the local recording is deleted.
				switch (msg.what) {
				case 2:
					ProcessComplete processComplete = (ProcessComplete) msg.obj;
					processComplete
					.setLastPost(transferRequest.isLastPost());
					processComplete
					.setPostType(transferRequest.getPostType());
					processComplete
					.setCurrActivityId(transferRequest.getAcitivityId());
					saveApprovalSuccess();
					Intent intent = new Intent(context,
							ProcessCompleteActivity.class);
					intent.putExtra("ProcessComplete",
							processComplete);
					//判断是否为详情页面打开的
					if (backToWhere == 4) {
						intent.putExtra("billDetailBackToWhere",
								4);
					}
					startActivityForResult(intent, 17);
					voiceRecorder.deleteRecord();
					break;
				default:
					break;
				}
			}
		};
		this.appContext.processBill(this, handler, params);
	}

	private void saveApprovalSuccess(){
		// Appends ",<activityId>" to a comma-separated preference. Starting from "" it becomes
		// ",A1", then ",A1,A2".
		String saveApprovalSuccessBill = this.preferences.getString("CurApprovalSuccessBill", "");
		saveApprovalSuccessBill = saveApprovalSuccessBill
				+ ","
				+ this.transferRequest.getAcitivityId();
		this.preferences.put("CurApprovalSuccessBill",
				saveApprovalSuccessBill);
	}

	private void startCentralProcess(String postType) {

		Map<String, Object> params = new HashMap<String, Object>();
		// The server post type is "2" for central transfer and "3" for central return. Bills are
		// processed at most two at a time.
		params.put("postType", postType.equals("CENTRAL_TRANSFER")?"2":"3");
		params.put("userName", LoginHandle.getUser().getUserName());
		params.put("notice", this.suggestionEdit.getText().toString().trim());

		List<Bill> billList = this.centralApprovalList.getBillList();
		CentralApprovalManager centralApprovalManager = new CentralApprovalManager(
				this, billList);
		centralApprovalManager.setParams(params);
		centralApprovalManager.setMaxConcurrent(2);
		centralApprovalManager.start();
	}

	private void refreshPostViews() {

		// 更新显示图上所选的数据
		List<Integer> operateTypeList = this.transferRequest
				.getOperateTypeList();
		// 单位列表
		if (this.transferRequest.getAckindStr().equals("CUSTOMPOST")) {
			if (operateTypeList.contains(0)) {
				this.unitLayout.setVisibility(View.VISIBLE);
			} else {
				this.unitLayout.setVisibility(View.GONE);
			}
		}

		for (Integer type : operateTypeList) {
			switch (type) {
			case 0: { // 部门选择
				Unit unit = this.transferRequest.getUnit();
				if (unit != null) {
					if (this.transferRequest.getAckindStr().equals(
							"CUSTOMPOST")) {
						this.unitLayout.setVisibility(View.VISIBLE);
					}
					this.unitNameText.setText(unit.getUnitName());
				}
				break;
			}
			case 1: { // 岗位选择
				NextPost nextPost = this.transferRequest.getNextPost();

				if (nextPost != null) {

					this.postNameText.setText(nextPost.getPostName());

				}
				break;
			}
			case 3: // 人员选择

				// 并行多岗位
				if (this.transferRequest.getAckindStr().equals(
						"PARALLELACTKIND")
						|| this.validatePostInfo == null
						|| this.validatePostInfo.isSignFlag()) {

					// In parallel, signing or no-step-data mode, each row shows its own post's
					// person: the default operator's name when signing, or else the PostUser
					// stored under that post's id. The request's next posts must cover every row
					// index.
					for (int i = 0; i < this.postLayoutList.size(); i++) {
						// 拿到这个div块
						ViewGroup layout = this.postLayoutList.get(i);
						// 获取到每个人需要填充的信息
						NextPost nextPostItem = (NextPost) this.transferRequest
								.getNextPosts().get(i);
						// 拿到人所对应的名字
						if (this.validatePostInfo.isSignFlag()
								&& nextPostItem.getDefaultOperator() != null) {
							String yhdm = nextPostItem.getDefaultOperator()
									.getXsmc();
							TextView person = (TextView) layout
									.findViewById(R.id.tv_bill_post_person_name);

							person.setText(yhdm);
						} else {
							// 通过岗位的dm获取到岗位所对应的人
							PostInfo.PostUser postUserItem = transferRequest.getPostUserByActId(nextPostItem.getPostId());
							if (postUserItem != null) {
								String XSMC = postUserItem.getXsmc();
								TextView person = (TextView)layout.findViewById(R.id.tv_bill_post_person_name);
								person.setText(XSMC);
							}
						}
					}
				} else {
					// Single-row mode fills row 0 from the chosen next post. allowKind 1 makes the
					// person field not clickable.
					ViewGroup layout = this.postLayoutList.get(0);

					NextPost nextPost = this.transferRequest.getNextPost();

					if (nextPost != null) {
						// 根据nextPost对象取出岗位获取岗位所获取到的人信息
						PostInfo.PostUser postUser = this.transferRequest
								.getPostUserByActId(nextPost.getPostId());

						TextView postPersonText = (TextView) layout.findViewById(R.id.tv_bill_post_person_name);
						TextView postNameText = (TextView) layout.findViewById(R.id.tv_bill_post_name);
						
						//岗位信息为固定值,不能编辑
						if (nextPost.getAllowKind() == 1){
							postPersonText.setClickable(false);
						}else {
							postPersonText.setClickable(true);
						}

						if (postUser == null) {
							// For a custom step without a stored user, a default operator group
							// with the same actId becomes the user and is saved on the request. If
							// none matches, the person text is cleared and the post name shown.
							if ("CUSTOMPOST".equals(this.transferRequest
									.getAckindStr())) {
								if ((this.defaultUser != null)) {
									List<DefaultOperatorGroup> defaultOperatorGroups = this.defaultUser
											.getDefaultOperatorGroups();
									for (DefaultOperatorGroup group : defaultOperatorGroups) {
										if (group.getActId().equals(
												nextPost.getActId())) {
											postUser = new PostInfo.PostUser();
											postUser.setXsmc(group
													.getDefaultOperatorName());
											postUser.setYhdm(group
													.getDefaultOperator());
											this.transferRequest.putPostUser(
													nextPost.getPostId(),
													postUser);
										}
									}
								}
								if (postUser == null) {
									postPersonText.setText("");
									postNameText.setText(nextPost
											.getPostName());
								}
							}
						}

						if (postUser != null) {
							// A unit-choosing post shows its user only after a unit has been
							// chosen.
							if (nextPost.isSgxz()) {
								if (this.transferRequest.getUnit() != null) {

									String xsmc = postUser.getXsmc();
									String postName = nextPost
											.getPostName();
									postPersonText.setText(xsmc);
									postNameText
									.setText(postName);

								}
							} else {
								String xsmc = postUser.getXsmc();
								String postName = nextPost.getPostName();
								postPersonText.setText(xsmc);
								postNameText.setText(postName);
							}

						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 签批验证
	 */
	private boolean validateRequest() {
		boolean isSucc = true;

		// In signing mode no user code may appear twice across the posts' default operators. Each
		// code is checked against a list wrapped in commas: ",u1,u2" plus "," contains ",u2,", so
		// a later "u2" is rejected.
		if (this.validatePostInfo != null && this.validatePostInfo.isSignFlag()) {
			// 抄送人不能重复
			String csrList = "";
			for (NextPost item : transferRequest.getNextPosts()) {
				DefaultOperator op = item.getDefaultOperator();
				if (op == null) {
					continue;
				}

				String[] userArr = op.getYhdm().split(",");
				for (String userNo : userArr) {
					if (!TextUtils.isEmpty(userNo) && (csrList + ",").contains("," + userNo + ",")) {
						DialogUtils.showToast(this, ContextHolder.getString2(R.string.csr_can_not_repeat));
						isSucc = false;
						break;
					}
					csrList = csrList + "," + userNo;
				}

			}
		}

		List<Integer> operateTypeList = this.transferRequest.getOperateTypeList();
		List<Integer> nopersonList = new ArrayList<Integer>();
		// Step 0 needs a chosen unit, and step 1 needs a chosen post unless signing. Checking
		// stops at the first step that fails.
		for (Integer type : operateTypeList) {
			switch (type) {
			case 0: // 部门选择
				Unit unit = this.transferRequest.getUnit();
				if (unit == null) {
					DialogUtils.showToast(this.context, ContextHolder.getString2(R.string.select_unit_please));
					isSucc = false;
				}
				break;
			case 1: // 岗位选择
				NextPost nextPost = this.transferRequest.getNextPost();
				if (!this.transferRequest.isSignFlag() && nextPost == null) {
					DialogUtils.showToast(this.context, ContextHolder.getString2(R.string.select_post_please));
					isSucc = false;
				}
				break;
			default:
				break;
			}
			if (!isSucc) {
				break;
			}
			nopersonList.clear();
		}
		return isSucc;
	}

	/**
	 * 为回退设置退回岗位
	 */
	private void fillBackPostInfo() {
		// Writes the chosen return step and its user into row 0 and the header post label. Nothing
		// changes if no return step is set.
		ViewGroup layout = this.postLayoutList.get(0);
		PostInfo postInfo = this.transferRequest.getBackPostInfo();
		// 退回岗位
		if (postInfo != null) {
			TextView postName = (TextView) layout.findViewById(R.id.tv_bill_post_name);
			postName.setText(postInfo.getPostInfoName());
			PostInfo.PostUser user = this.transferRequest.getPostUserByActId(postInfo.getPostId());
			if (user != null) {
				// 人员选择
				TextView receiver = (TextView) layout.findViewById(R.id.tv_bill_post_person_name);
				receiver.setText(user.getXsmc());
			}

			this.postNameText.setText(postInfo.getPostInfoName());
		}
	}

	private boolean checkBackPost() {
		PostInfo postInfo = this.transferRequest.getBackPostInfo();
		// When operator choice applies, a return needs both a step and a user stored under that
		// step's id; the toast names the step that lacks a receiver.
		if (!this.postInfoList.isNoSelectOperator()) {
			// 退回岗位
			if (postInfo == null) {
				DialogUtils.showToast(this.context, ContextHolder.getString2(R.string.select_receiver_please));
				return false;
			}
			PostInfo.PostUser user = this.transferRequest.getPostUserByActId(postInfo.getPostId());
			if (user == null) {
				DialogUtils.showToast(this.context, ContextHolder.getString2(R.string.select_please) + postInfo.getPostInfoName() + ContextHolder.getString2(R.string.receiver));
				return false;
			}
		}
		return true;
	}

	/**
	 *<将签名控件的透明背景转为白色>
	 */
	private Bitmap toWhiteBackground(Bitmap bitmap) {
		// Draws the signature over a white ARGB_8888 canvas of the same size, so transparent
		// pixels come out white. The input bitmap is recycled, so callers must not use it
		// afterwards.
		Bitmap bm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.WHITE);
		Canvas canvas = new Canvas(bm);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		bitmap.recycle();

		return bm;

	}

	private void showVoiceDialog() {
		// Opens a non-cancelable 200x120 dp dialog while recording. Its bars, timer and finish
		// button are bound to fields here, and onUpdate writes to those fields, so this must run
		// before the first update.
		this.alertDialog = new AlertDialog.Builder(this).create();
		this.voiceDialogLayout = (LinearLayout)LayoutInflater.from(BillTransferActivity.this).inflate(R.layout.suggestion_voice_dialog, null);
		this.alertDialog.setCancelable(false);
		this.alertDialog.setView(this.voiceDialogLayout);
		this.alertDialog.show();

		WindowManager.LayoutParams params = this.alertDialog.getWindow().getAttributes();
		params.width = ScreenSize.dipToPx(this, 200f);
		params.height = ScreenSize.dipToPx(this, 120f);
		this.alertDialog.getWindow().setAttributes(params);

		this.voiceFinishButton = (Button) this.voiceDialogLayout.findViewById(R.id.voice_finish);
		this.volumeImage1 = (ImageView) this.voiceDialogLayout.findViewById(R.id.voice_valume_1);
		this.volumeImage2 =(ImageView)  this.voiceDialogLayout.findViewById(R.id.voice_valume_2);
		this.volumeImage3 =(ImageView)  this.voiceDialogLayout.findViewById(R.id.voice_valume_3);
		this.volumeImage4 = (ImageView) this.voiceDialogLayout.findViewById(R.id.voice_valume_4);
		this.voiceTimeView =(TextView)  this.voiceDialogLayout.findViewById(R.id.voice_time);
		this.voiceFinishButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Deletes the recording on teardown so the fixed-name file does not carry over to another
		// bill.
		this.voiceRecorder.deleteRecord();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Going back also discards any unsent recording.
		this.voiceRecorder.deleteRecord();
		super.onBackPressed();
	}

	public static void launch(Activity activity, BillTransferIntent information, int requestCode){
		// Always requests code 17; the requestCode argument is not used, so callers receive the
		// result under 17.
		Intent intent = new Intent(activity, BillTransferActivity.class);
		intent.putExtra("BILL_TRANSFER_INTENT", information);
		activity.startActivityForResult(intent, 17);
	}
	
	public static void launchDetail(Activity activity, BillTransferIntent transferIntent, int requestCode){
		// Like launch, but marks the screen as opened from the detail page (4), which
		// submitTransfer forwards to the completion screen.
		Intent intent = new Intent(activity, BillTransferActivity.class);
		intent.putExtra("billDetailBackToWhere", 4);
		intent.putExtra("BILL_TRANSFER_INTENT", transferIntent);
		activity.startActivityForResult(intent, 17);
	}
}
