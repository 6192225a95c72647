/*
 * Shows the done bills of MainFunctionActivity either as a swipeable pull-to-refresh list or as a
 * flip-card view, each with its own adapter over the same BillList. Bills come from the host
 * activity, which is asked to load them when it has none; new results reach this fragment through
 * setBillList and refreshList. A FragmentBillFilters child sits in a right-hand drawer, and its
 * FlagState events over EventBus open, close or toggle the drawer and push a filter code to both
 * adapters. Search text filters the list view, and tapping a row stores the visible sequence in
 * BillCache before opening the bill detail screen.
 */
package com.syrotro.gris.uiextend.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.android.tools.zxing.scan.ScanResultParser;
import com.syrotro.gris.R;
import com.syrotro.gris.download.UserGuideDialog;
import com.syrotro.gris.enums.EnumBillFiltersModel;
import com.syrotro.gris.enums.EnumOperationType;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillDetailIntent;
import com.syrotro.gris.module.BillList;
import com.syrotro.gris.module.BillSequenceList;
import com.syrotro.gris.ui.activity.BillDetailActivity;
import com.syrotro.gris.uiextend.adapter.BigCardBillAdapter;
import com.syrotro.gris.uiextend.adapter.BillListAdapter;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.uiextend.view.pulltorefreshlistview.RefreshListView;
import com.syrotro.gris.uiextend.view.swipelistview.SwipeListView;
import com.syrotro.gris.uiextend.view.swipelistview.SwipeListViewListener;
import com.syrotro.gris.util.BillCache;
import com.syrotro.gris.widget.SearchEditText;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DoneBillGroupListFragment extends BaseFragment implements View.OnClickListener, RefreshListView.RefreshListener, SearchEditText.SearchListener {

    private SwipeListView billListView;
    private SearchEditText searchEdit;
    private FlipViewController sortFlipView;

    private BillListAdapter swipeAdapter;
    private BigCardBillAdapter flipAdapter;

    private BillList billList = new BillList();
    /**
     * Decides what the next toggleCardMode call shows: false shows the flip view and true shows
     * the list. Each toggle inverts it, so afterwards true means the flip view is on screen.
     */
    private boolean bigCardMode = true;
    private boolean filtering = false;
    private ViewGroup listContainer;
    private LinearLayout bigCardButton;
    private LinearLayout qrCodeButton;
    private ImageView bigCardIcon;
    private TextView searchResultCount;

    /**
     * Row opened by the last swipe. It starts at 0 and is used to close that row when a different
     * one opens.
     */
    private int openedPosition;
    private PrefsHelper prefs2;
    private DrawerLayout filterDrawer;
    private FrameLayout filterContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists; greenrobot EventBus throws if an object is registered twice without
        // unregistering.
        EventBus.getDefault().register(this);
        // rootView must be set before super.onCreateView, whose findViews call reads it through
        // findViewOf.
        this.rootView = inflater.inflate(R.layout.extend_donegrouplist_fragment_layout, container, false);
        this.prefs2 = PrefsHelper.getInstance();
        // Restores the mode saved in MainFunctionActivity.isActive. initData toggles once, so
        // isActive true gives false here and the flip view comes back on screen.
        this.bigCardMode = !MainFunctionActivity.isActive;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager already holds the restored filter fragment,
        // so adding only when layout_right is empty keeps a single instance.
        if (getChildFragmentManager().findFragmentById(R.id.layout_right) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.layout_right,
                            FragmentBillFilters.newInstance(EnumBillFiltersModel.DONE))
                    .commit();
        }
    }

    @Override
    protected void findViews() {
        billListView = (SwipeListView) findViewOf(R.id.done_group_bill_list);
        searchEdit = (SearchEditText) findViewOf(R.id.donelist_search_searchEt);
        sortFlipView = (FlipViewController) findViewOf(R.id.done_list_sort_by_time_flipView);
        qrCodeButton = (LinearLayout) findViewOf(R.id.donelist_two_dimensional_code);
        bigCardButton = (LinearLayout) findViewOf(R.id.donelist_big_card_mode);
        listContainer = (ViewGroup) findViewOf(R.id.donelist_layout);
        bigCardIcon = (ImageView) findViewOf(R.id.done_list_big_card_mode_ico);
        searchResultCount = (TextView) findViewOf(R.id.donelist_search_resultnum_tv);
        filterDrawer = (DrawerLayout) findViewOf(R.id.drawlayout_deno);
        filterContainer = (FrameLayout) findViewOf(R.id.frame_filter);
        // The guide appears only when other code has set this preference to true, and the flag is
        // cleared at once so it shows a single time.
        if (this.prefs2.getBoolean("isShowDoneListUserGuide", false)) {
            UserGuideDialog.show(this.context, R.drawable.user_guide_done_list);
            this.prefs2.put("isShowDoneListUserGuide", Boolean.valueOf(false));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(com.syrotro.gris.event.FlagState event) {
        if (event != null) {
            // Acts only on events that carry the DONE bit and lack the EMPTY bit.
            // FragmentBillFilters in DONE mode posts CLOSE, DONE and REFRES together, which closes
            // the drawer and refilters both adapters.
            if (!hasFlag(event.getFlags(), EnumOperationType.EMPTY.getCode())) {
                if (hasFlag(event.getFlags(), EnumOperationType.DONE.getCode())) {
                    // The bits are checked independently in this order, so an event carrying both
                    // CLOSE and OPEN leaves the drawer open.
                    if (hasFlag(event.getFlags(), EnumOperationType.CLOSE.getCode()))
                        filterDrawer.closeDrawer(findViewOf(R.id.layout_right));
                    if (hasFlag(event.getFlags(), EnumOperationType.OPEN.getCode()))
                        filterDrawer.openDrawer(findViewOf(R.id.layout_right));
                    if (hasFlag(event.getFlags(), EnumOperationType.AUTO.getCode())) {
                        if (filterDrawer.isDrawerOpen(findViewOf(R.id.layout_right)))
                            filterDrawer.closeDrawer(findViewOf(R.id.layout_right));
                        else
                            filterDrawer.openDrawer(findViewOf(R.id.layout_right));
                    }
                    if (hasFlag(event.getFlags(), EnumOperationType.REFRES.getCode())) {
                        // Both views are filtered by the same code, so switching modes shows the
                        // same subset.
                        swipeAdapter.applyFilter(event.getState());
                        flipAdapter.applyFilter(event.getState());
                    }
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any soft keyboard opened by the search box when the fragment is paused.
        searchEdit.hideKeyboard();
    }

    @Override
    protected void setListeners() {
        // filterContainer gets this listener, but onClick has no case for it, so its clicks are
        // consumed and do nothing.
        filterContainer.setOnClickListener(this);
        billListView.setSwipeListViewListener(new SwipeListViewListener() {

            @Override
            public void onOpened(int position, boolean toRight) {
                // Closing the previously opened row keeps at most one row swiped open; reopening
                // the same row leaves it alone.
                if (position != openedPosition) {
                    billListView.closeItem(openedPosition);
                    Log.i("gris", "onOpened position: " + position);
                }
                openedPosition = position;
            }

            @Override
            public void onMove(int position, float move) {
                Log.i("gris", "onMove");
            }

            @Override
            public void onClickBackView(int position) {
                // Tapping any back view closes every opened row instead of acting on the tapped
                // one.
                billListView.closeOpenedItems();
            }

            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                BillDetailIntent intent;
                // The reported position is one past the adapter index, so a tap at position 3
                // reads bills.get(2).
                position = position - 1;
                Bill bill;
                List<Bill> bills = (List<Bill>) swipeAdapter.getItems();
                // BillCache.sequenceList is shared static state. It is created on the first click
                // and reset on later clicks with the clicked index and the adapter's current
                // bills.
                if (BillCache.sequenceList == null) {
                    BillCache.sequenceList = new BillSequenceList(position, bills);
                } else {
                    BillCache.sequenceList.reset(position, bills);
                }
                bill = bills.get(position);
                intent = new BillDetailIntent();
                intent.setActivityId(bill.getActivityId());
                intent.setActType(bill.getActType());
                intent.setBillTypeId(bill.getTypeId());
                // Marks the detail request as coming from the done list; the other setters copy
                // the bill's identifiers.
                intent.setDoneBill(true);
                intent.setClaimNo(bill.getBillId());
                intent.setProcessInstId(bill.getProcessInstId());
                intent.setWorkItemId(bill.getWorkItemId());
                intent.setCurrentActivDefId(bill.getActivityDefId());
                intent.setSystemCode(bill.getSystemCode());
                intent.setProcessDefId(bill.getProcessDefId());
                intent.setActivityInstId(bill.getActivityInstId());
                BillDetailActivity.startBillDetail(getActivity(), intent);
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {

            }

            @Override
            public void onStartOpen(int position, int toRight, boolean start) {
                super.onStartOpen(position, toRight, start);
                Log.i("gris", "onStartOpen position: " + position + " action: " + String.valueOf(toRight) + " rigth: " + start);
            }
        });
        billListView.setOnRefreshListener(this);
        billListView.setTextFilterEnabled(true);
        searchEdit.setSearchListenter(this);
        bigCardButton.setOnClickListener(this);
        qrCodeButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        initAdapters();
        // When the activity has no done bills (a null holder, a null list or an empty list), the
        // activity is asked to load them. Otherwise its current list is adopted and shown at once.
        if (activity.getDoneBills() == null ||
                activity.getDoneBills().getBillList() == null ||
                activity.getDoneBills().getBillList().size() == 0) {
            activity.loadDoneBills(true);
        } else {
            billList = activity.getDoneBills();
            setBillList(billList);
        }
        toggleCardMode();
    }

    private void initAdapters() {
        // Both adapters are built over the same BillList instance held in billList.
        this.swipeAdapter = new BillListAdapter(this.billList, getActivity(), this.appContext);
        this.billListView.setAdapter(this.swipeAdapter);
        flipAdapter = new BigCardBillAdapter(billList, this.context, this.appContext, true);
        sortFlipView.setAdapter(flipAdapter);
    }

    /**
     * The field is replaced even when nothing else happens. Before findViews has bound the list,
     * or for a null argument, nothing else is done. An empty list rebuilds both adapters around
     * it, and a list with items or a null inner list goes to the existing adapters.
     */
    public void setBillList(BillList billList) {
        this.billList = billList;
        if(billListView != null && billList != null) {
            if(this.billList.getBillList() != null && this.billList.getBillList().size() == 0) {
                initAdapters();
            } else {
                swipeAdapter.setBillList(this.billList);
                this.flipAdapter.setBillList(this.billList);
            }
        }
    }

    @Override
    public void onRefresh() {
        searchEdit.hideKeyboard();
        // The activity does the reload; refreshList is the call that ends the pull-to-refresh
        // state.
        activity.loadDoneBills(false);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text removes the filter and hides the result count. Any other text filters the
        // list and shows the count, which afterQueryTextChange fills in.
        if (TextUtils.isEmpty(newText)) {
            filtering = false;
            billListView.clearTextFilter();
            searchResultCount.setVisibility(View.GONE);
        } else {
            filtering = true;
            this.billListView.setFilterText(newText.toString());
            this.billListView.dispatchDisplayHint(4);
            this.searchResultCount.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public void afterQueryTextChange(String newText) {
        // The count is read 200 ms later so the filter has time to run before getFilteredCount is
        // called; nothing is scheduled while the search is empty.
        if (filtering) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    searchResultCount.setText("共找到"
                            + swipeAdapter.getFilteredCount() + "条搜索结果");
                }
            }, 200);
        }
    }

    @Override
    public void onQuerySubmit(String query) {
    }

    public void refreshList() {
        if (billListView != null)
            this.billListView.onRefreshComplete();
    }

    /**
     * Each call swaps between the list and the flip view, inverts bigCardMode and saves it in
     * MainFunctionActivity.isActive for the next fragment instance. Example: with bigCardMode
     * true, it shows the list, hides the flip view and stores false.
     */
    private void toggleCardMode() {
        if (!bigCardMode) {
            this.bigCardIcon
                    .setBackgroundResource(R.drawable.btn_bottom_card_bar_selector);
            listContainer.setVisibility(View.GONE);
            sortFlipView.setVisibility(View.VISIBLE);
        } else {
            this.bigCardIcon
                    .setBackgroundResource(R.drawable.btn_bottom_bigcard_bar_selector);
            listContainer.setVisibility(View.VISIBLE);
            sortFlipView.setVisibility(View.GONE);
        }
        bigCardMode = !bigCardMode;
        MainFunctionActivity.isActive = bigCardMode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.donelist_big_card_mode:
                toggleCardMode();
                break;
            case R.id.donelist_two_dimensional_code:
                new ScanResultParser(getActivity()).startScan();
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        if (resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK return passes the data to the list adapter; the request code is not
            // checked.
            this.swipeAdapter.onOperatorSelected(data);
        }
    }

    /**
     * True only when every bit of flag is also set in flags: flags 0b110 with flag 0b100 gives
     * true, and with flag 0b101 gives false.
     */
    private boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
