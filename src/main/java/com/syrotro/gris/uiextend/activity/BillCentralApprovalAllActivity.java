/*
 * Lets the user pick bills from a searchable list with a letter index and send them in bulk either
 * for transfer or for return. The mode is chosen with two title tabs that set approvalType. Check
 * state lives in BillCheckAdapter's static checkedBills map. syncSelectedBills rebuilds
 * approvalList from that map, and a collapsible preview panel shows the list and lets bills be
 * removed. Confirm syncs first, then launches BillTransferActivity with request code 17 and a post
 * type naming the mode.
 */
package com.syrotro.gris.uiextend.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.gris.R;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillCentralApprovalList;
import com.syrotro.gris.module.BillList;
import com.syrotro.gris.module.BillTransferIntent;
import com.syrotro.gris.uiextend.adapter.ApprovalBillAdapter;
import com.syrotro.gris.uiextend.adapter.BillCheckAdapter;
import com.syrotro.gris.uiextend.view.SideBar;
import com.syrotro.gris.uiextend.view.swipelistview.SwipeListView;
import com.syrotro.gris.widget.SearchEditText;

import java.util.Map;

public class BillCentralApprovalAllActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
		SideBar.OnTouchingLetterChangedListener, SearchEditText.SearchListener {
	
	private BillList billList=new BillList();
	private SwipeListView swipeListView;
	private SearchEditText searchEditText;
	private TextView resultNumText;
	/**
	 * Set by onQueryTextChange and read by afterQueryTextChange to decide whether the result count
	 * needs refreshing.
	 */
	private boolean searching=false;//是否正在搜索中
	private Button titleBackButton;//标题栏返回按钮
	private TextView transferText;//标题栏
	private TextView rebackText;//标题栏
	private Button confirmButton;//确认按钮
	private BillCentralApprovalList approvalList=new BillCentralApprovalList();//生成批量审批对象：待审批的json数据,待回退的json数据
	/**
	 * Also given to the list adapter as its filter type; changed only through switchMode.
	 */
	private  int approvalType = 0;//0：转批，1：回退
	private BillCheckAdapter approvalAdapter;//待办单据适配器
	private SideBar sideBar;
	private TextView sideBarDialog;
	private TextView countText;//层叠单据总数
	private ImageView selectIcon;//审批按钮
	private boolean previewOpen = false;//层叠单据列表是否打开
	private RelativeLayout previewOpenPanel;//层叠单据列表打开按钮
	
	//预览单据布局
	private FrameLayout disableLayout;
	private CheckBox checkAll;//是否全选
	/**
	 * Set to true just before a code-driven setChecked(false), so onCheckedChanged returns once
	 * without applying the filter; the handler resets it.
	 */
	private boolean ignoreCheckChange; // 用于在全选样式变化时触发的OnCheckedChange
	private RelativeLayout previewPanel;// 隐藏的层叠单据布局
	private Button clearButton;//清空按钮
	//已选单据列表
	private ListView approvalListView;
	private ApprovalBillAdapter selectedBillAdapter;
	@Override
	public boolean onQueryTextChange(String query) {
		// An empty or null query clears the filter and hides the count. Any other query filters
		// the list and marks a search as active for afterQueryTextChange.
		if(TextUtils.isEmpty(query)){
			//清空搜索框
			searching=false;
			swipeListView.clearTextFilter();
			resultNumText.setVisibility(View.GONE);
		}else{
			searching=true;
			swipeListView.setFilterText(query.toString());
			swipeListView.dispatchDisplayHint(View.INVISIBLE);
			//搜索
			resultNumText.setVisibility(View.VISIBLE);
		}
		return true;
	}
	@Override
	public void afterQueryTextChange(String query) {
		// The count is read 200 ms later on a main-thread Handler, because the list's text filter
		// runs asynchronously and its result may not be ready when this callback returns.
		if(searching){
			//延迟更新搜索结果数
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					resultNumText.setText("共找到" + approvalAdapter.getFilteredCount() + "条搜索结果");
				}
			}, 200);
		}
	}
	@Override
	public void onQuerySubmit(String query) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extend_bill_central_aproval_layout_activity);
		//获取待办单据列表
		billList=(BillList) getIntent().getSerializableExtra("todobillList");
		// These run after billList is read, since initAdapters builds the list adapter from it.
		initViews();
		initListeners();
		initData();
       
	}
	@Override
    public void onPause() {
        super.onPause();
        // The search box is emptied each time the screen leaves the foreground.
        searchEditText.clearSearch();
    }
	@Override
	protected void initViews() {
		searchEditText=(SearchEditText) findViewById(R.id.search_searchEt);
		resultNumText=(TextView) findViewById(R.id.search_resultnum_tv);

		titleBackButton=(Button) findViewById(R.id.tv_bill_central_approval_TitleBtnLeft);
		transferText=(TextView) findViewById(R.id.tv_central_transfer);
		rebackText=(TextView) findViewById(R.id.tv_central_reback);
		confirmButton=(Button) findViewById(R.id.btn_bill_central_approval_confirm);
		swipeListView=(SwipeListView) findViewById(R.id.lv_central_approval_matter);
		sideBar=(SideBar) findViewById(R.id.central_approval_sort_by_createperson_sidebar);
        sideBarDialog=(TextView) findViewById(R.id.central_approval_sort_by_createperson_dialog);
        sideBar.setTextView(sideBarDialog);
        
        //层叠单据初始化
        previewOpenPanel = (RelativeLayout)this.findViewById(R.id.open_preview_panel);
        countText = (TextView)this.findViewById(R.id.text_bill_counts);
        selectIcon = (ImageView)this.findViewById(R.id.image_approval_sel);
        checkAll = (CheckBox)this.findViewById(R.id.btn_check_all);
        previewPanel = (RelativeLayout)this.findViewById(R.id.preview_panel_layout);
        clearButton = (Button)this.findViewById(R.id.btn_clear_up);
        approvalListView = (ListView)this.findViewById(R.id.list_approval_bill);
        disableLayout = (FrameLayout) findViewById(R.id.disable_layout);
		
	}
	@Override
	protected void initListeners() {
		titleBackButton.setOnClickListener(this);
		transferText.setOnClickListener(this);
		rebackText.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		swipeListView.setOnItemClickListener(this);
		sideBar.setOnTouchingLetterChangedListener(this);
		
		previewOpenPanel.setOnClickListener(this);
		checkAll.setOnCheckedChangeListener(this);
		clearButton.setOnClickListener(this);
		disableLayout.setOnClickListener(this);//如果布局打开，就关闭布局
		
		searchEditText.setSearchListenter(this);
	}

	@Override
	protected void initData() {
		swipeListView.setTextFilterEnabled(true);
		swipeListView.setSwipeCloseAllItemsWhenMoveList(false);
		swipeListView.setSwipeMode(0);
		
		// The adapters must exist before selectTransferMode. Since approvalType already starts at
		// 0, that call only colours the tabs and does not touch the adapter.
		initAdapters();
		//默认选中转批
		selectTransferMode();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_bill_central_approval_TitleBtnLeft:
			finish();
			break;
		case R.id.tv_central_transfer:
			selectTransferMode();
			break;
		case R.id.tv_central_reback:
			selectRebackMode();
			break;
		case R.id.btn_bill_central_approval_confirm:
			// Sync first, so approvalList matches the current checks and mode before either launch
			// method reads its name lists.
			syncSelectedBills();
			if(approvalType==0){
				//跳转转批界面
				startTransfer();
				
			}else if(approvalType==1){
				//跳转回退界面
				startReback();
				
			}
			break;
		case R.id.open_preview_panel:
            if(!previewOpen){
                // The list is rebuilt only when the panel opens, so it shows the current checks;
                // closing just hides it.
                syncSelectedBills();
                previewPanel.setVisibility(View.VISIBLE);
            }else{
                previewPanel.setVisibility(View.GONE);
            }
            previewOpen = !previewOpen;
            break;
        case R.id.btn_clear_up:
            // The flag is cleared so the direct call really applies the uncheck. Calling the
            // handler directly makes it run even when checkAll is already unchecked, where
            // setChecked(false) would not notify. If the box was checked, setChecked then fires
            // the handler a second time with the same value.
            ignoreCheckChange = false;
            onCheckedChanged(checkAll, false);
            checkAll.setChecked(false);
            break;
        case R.id.disable_layout:
        	previewPanel.setVisibility(View.GONE);
            // Tapping the overlay hides the panel and flips previewOpen, just as closing through
            // the open button does.
            previewOpen =!previewOpen;
            break;
        default:
            break;
		}
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapters() {
		//初始化单据审批数据列表适配器
		approvalAdapter = new BillCheckAdapter(billList,context,0);
		swipeListView.setAdapter(approvalAdapter);
		swipeListView.setPinnedHeaderView(LayoutInflater.from(context).inflate(
                R.layout.include_unit_post_person_header,swipeListView , false));
		
		/*
         *设置层叠单据布局 添加回退转批单据数据列表  
         */
        selectedBillAdapter = new ApprovalBillAdapter(this,approvalList.getBillList());
        // When a bill is removed from the preview, its check in the main list is cleared too. The
        // badge and icon then come from approvalAdapter.countChecked() rather than from the
        // preview list.
        selectedBillAdapter.setOnDeleteListener(new ApprovalBillAdapter.OnBillDeleteListener() {
              @Override
              public void onBillRemoved(Bill bill) {
                  //每当selectedBillAdapter有删除单据时，在approvalAdapter中同样取消选中此单据
                  approvalAdapter.uncheckBill(bill);
                  //如果层叠单据中的数量<=0，则恢复图标为灰色图标
                  countText.setText(String.valueOf(approvalAdapter.countChecked()));
                  if(approvalAdapter.countChecked()>0){
                	  selectIcon.setImageResource(R.drawable.approval_icon);
                  }else{
                	  selectIcon.setImageResource(R.drawable.approval_disable_icon); 
                  }
                  //如果checkAll选中的情况下，删除这条数据时，更改checkAll选中状态
                  if(checkAll.isChecked()){
                      // Flag first, so this programmatic uncheck does not reach applyFilter and
                      // clear the other selections.
                      ignoreCheckChange = true;
                      checkAll.setChecked(false);
                  }
            }
        });
        approvalListView.setAdapter(selectedBillAdapter);
	}
	
	 //-------------------------------逻辑数据区-----------------------------
    /*
     * 选中层叠单据后，新增或删减已选中项的List
     */
private void syncSelectedBills() {
    if(approvalList == null) {
    	approvalList = new BillCentralApprovalList();
    }
    // Rebuilt from scratch on every call: cleared, then refilled from the entries of checkedBills
    // that are true.
    approvalList.clear();
    //选择approvalAdapter中带选中标志的单据
    Map<Bill,Boolean> checked = BillCheckAdapter.checkedBills;
    // The map is static on BillCheckAdapter. Entries set to false stay in it and are skipped, and
    // each selected bill goes only into the list for the current approvalType.
    for(Bill bill:checked.keySet()){
        if(!(checked.get(bill))){
            continue;
        }
        if(approvalType==0){
        	//转批操作：添加进转批列表
        	approvalList.putTransList(bill);
        }else if(approvalType==1){//回退操作：加回退列表
        	approvalList.putRebackList(bill);
        }
    }
    // Logging only; the JSON strings are not used further in this class.
    if(!TextUtils.isEmpty(approvalList.getTransData())){
        Log.i("gris", "transData: " + approvalList.getTransData());
    }
    if(!TextUtils.isEmpty(approvalList.getRebackData())){
        Log.i("gris", "rebackData: " + approvalList.getRebackData());
    }
    
    selectedBillAdapter.notifyDataSetChanged();
}
	
   /**
    * 已选层叠列表全选或全不选
    */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
   	
        // Consuming the flag here means only the one code-driven change is skipped.
        if (ignoreCheckChange) {
            ignoreCheckChange = false;
            return;
        }
        
        // The adapter applies the box's value under the current mode first, so syncSelectedBills
        // then reads the updated checkedBills.
        approvalAdapter.applyFilter(approvalType,checked);
        //然后和层叠单据中的列表进行同步
        syncSelectedBills();

        // Here the badge comes from the rebuilt approvalList, while the click and delete paths use
        // countChecked(); with 3 synced bills it shows 3 and the icon turns active.
        countText.setText(String.valueOf(approvalList.getBillList().size()));
        if(approvalList.getBillList().size()>0){
        	selectIcon.setImageResource(R.drawable.approval_icon);
        }else{
        	selectIcon.setImageResource(R.drawable.approval_disable_icon); 
        }

        selectedBillAdapter.notifyDataSetChanged();
    }

	/**
	 * 选中转批按钮背景
	 */
	private void selectTransferMode() {
		switchMode(true);
	}

	/**
	 * 选中回退按钮背景
	 */
	private void selectRebackMode( ) {
		switchMode(false);
	}
	
	/**
	 * Both branches recolour the two tabs so that exactly one looks pressed. The adapter's filter
	 * type changes only when the mode really changes, so a repeated tap on the same tab leaves the
	 * list alone.
	 */
	private void switchMode( boolean shouldSelectTransfer) {
        if (shouldSelectTransfer){
        	transferText.setBackgroundColor(context.getResources().getColor(R.color.extend_font_mainpressed_color));
        	transferText.setTextColor(context.getResources().getColor(R.color.white));
        	rebackText.setBackgroundColor(context.getResources().getColor(R.color.white));
        	rebackText.setTextColor(context.getResources().getColor(R.color.extend_font_mainpressed_color));
        	if(approvalType!=0){
                approvalType =0;
                approvalAdapter.setFilterType(approvalType);
        	}
        } else {
        	transferText.setBackgroundColor(context.getResources().getColor(R.color.white));
        	transferText.setTextColor(context.getResources().getColor(R.color.extend_font_mainpressed_color));
        	rebackText.setBackgroundColor(context.getResources().getColor(R.color.extend_font_mainpressed_color));
        	rebackText.setTextColor(context.getResources().getColor(R.color.white));
        	if(approvalType!=1){
                approvalType =1;
                approvalAdapter.setFilterType(approvalType);
        	}
            
        }
    }
	
	/**
	 * 转批
	 */
	private void startTransfer(){
		
		// syncSelectedBills fills the transfer list only in mode 0. If it is empty, a toast is
		// shown and nothing is launched.
		if(approvalList.getBillTransNameList().size()==0){
			DialogUtils.showToast(context, "请选择要审批的单据");
		}else{
			BillTransferIntent billCommonTransIntent= new BillTransferIntent();//批量审批转批Intent对象
			//转批对象中加入批量审批对象
			billCommonTransIntent.setBillCentralApprovalTransList(approvalList);
			billCommonTransIntent.setPostType("CENTRAL_TRANSFER");
			BillTransferActivity.launch(BillCentralApprovalAllActivity.this, billCommonTransIntent, 17);
		}

	}
	/**
	 * 回退
	 */
	private void startReback(){
		// The same check as for transfer, against the return list, which is filled only in mode 1.
		if(approvalList.getBillRebackNameList().size()==0){
			DialogUtils.showToast(context, "请选择要回退的单据");
		}else{
			BillTransferIntent billCommonTransIntent= new BillTransferIntent();//批量审批回退Intent对象
			//回退对象中加入批量审批对象
			billCommonTransIntent.setBillCentralApprovalTransList(approvalList);
			billCommonTransIntent.setPostType("CENTRAL_REBACK");
			BillTransferActivity.launch(BillCentralApprovalAllActivity.this, billCommonTransIntent, 17);

		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//根据点击的position修改选中状态
		Bill bill = (Bill) approvalAdapter.getItem(position - 1);
        	// List positions are one ahead of adapter indexes, which is why position - 1 is used
        	// above, as in onTouchingLetterChanged. A checked bill is unchecked. An unchecked bill
        	// is checked, unless it is a first-activity bill, which shows a toast and returns
        	// before the list and count update.
        	if (Boolean.TRUE.equals(BillCheckAdapter.checkedBills.get(bill))) {
            	BillCheckAdapter.checkedBills.put(bill, false);
            	
            	//如果checkAll选中的情况下，取消这条数据时，更改checkAll选中状态
                if(checkAll.isChecked()){
                    ignoreCheckChange = true;
                    checkAll.setChecked(false);
                }
            	
        	}else{
        		//第一发文岗位不能批量转办
        		if(bill.isFirstActivity()){
        		 	DialogUtils.showToast(
                            this,
                            ContextHolder.getString2(R.string.first_post_can_not_send_bill));
        		 	return;
               }else {
    	        	BillCheckAdapter.checkedBills.put(bill, true);
               }
        	}
        // Re-applying the current filter type redraws the list with the new check; the badge and
        // icon then follow the checked count.
        approvalAdapter.setFilterType(approvalType);
        countText.setText(String.valueOf(approvalAdapter.countChecked()));
        if(approvalAdapter.countChecked()>0){
        	selectIcon.setImageResource(R.drawable.approval_icon);
        }else{
        	selectIcon.setImageResource(R.drawable.approval_disable_icon); 
        }
	}
	@Override
	public void onTouchingLetterChanged(String s) {
		// Only the first character is used. A result of -1 means no match and the list does not
		// move; otherwise the index is shifted by one for the same leading row.
		int position = approvalAdapter.getPositionForLetter(s.charAt(0));
        if (position != -1) {
        	swipeListView.setSelection(position+1);
        }
		
	}
}
