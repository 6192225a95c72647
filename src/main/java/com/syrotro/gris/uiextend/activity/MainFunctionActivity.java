package com.syrotro.gris.uiextend.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.syrotro.android.tools.helpers.ActivityStack;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.android.tools.zxing.scan.ScanResult;
import com.syrotro.android.tools.zxing.scan.ScanResultParser;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.HttpHelper;
import com.syrotro.gris.R;
import com.syrotro.gris.download.PermissionHelper;
import com.syrotro.gris.download.UserGuideDialog;
import com.syrotro.gris.enums.EnumOperationType;
import com.syrotro.gris.event.FlagState;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillDetailIntent;
import com.syrotro.gris.module.BillList;
import com.syrotro.gris.module.BillSequenceList;
import com.syrotro.gris.process.sort.BillQueue;
import com.syrotro.gris.service.LogoutVpnService;
import com.syrotro.gris.ui.activity.BillDetailActivity;
import com.syrotro.gris.ui.widget.BadgeWidget;
import com.syrotro.gris.uiextend.fragment.DoneBillGroupListFragment;
import com.syrotro.gris.uiextend.fragment.SlidingBillTypeFragment;
import com.syrotro.gris.uiextend.fragment.TodoBillListFragment;
import com.syrotro.gris.uiextend.fragment.UrgeBillListFragment;
import com.syrotro.gris.util.BillCache;
import com.syrotro.gris.widget.LoadingOverlay;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class MainFunctionActivity extends BaseActivity implements View.OnClickListener {
	private SlidingBillTypeFragment billTypeFragment;
	private TodoBillListFragment todoFragment;
	private DoneBillGroupListFragment doneFragment;
	private SlidingMenu slidingMenu;

	private FrameLayout contentFrame;

	private PrefsHelper configStore;

	private ImageButton titleLeftButton, titleRightButton;

	private ViewGroup titleLeftLayout, titleRightLayout;

	private BillLoadTask loadTask;
	/**
	 * Read once by createTodoHandler when a handler is built, so loadTodoBills must set it before
	 * asking for the list.
	 */
	private boolean showLoading = true;

	private TextView todoTab, doneTab;

	private ViewGroup todoTitleLayout;

	private UrgeBillListFragment urgeFragment;
	private ViewGroup urgeTitleLayout;
	/**
	 * Bill type the to-do list is filtered by. A value equal to the all_bill_list string means no
	 * filtering.
	 */
	private String currentTypeName;
	public static boolean isActive = false;

	/**
	 * Starts empty rather than null, so size checks before the first load see zero bills. Each
	 * to-do load replaces it whole.
	 */
	private BillList todoBills = new BillList();

	private BillList doneBills = new BillList();

	/**
	 * Recomputed from zero by updateUrgeCount after every to-do load.
	 */
	private int urgeCount = 0;

	private int currentMode = 0;  //0待办1已办2催办

	/**
	 * True during the 2000 ms after a first back press; a second press inside that window exits.
	 */
	private boolean exitPending = false;

	private ImageView filterPointImage;

	private FrameLayout filterFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, pairing with the MAIN-thread subscriber
		// eventBus.
		EventBus.getDefault().register(this);
		setContentView(R.layout.extend_mainfunction_activity);

		PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
			@Override
			public void onResult(Boolean granted) {
				// The logger starts only when the callback reports granted, but initData3 runs
				// either way, so the screen is built even on denial.
				if(granted){
					AppContext.getInstance().initLogger();
				}
				initData3();
			}
		},Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE);
	}

	private void initData3() {
		// Assigning configStore is what lets onResume get past its null check.
		configStore = PrefsHelper.getInstance();
		// Reset so that a value left from earlier does not make onResume skip its refresh.
		configStore.put("BackPressed", false);
		currentTypeName = getResources().getString(R.string.all_bill_list);
		// Order matters: the menu and billTypeFragment exist before views are looked up, views are
		// found before listeners are set on them, and initData uses the filterFrame found by
		// initViews.
		setupSlidingMenu();
		initViews();
		initListeners();
		initData();

		// The guide is shown once, because the flag is cleared right after showing it.
		if (configStore.getBoolean("isShowMainUserGuide", false)) {
			UserGuideDialog.show(this, R.drawable.user_guide_main);
			configStore.put("isShowMainUserGuide", false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Until the permission answer has run initData3, nothing is set up; the resume after that answer does this work.
		if (configStore == null) {
			return;
		}
		com.aphidmobile.utils.AphidLog.i("gris", "onResume Constant.isRefreshMain:" + BillCache.isRefreshMain);
		// A true BackPressed value suppresses the refresh and leaves isRefreshMain set, so the
		// reload waits for a resume where BackPressed is false.
		boolean isFromRemindOkReviceClick = configStore.getBoolean("BackPressed", false);
		if (BillCache.isRefreshMain && !isFromRemindOkReviceClick){
			loadTodoBills(true);
			billTypeFragment.reloadBillTypes();
			BillCache.isRefreshMain = false;
		}

		// Runs on every resume, but handleGotoWhere overwrites its extra with -1, so only the
		// first resume acts on it.
		handleGotoWhere();
	}

	private void setupSlidingMenu(){
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(0);
		slidingMenu.setMenu(R.layout.bill_type_frame);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		billTypeFragment = new SlidingBillTypeFragment();
		// onResume and the to-do handler call into billTypeFragment through this field.
		getSupportFragmentManager().beginTransaction().replace(R.id.bill_type_frame, billTypeFragment).commit();

	}

	@Override
	protected void initViews() {
		titleLeftButton = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		titleRightButton = (ImageButton) findViewById(R.id.ivTitleBtnRigh);
		titleLeftLayout = (ViewGroup) findViewById(R.id.ivTitleBtnLeft_layout);
		titleRightLayout = (ViewGroup) findViewById(R.id.ivTitleBtnright_layout);
		todoTab = (TextView) findViewById(R.id.todoList);
		doneTab = (TextView) findViewById(R.id.doneList);
		todoTitleLayout = (ViewGroup) findViewById(R.id.todolist_fragment_title);
		urgeTitleLayout = (ViewGroup) findViewById(R.id.urge_list_fragment_title);
		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		filterPointImage = (ImageView) findViewById(R.id.img_filter_point);
		filterFrame = (FrameLayout) findViewById(R.id.frame_filter);
		//设置抬头
		todoTab.setEnabled(false);
		doneTab.setEnabled(true);
		setTabMode(true);
	}

	@Override
	protected void initListeners() {
		titleLeftButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		titleLeftLayout.setOnClickListener(this);
		titleRightLayout.setOnClickListener(this);
		todoTab.setOnClickListener(this);
		doneTab.setOnClickListener(this);
		filterFrame.setOnClickListener(this);
	}

	/*
		筛选待办"全部"类型数据
	 */
	private void loadFilteredBills(){
		// With no bills there is nothing to filter, so the empty list goes straight to the
		// fragment and no filter event is posted.
		if(todoBills.getBillList().size() == 0){
			todoFragment.refreshBills(todoBills);
			return;
		}
		//加载列表
		//刷新小红点状态
		io.reactivex.Observable.zip(
				filterTodoList(),
				postFilterEvent(),
				new io.reactivex.functions.BiFunction() {
					// Nothing consumes the returned value; the work lies in the side effects each
					// source runs when zip subscribes to it.
					@Override
					public Object apply(Object o, Object o2) throws Exception {
						return null;
					}
				})
				.subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe();
	}

	private io.reactivex.Observable filterTodoList(){
		return io.reactivex.Observable.create(new ObservableOnSubscribe<Object>() {
			@Override
			public void subscribe(ObservableEmitter<Object> e) throws Exception {
				BillList filteredBills = new BillList();
				if(currentTypeName.equals(getResources().getString(R.string.all_bill_list))){
					filteredBills = todoBills;
				}else{
					// Keeps bills whose type name equals currentTypeName, in order. For types X,
					// Y, X and currentTypeName X, the fragment gets the first and third bills.
					for(int i=0;i<todoBills.getBillList().size();i++){
						if(currentTypeName.equals(todoBills.getBillList().get(i).getTypeName())){
							filteredBills.getBillList().add(todoBills.getBillList().get(i));
						}
					}
				}
				//刷新待办列表
				todoFragment.refreshBills(filteredBills);
				e.onNext("");
			}
		});
	}

	private io.reactivex.Observable postFilterEvent(){
		return io.reactivex.Observable.create(new ObservableOnSubscribe<Object>() {
			@Override
			public void subscribe(ObservableEmitter<Object> e) throws Exception {
				// Only the CALL_ON_CLICK_FILTER code is set. This source emits no value; it exists
				// for the post it makes when subscribed.
				FlagState flagState = new FlagState();
				flagState.addFlags(EnumOperationType.CALL_ON_CLICK_FILTER.getCode());
				EventBus.getDefault().post(flagState);
			}
		});
	}

	/*
	计算催办单据的条数
	 */
	private void updateUrgeCount(){
		urgeCount = 0;
		int listSize = todoBills.getBillList().size();
		if(listSize!=0) {
			for(int i=0;i<listSize;i++){
				if(todoBills.getBillList().get(i).isUrgeBill()){
					urgeCount++;
				}
			}
		}
		urgeFragment.refresh();
		billTypeFragment.setUrgeCount(urgeCount);
	}

	public void filterByType(String typeName) {
		// An empty or null list returns before currentTypeName changes, so a type picked then is
		// not remembered for the next load.
		if(todoBills==null || todoBills.getBillList().size()==0){
			return;
		}
		currentTypeName = typeName;
		// A fresh task is needed on each call, since an AsyncTask executes only once.
		loadTask = new BillLoadTask();
		loadTask.execute();
	}

	public void switchMode(boolean urgeMode) {
		if (urgeMode) {
			// Urge mode shows urgeFragment and the urge title. currentMode 2 makes startApproveAll
			// send the urge list.
			currentMode = 2;
			replaceFragment(urgeFragment);
			titleRightButton.setVisibility(View.VISIBLE);
			titleRightLayout.setVisibility(View.VISIBLE);
			todoTitleLayout.setVisibility(View.GONE);
			urgeTitleLayout.setVisibility(View.VISIBLE);
		} else {
			// Checked before currentMode is overwritten, so the right title area is re-shown only
			// when coming from another mode.
			if (currentMode != 0) {
				titleRightLayout.setVisibility(View.VISIBLE);
			}
			setTabMode(true);
			currentMode = 0;
			replaceFragment(todoFragment);
			titleRightButton.setVisibility(View.VISIBLE);
			todoTitleLayout.setVisibility(View.VISIBLE);
			urgeTitleLayout.setVisibility(View.GONE);
		}
		// Both branches end by sliding the menu closed to show the chosen list.
		slidingMenu.showContent();
	}

	private void replaceFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Each swap fades, and replace drops whatever fragment content_frame held before.
		ft.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
		ft.replace(R.id.content_frame, fragment)
				.commit();
	}

	@Override
	public void onClick(View view) {
		// One FlagState is built per click; only the menu and filter branches fill and post it.
		FlagState flagState = new FlagState();
		switch(view.getId()) {
			case R.id.todoList:
				filterPointImage.setVisibility(View.GONE);
				showTodoTab();
				break;
			case R.id.doneList:
				filterPointImage.setVisibility(View.GONE);
				showDoneTab();
				break;
			case R.id.ivTitleBtnLeft:
			case R.id.ivTitleBtnLeft_layout:
				flagState.addFlags(EnumOperationType.CLOSE.getCode());
				if(!todoTab.isEnabled()){
					flagState.addFlags(EnumOperationType.TODO.getCode());
				}
				if(!doneTab.isEnabled()){
					flagState.addFlags(EnumOperationType.DONE.getCode());
				}
				EventBus.getDefault().post(flagState);
				slidingMenu.showMenu();
				break;
			case R.id.ivTitleBtnRigh:
				 startApproveAll();
				break;
			case R.id.frame_filter:
				// The filter frame posts AUTO together with the selected tab's code.
				flagState.addFlags(EnumOperationType.AUTO.getCode());
				if(!todoTab.isEnabled()){
					flagState.addFlags(EnumOperationType.TODO.getCode());
				}
				if(!doneTab.isEnabled()){
					flagState.addFlags(EnumOperationType.DONE.getCode());
				}
				EventBus.getDefault().post(flagState);
				break;
			default:
				break;
		}
    }

    private void showTodoTab(){
		FlagState flagState = new FlagState();
		// Posts CLOSE with DONE, the code of the tab being left, before switching to the to-do
		// list.
		flagState.addFlags(EnumOperationType.CLOSE.getCode());
		flagState.addFlags(EnumOperationType.DONE.getCode());
    	EventBus.getDefault().post(flagState);
    	todoTab.setEnabled(false);
		doneTab.setEnabled(true);
		setTabMode(true);
		todoFragment.resetView();
		replaceFragment(todoFragment);
		hideKeyboard();
    }

    private void showDoneTab(){
		FlagState flagState = new FlagState();
		flagState.addFlags(EnumOperationType.CLOSE.getCode());
		flagState.addFlags(EnumOperationType.TODO.getCode());
		EventBus.getDefault().post(flagState);
    	todoTab.setEnabled(true);
		doneTab.setEnabled(false);
		setTabMode(false);
		//刷新已办列表
		replaceFragment(doneFragment);
		hideKeyboard();
    }

    private void startApproveAll() {
		Intent intentApproveAll = new Intent(context,BillCentralApprovalAllActivity.class);
		intentApproveAll.putExtra("todobillList", todoBills);
		List<Bill> todoList = todoFragment.getBills().getBillList();
		if(currentMode==0){
			if(todoList.size()==0){
				DialogUtils.showToast(context, getResources().getString(R.string.none_bill_need_to_approve));
				return;
			}else{
				intentApproveAll.putExtra("todobillList", todoFragment.getBills());
			}
		}
		if(currentMode==2){
			if(urgeFragment.getBills().getBillList().size()==0){
				DialogUtils.showToast(context, getResources().getString(R.string.none_bill_need_to_approve));
				return;
			}else{
				intentApproveAll.putExtra("todobillList", urgeFragment.getBills());
			}
		}
		startActivity(intentApproveAll);
	}

	private void setTabMode(boolean todoMode){
		if(todoMode){
			// currentMode still holds the old value here, so the right title area is re-shown only
			// when coming from done or urge mode.
			if(currentMode!=0){
				titleRightLayout.setVisibility(View.VISIBLE);
			}
			currentMode = 0;
			titleRightButton.setVisibility(View.VISIBLE);
			todoTab.setEnabled(false);
			doneTab.setEnabled(true);
			//字体变化
			todoTab.setTextColor(context.getResources().getColor(R.color.extend_font_mainpressed_color));
			doneTab.setTextColor(context.getResources().getColor(R.color.text_press_color));
		}else{
			// Done mode hides the approve-all button, while the right layout keeps its visibility.
			currentMode = 1;
			titleRightButton.setVisibility(View.GONE);
			todoTab.setEnabled(true);
			doneTab.setEnabled(false);
			//字体变化
			todoTab.setTextColor(context.getResources().getColor(R.color.text_press_color));
			doneTab.setTextColor(context.getResources().getColor(R.color.extend_font_mainpressed_color));
		}
	}

	@Override
	protected void initData() {
		filterFrame.setVisibility(View.VISIBLE);
		// New fragments are created on each call. Only the to-do fragment is attached now; the
		// others are attached when a tab or mode switches to them.
		todoFragment = new TodoBillListFragment();
		doneFragment = new DoneBillGroupListFragment();
		urgeFragment = new UrgeBillListFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, todoFragment)
				.commit();
	}

	public void loadTodoBills(boolean isShowLoading){

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginHandle.getUser().getUserName());

		// Must come before createTodoHandler, which copies showLoading into its own field when it
		// is built.
		showLoading = isShowLoading;
		appContext.getTodoList(context, createTodoHandler(), params);
	}

	public void refreshBillTypes(){
		billTypeFragment.reloadBillTypes();
	}

	/**
	 * Returns a new Handler for each load. Each keeps its own overlay and its own copy of
	 * showLoading, so each hides only the overlay it showed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler createTodoHandler() {
		//查询待办方法成功回调函数
		return new Handler(){

			LoadingOverlay loadingView = new LoadingOverlay(context);
			boolean showOverlay = showLoading;
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						// showOverlay keeps the value this load was started with, as the done
						// handler does with its captured parameter.
						if(showOverlay){
							loadingView.show((FrameLayout) findViewById(R.id.content_frame));
							com.aphidmobile.utils.AphidLog.d("loadingView", "Show Loading");
						}
						break;
					case 2:
						todoBills = (BillList) msg.obj;
						//加载列表
						loadFilteredBills();

						updateUrgeCount();

						PrefsHelper configHelper = PrefsHelper.getInstance();
						// Prefs get the count and the list, which the widget refresh broadcast
						// below relies on.
						configHelper.put(BadgeWidget.badgeCountKey, todoBills.getBillList().size());
						configHelper.put("todobilllist", todoBills.getBillList());

						// setPackage limits the widget refresh broadcast to this app. The steps
						// after it rebuild BillCache.queue, the menu's bill types and the launcher
						// badge from the same list.
						MainFunctionActivity.this.sendBroadcast(new Intent(BadgeWidget.forceUpdateAction).setPackage(getPackageName()));

                        //设置单据队列
						BillCache.queue = new BillQueue(todoBills.getBillList());

                        //刷新界面上的单据类型
						billTypeFragment.refreshBillTypes();

                        //刷新桌面角标
						me.leolin.shortcutbadger.ShortcutBadger.applyCount(MainFunctionActivity.this, todoBills.getBillList().size());

						break;
					case 5:
						// Hides the overlay only if this handler was told to show one, then
						// redraws the to-do fragment's list.
						if(showOverlay && loadingView!=null){
							loadingView.hide();
						}

						todoFragment.refreshList();
						break;

					default:
						break;
				}
			}

		};
	}

	/**
	 * isShowLoading is final so the anonymous Handler can read it directly, without the field copy
	 * the to-do handler uses.
	 */
	public void loadDoneBills(final boolean isShowLoading){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userName", LoginHandle.getUser().getUserName());

		Handler doneHandler = new Handler(){
			LoadingOverlay loadingView = new LoadingOverlay(context);

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						if(isShowLoading){
							loadingView.show((FrameLayout) findViewById(R.id.content_frame));
							com.aphidmobile.utils.AphidLog.d("loadingView", "Show Loading");
						}
						break;
					case 2:
						// The done list is stored, handed to doneFragment and redrawn. Then a
						// filter event is posted for the dot state.
						doneBills = (BillList) msg.obj;
						doneFragment.setBillList(doneBills);
						doneFragment.refreshList();
						//刷新小红点状态
						postFilterEvent().subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
								.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
								.subscribe();
						break;
					case 5:
						if(isShowLoading && loadingView!=null){
							loadingView.hide();
						}

						todoFragment.refreshList();
						break;

					default:
						break;
				}
			}

		};
		appContext.getDoneList(context, doneHandler, params);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public class BillLoadTask extends AsyncTask<Void, Object, Boolean>{


		private LoadingOverlay loadingView = null;
		private BillList filteredBills;

		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on a worker thread; onPostExecute delivers the result on the main thread.
			return loadBills(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			updateListResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Uses the same filtering rule as filterTodoList, and returns true on every path.
		 */
		protected Boolean loadBills(Void... params) {
			if(todoBills.getBillList().size() == 0){
				return true;
			}
			filteredBills = new BillList();
			if(currentTypeName.equals(getResources().getString(R.string.all_bill_list))){
				filteredBills = todoBills;
			}else{
				for(int i=0;i<todoBills.getBillList().size();i++){
					if(currentTypeName.equals(todoBills.getBillList().get(i).getTypeName())){
						filteredBills.getBillList().add(todoBills.getBillList().get(i));
					}
				}
			}
			return true;
		}

		protected void updateListResult(Boolean result) {
			super.onPostExecute(result);
			if(result){
				todoFragment.refreshBills(filteredBills);
			}
		}

	}

	public BillList getTodoBills() {
		return todoBills;
	}

	public BillList getDoneBills() {
		return doneBills;
	}

	public int getCurrentMode() {
		return currentMode;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if(requestCode == 33){
			billTypeFragment.onActivityResult(requestCode,resultCode,intent);
			return;
		}
		
		if(requestCode == 17){
			todoFragment.onActivityResult(requestCode, resultCode, intent);
			return;
		}
		
		if (requestCode == 1002) {
			//给已办选择时间使用
			doneFragment.onActivityResult(requestCode, resultCode, intent);
		}else{
			ScanResult scanResult = ScanResultParser.parseActivityResult(requestCode, resultCode, intent);
			// A null parse result ends handling with no toast.
			if(scanResult != null){
				String scanBillActivityId = scanResult.getContents();
				if(todoBills==null || TextUtils.isEmpty(scanBillActivityId)){
					return;
				}

				// isFindBill stays true only when no bill matched; it turns false at the first
				// match.
				boolean isFindBill = true;
				List<Bill>  billList = todoBills.getBillList();
				int position = 0;
				for (Bill bill : billList) {
					// Matches when the activity id, with '-' replaced by '_', contains the scanned
					// text. For example, id A-12-3 becomes A_12_3, which a scan of 12_3 matches.
					// The first match wins.
					if(bill.getActivityId().replace("-", "_").contains(scanBillActivityId)){
						isFindBill = false;
						BillDetailIntent action = new BillDetailIntent();
						action.setActivityId(bill.getActivityId());
						action.setBillTypeId(bill.getTypeId());
						action.setSystemCode(bill.getSystemCode());
						action.setRefreshNow(true);
						action.setClaimNo(bill.getBillId());
						
						action.setProcessInstId(bill.getProcessInstId());
						action.setWorkItemId(bill.getWorkItemId());
						action.setCurrentActivDefId(bill.getActivityDefId());
						action.setNextChecker(bill.getUserCode());
						
						action.setFlowId(bill.getFlowId());
						action.setProcessDefId(bill.getProcessDefId());
						action.setPostId(bill.getPostId());
						action.setActivityInstId(bill.getActivityInstId());
						Intent billDetialIntent = new Intent(this, BillDetailActivity.class);
						// NO_HISTORY keeps the detail screen off the back stack once the user
						// leaves it.
						billDetialIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						billDetialIntent.putExtra("billDetailActivityIntent", action);
						startActivity(billDetialIntent);
						break;
					}
					// position counts the bills before the match, so a match on the third bill
					// leaves it at 2.
					position ++;
				}
				if(isFindBill){
					DialogUtils.showToast(this, getResources().getString(R.string.find_not_the_bill));
				}else{
					// The sequence list is created on first use and reset otherwise, both times
					// with the matched position and the full to-do list.
					if(BillCache.sequenceList == null){
						BillCache.sequenceList = new BillSequenceList(position,billList);
					}else{
						BillCache.sequenceList.reset(position, billList);
					}
				}
			}
		}
	}

	// 隐藏软键盘
    private void hideKeyboard() {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

	public void setExitPending(boolean exitPending) {
		this.exitPending = exitPending;
	}

	/**
	 * 监听返回键对用户进行确认，按两次后确实退出
	 */
	@Override
	public void onBackPressed() {
		// A second press within 2000 ms exits. The first press sets exitPending and schedules its
		// reset. The timer is created as a daemon so it does not keep the process alive. A new
		// timer is created on each first press and cancelled once it has fired.
		if (exitPending) {

			// On the second press the VPN logout service is started, then ActivityStack exits the
			// app.
			setExitPending(false);
			startService(new Intent(this, LogoutVpnService.class));
			ActivityStack.getInstance().exitApp((Context) this);

		} else {
			// Created on the main thread, so the timer thread's message clears exitPending on the
			// main thread.
			Handler exitHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						setExitPending(false);
						break;
					default:
						break;
					}
				}
			};

			final Timer exitTimer = new Timer(true);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					exitHandler.sendMessage(message);
					exitTimer.cancel();
				}
			};
			exitTimer.schedule(task, 2000);

			setExitPending(true);
			DialogUtils.showToast(this,
					getResources().getString(R.string.exit_app_click_again));

		}
	}

	private void handleGotoWhere(){
		// A missing extra defaults to 1, the to-do list. 2 opens the done tab, 3 urge mode and 4
		// the menu; other values do nothing.
		int gotoWhere = getIntent().getIntExtra("mainGotoWhere", 1);
		com.aphidmobile.utils.AphidLog.d("gotoWhere", "" + gotoWhere);
		switch(gotoWhere){
			case 1:
				switchMode(false);
				billTypeFragment.setUrgeMode(false);
				break;
			case 2:
				switchMode(false);
				billTypeFragment.setUrgeMode(false);
				// switchMode first puts the to-do state in place, then showDoneTab moves on to the
				// done list.
				showDoneTab();
				break;
			case 3:
				switchMode(true);
				billTypeFragment.setUrgeMode(true);
				break;
			case 4:
				slidingMenu.showMenu();
				break;
		}

		// -1 matches no case, so later resumes keep whatever list the user chose.
		getIntent().putExtra("mainGotoWhere", -1);
	}

    @Override
    protected void onDestroy() {
		EventBus.getDefault().unregister(this);
        isActive = false;
        super.onDestroy();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
	public void eventBus(FlagState flagState){
		// Ignores events not flagged MAIN_FUNCTION_ACTIVITY. An EMPTY flag ends handling before
		// any view changes.
		if(HttpHelper.hasFlag(flagState.getFlags(), EnumOperationType.MAIN_FUNCTION_ACTIVITY.getCode())){
			if(HttpHelper.hasFlag(flagState.getFlags(), EnumOperationType.EMPTY.getCode())){
				return;
			}
			if(HttpHelper.hasFlag(flagState.getFlags(), EnumOperationType.CLOSE_FILTER_VIEW.getCode())){
				filterFrame.setVisibility(View.GONE);
			}
			if(HttpHelper.hasFlag(flagState.getFlags(), EnumOperationType.OPEN_FILTER_VIEW.getCode())){
				filterFrame.setVisibility(View.VISIBLE);
			}

			filterPointImage.setVisibility(View.GONE);
			if(!doneTab.isEnabled() && HttpHelper.hasFlag(flagState.getFlags(), EnumOperationType.DONE.getCode())){
				if(flagState.getState() > 0){
					filterPointImage.setVisibility(View.VISIBLE);
				}
			}

			if(!todoTab.isEnabled() && HttpHelper.hasFlag(flagState.getFlags(), EnumOperationType.TODO.getCode())){
				if(flagState.getState() > 0){
					filterPointImage.setVisibility(View.VISIBLE);
				}
			}
		}

	}
}
