/*
 * Hosts a multi-page picker where the user chooses a unit, a next post and receiving users, in the
 * order given by the transfer request's operate-type list. It then returns the updated
 * BillTransferRequest with RESULT_OK under the key "billTransferRequest". onCreate reads the
 * request from the launching intent, and initViews builds one pager page per operate type.
 * initListeners wires the lists, side bars and search box, and initData picks the starting page
 * and loads its data. The currentStep field tracks the pager position and indexes the operate-type
 * list and the page list, and, through getPostUserFirstPosition, the next-post list. List taps
 * record choices on the shared transferRequest and then move the pager or finish the page.
 */
package com.syrotro.gris.uiextend.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.gris.R;
import com.syrotro.gris.module.BillTransferRequest;
import com.syrotro.gris.module.DefaultOperator;
import com.syrotro.gris.module.NextPost;
import com.syrotro.gris.module.PostInfo;
import com.syrotro.gris.module.PostInfo.PostUser;
import com.syrotro.gris.module.PostInfoList;
import com.syrotro.gris.module.SelectUnitPostAndPersonIntent;
import com.syrotro.gris.module.Unit;
import com.syrotro.gris.module.UnitList;
import com.syrotro.gris.uiextend.adapter.NextPostSortAdapter;
import com.syrotro.gris.uiextend.adapter.PostInfoAdapter;
import com.syrotro.gris.uiextend.adapter.PostUserSortAdapter;
import com.syrotro.gris.uiextend.adapter.SortedModuleAdapter;
import com.syrotro.gris.uiextend.adapter.UnitSortAdapter;
import com.syrotro.gris.uiextend.adapter.ViewListPagerAdapter;
import com.syrotro.gris.uiextend.view.SideBar;
import com.syrotro.gris.uiextend.view.pulltorefreshlistview.RefreshExpandableList;
import com.syrotro.gris.widget.ScrollLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for pager page changes, search text, button clicks and side-bar letter
 * touches. Each of these callbacks first looks up the operate type at currentStep to decide which
 * list it applies to.
 */
public class SelectUnitPostAndPersonActivity
        extends BaseActivity implements ViewPager.OnPageChangeListener,
        TextWatcher, View.OnClickListener, SortedModuleAdapter.OnLetterSelectedListener,
        SideBar.OnTouchingLetterChangedListener {

    /**
     * Unit page list. It is assigned only when the operate-type list contains 0, or when a
     * custom-post transfer adds the unit page, so it stays null otherwise.
     */
    private RefreshExpandableList unitListView;
    /**
     * Post page list. It is assigned in initViews for operate type 1, or later by showPostList.
     */
    private RefreshExpandableList postListView;

    /**
     * Last post-info list, either received from getPostIntoList or taken from the request's
     * back-post list. showPersonList searches it for the users of the current post.
     */
    private PostInfoList postInfoList = new PostInfoList();
    private UnitList unitList = new UnitList();
    /**
     * Users shown on the receiver page. It is replaced by showPersonList, the load handler or a
     * back-post tap, and the sign-mode next button reads it to build the joined user codes.
     */
    private List<PostUser> postUsers = new ArrayList<PostInfo.PostUser>();
    /**
     * Pager pages in step order. The list must stay parallel to the request's operate-type list
     * because both are indexed by currentStep, which is why every rebuild clears and refills them
     * together.
     */
    private List<View> pageViews = new ArrayList<View>();

    /**
     * Adapters are recreated each time their page is shown; the letter and tap handlers read
     * whichever adapter was built last.
     */
    private UnitSortAdapter unitAdapter;
    private NextPostSortAdapter nextPostAdapter;
    private PostUserSortAdapter personAdapter;

    /**
     * Adapter for the post page when the post type is "1"; it is created in showBackPostList.
     */
    private PostInfoAdapter postInfoAdapter;
    private ViewListPagerAdapter pagerAdapter;

    private TextView unitDialogText;
    private TextView postDialogText;

    private SideBar unitSideBar;
    private SideBar postSideBar;
    
    private EditText searchEditText;

    private TextView cancelButton;
    private TextView nextButton;

    /**
     * Shared result object: every selection is written into it, and the whole object is handed
     * back to the caller on each exit path.
     */
    private BillTransferRequest transferRequest;
    private SelectUnitPostAndPersonIntent requestIntent;

    private View unitView;
    private View postView;
    private View personView;
    private View receivePersonView;

    private ViewPager viewPager;
    private ScrollLinearLayout rootLayout;

    private TextView currentPostText;
    private TextView titleText;

    /**
     * Next post whose receivers the current page shows; it is set by updateTitle and
     * loadPostUsers.
     */
    private NextPost currentNextPost;
    /**
     * Back post chosen on a post-type "1" page; its id is the key under which the chosen user is
     * stored.
     */
    private PostInfo currentPostInfo;

    /**
     * Index of the visible page. It is written by onPageSelected, the cancel and next buttons, and
     * goToNextStep.
     */
    private int currentStep = 0;
    private Map<Integer, Boolean> checkedStepMap = new HashMap<Integer, Boolean>();
    /**
     * Set by a unit tap and cleared once onPageSelected reloads receivers, so choosing a unit
     * forces a fresh user fetch for the receiver page.
     */
    private boolean unitPicked = false;

    /**
     * Receiver list view per step. It is filled at the end of showPersonList and read by
     * onTextChanged; the values are RefreshExpandableList instances.
     */
    Map<Integer, Object> listsByStep = new HashMap<Integer, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.extend_select_unitpostperson_layout_acitvity);

        // Reads the extra written by start; every later method relies on transferRequest being set
        // here.
        requestIntent = (SelectUnitPostAndPersonIntent) getIntent().getSerializableExtra("SelectUnitPostAndPersonIntent");
        transferRequest = requestIntent.getBillTransferRequest();

        // The order matters. initListeners uses the list views and side bars found by initViews,
        // and initData needs the filled page list for the pager adapter.
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void initViews() {

        titleText = (TextView) findViewById(R.id.tv_post_name);
        nextButton = (TextView) findViewById(R.id.tv_next_step);
        currentPostText = (TextView) findViewById(R.id.tv_current_post);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        searchEditText = (EditText) findViewById(R.id.group_search);
        // Unit and post pages are inflated once, unattached, and reused whenever the page list is
        // rebuilt.
        unitView = LayoutInflater.from(context).inflate(R.layout.extend_select_unit_layout, null);
        postView = LayoutInflater.from(context).inflate(R.layout.extend_select_post_layout, null);
        personView = LayoutInflater.from(context).inflate(R.layout.extend_select_receive_person_layout, null);
        viewPager = (ViewPager) findViewById(R.id.select_unit_post_person_view_pager);
        rootLayout = (ScrollLinearLayout) findViewById(R.id.select_post_and_person_frame_root);
        // In sign mode the next button confirms the checked users instead of stepping. It
        // therefore gets a fixed label here, which updateNextButton leaves alone.
        if (transferRequest.isSignFlag()) {
            nextButton.setText("确定");
        }

        // Builds one page per operate type in list order; for example, [0, 1, 3] gives unit, post
        // and receiver pages at indexes 0, 1 and 2. Operate types other than 0, 1 and 3 add no
        // page.
        List<Integer> operateTypeList = transferRequest.getOperateTypeList();
        for (int i = 0; i < operateTypeList.size(); i++) {
            switch (operateTypeList.get(i)) {
                case 0:
                    // 选择单位
                    pageViews.add(unitView);
                    unitListView = (RefreshExpandableList) unitView.findViewById(R.id.select_unit_list);
                    unitSideBar = (SideBar) unitView.findViewById(R.id.select_unit_sidebar);
                    unitDialogText = (TextView) unitView.findViewById(R.id.select_unit_dialog);

                    break;
                case 1:
                    // 选择岗位
                    pageViews.add(postView);
                    postListView = (RefreshExpandableList) postView.findViewById(R.id.select_post_list);
                    postSideBar = (SideBar) postView.findViewById(R.id.select_post_sidebar);
                    postDialogText = (TextView) postView.findViewById(R.id.select_post_dialog);
                    break;
                case 3:
                    //如果是用户自选的转办，在选择接收岗位前需要选择单位
                    if (!operateTypeList.contains(0) && "CUSTOMPOST".equals(transferRequest.getAckindStr())) {
                        // Inserting at index 1 needs at least one page already in the list. For
                        // example, with [1, 3] the post page at index 0 is followed by this unit
                        // page and then the receiver page.
                        pageViews.add(1, unitView);
                        unitListView = (RefreshExpandableList) unitView.findViewById(R.id.select_unit_list);
                        unitSideBar = (SideBar) unitView.findViewById(R.id.select_unit_sidebar);
                        unitDialogText = (TextView) unitView.findViewById(R.id.select_unit_dialog);
                    }
                    // Each receiver step inflates its own layout rather than using the shared
                    // personView, so several receiver steps keep separate lists.
                    receivePersonView = LayoutInflater.from(context).inflate(
                            R.layout.extend_select_receive_person_layout,
                            null);
                    pageViews.add(receivePersonView);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void initListeners() {
        viewPager.setOnPageChangeListener(this);
        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        searchEditText.addTextChangedListener(this);
        List<Integer> operateTypeList = transferRequest.getOperateTypeList();
        // Post list wiring happens only when a post page exists, since postListView is null
        // otherwise.
        if (operateTypeList.contains(1)) {
            postListView.setTextFilterEnabled(true);
            bindPostListClick();
            postSideBar.setOnTouchingLetterChangedListener(this);
            postSideBar.setTextView(postDialogText);
        }
        // This is the same condition under which initViews added the unit page; it holds for type
        // 0, or for a custom-post transfer without type 0.
        if (operateTypeList.contains(0) || (!operateTypeList.contains(0) && "CUSTOMPOST".equals(transferRequest.getAckindStr()))) {
            unitListView.setTextFilterEnabled(true);
            bindUnitListClick();
            unitSideBar.setOnTouchingLetterChangedListener(this);
            unitSideBar.setTextView(unitDialogText);
        }

        // 添加滚动关闭的监听
        rootLayout.setOnSrollExitListener(new ScrollLinearLayout.OnScrollExitListener() {

            @Override
            public void onScrollExit(boolean isCompletelyExit) {
                // When the listener reports false, the request is returned with RESULT_OK and the
                // page slides out. When it reports true, swiping is switched off instead.
                if (!isCompletelyExit) {
                    Intent intent = new Intent();
                    intent.putExtra("billTransferRequest", transferRequest);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.slide_out_left);
                } else {
                    rootLayout.setSwipeMode(ScrollLinearLayout.SWIPE_NONE);
                }
            }

        });

    }

    @Override
    protected void initData() {
        // The adapter is built from pageViews as they stand after initViews. Any later rebuild of
        // pageViews also needs a new adapter, as done below and in bindPostListClick.
        pagerAdapter = new ViewListPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);

        // A nonzero step comes from the request itself, so the picker reopens at that page and
        // restores its title and button label.
        currentStep = transferRequest.getCurrentStep();
        if (currentStep != 0) {
            // The title uses the operate type at the restored step; for example, step 2 of [1, 0,
            // 3] is titled as the receiver page.
            updateTitle(transferRequest.getOperateTypeList().get(currentStep));
            updateNextButton(currentStep);
            // For a custom-post transfer whose chosen post has isSgxz false, the steps are reset
            // to just post and then receiver, matching the rebuild in bindPostListClick.
            if ("CUSTOMPOST".equals(transferRequest.getAckindStr()) && !transferRequest.getNextPost().isSgxz()) {
                List<Integer> operateTypeList = transferRequest.getOperateTypeList();
                operateTypeList.clear();
                pageViews.clear();
                operateTypeList.add(0, 1);
                pageViews.add(0, postView);
                operateTypeList.add(1, 3);
                pageViews.add(1, LayoutInflater.from(context).inflate(R.layout.extend_select_receive_person_layout, null));
                pagerAdapter = new ViewListPagerAdapter(pageViews);
                viewPager.setAdapter(pagerAdapter);
            }
            try
            {
                // When this changes the item, the pager fires onPageSelected, which loads the
                // page's data.
                viewPager.setCurrentItem(currentStep);
            }
            catch (Exception e)
        	{
			
			}
        } else {
            // First run: the first operate type decides what to load. Post type "1" always starts
            // from the back-post list carried in the request.
            int firstOperType = transferRequest.getOperateTypeList().get(0);
            updateTitle(firstOperType);
            updateNextButton(currentStep);
            updateScrollEnabled(currentStep);

            if (transferRequest.getPostType().equals("1")) {
                showBackPostList();
            } else {
                // Non-custom transfers load the data for the first page's type, while custom-post
                // transfers always start on the post list.
                if (!transferRequest.getAckindStr().equals("CUSTOMPOST")) {
                    if (firstOperType == 0) {
                        loadUnits();
                    } else if (firstOperType == 3) {
                        loadPostUsers();
                    } else {
                        showPostList();
                    }
                } else {
                    showPostList();
                }
            }
        }
    }

    /**
     * Sets the header text for a page type. For type 3 it also resolves which post the receivers
     * belong to, and custom-post transfers use getNextPost. If no post has been chosen yet, the
     * post label is left untouched.
     */
    private void updateTitle(int operateType) {
        String currentStepStr = "(" + (currentStep + 1) + "/" + transferRequest.getOperateTypeList().size() + ")";
        switch (operateType) {
            case 0:
                currentPostText.setVisibility(View.GONE);
                titleText.setText("审批单位");
                break;
            case 1:
                currentPostText.setVisibility(View.GONE);
                titleText.setText("审批岗位");
                break;
            case 3:
                if (transferRequest.getPostType().equals("0")) {
                    titleText.setText("接收人");
                    // With post type "0" the post is found by offsetting the step; for example,
                    // step 2 with first position 1 reads next post 1.
                    int childIndex = currentStep - transferRequest.getPostUserFirstPosition();
                    currentNextPost = transferRequest.getNextPosts().get(childIndex);
                    if (transferRequest.getAckindStr().equals("CUSTOMPOST")) {
                        currentNextPost = transferRequest.getNextPost();
                        if (currentNextPost == null) {
                            break;
                        }
                    }
                    currentPostText.setVisibility(View.VISIBLE);
                    currentPostText.setText("当前岗位：" + currentNextPost.getPostName());
                } else if (transferRequest.getPostType().equals("1")) {
                    // Post type "1" shows the back post chosen earlier. When none has been chosen,
                    // the title and label are left as they were.
                    currentPostInfo = transferRequest.getBackPostInfo();
                    if (currentPostInfo != null) {
                        titleText.setText("接收人");
                        currentPostText.setVisibility(View.VISIBLE);
                        currentPostText.setText("当前岗位：" + currentPostInfo.getPostInfoName());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the last page allows swipe-back; for example, with three operate types only page 2 gets
     * SWIPE_BACK.
     */
    private void updateScrollEnabled(int newPage) {
        if (newPage == transferRequest.getOperateTypeList().size() - 1) {
            rootLayout.setSwipeMode(ScrollLinearLayout.SWIPE_BACK);
        } else {
            rootLayout.setSwipeMode(ScrollLinearLayout.SWIPE_NONE);
        }
    }

    /**
     * Labels the button as finish on the last page and as next otherwise. In sign mode the label
     * set in initViews is kept.
     */
    private void updateNextButton(int newPage) {
        if (transferRequest.isSignFlag()) {

        } else {
            if (newPage == transferRequest.getOperateTypeList().size() - 1) {
                nextButton.setText("完成");
            } else {
                nextButton.setText("下一步");
            }
        }
    }

    /**
     * The first page, and any page in sign mode, offers cancel; other pages offer a step back,
     * matching how onClick handles the cancel button.
     */
    private void updateCancelButton(int newPage) {
        if (newPage == 0 || transferRequest.isSignFlag()) {
            cancelButton.setText("取消");
        } else {
            cancelButton.setText("上一步");
        }
    }

    /**
     * Advances one page unless already on the last one. currentStep is set before setCurrentItem,
     * so code run from onPageSelected sees the new step either way.
     */
    private void goToNextStep() {
        int totalPageNum = transferRequest.getOperateTypeList().size();
        if (currentStep + 1 < totalPageNum) {
            int nextPage = currentStep + 1;
            currentStep = nextPage;
            viewPager.setCurrentItem(nextPage);
        }
    }

    /**
     * Runs after a custom-post choice. On a post page, a post with isSgxz set goes on to the next
     * page. Otherwise the page finishes at once if a user is already stored for the chosen post's
     * id, and steps forward if not. A post must already be stored, since its id is read here.
     */
    private void advanceAfterSelect() {
        NextPost nextPost = transferRequest.getNextPost();
        int currentOperType = transferRequest.getOperateTypeList().get(currentStep);
        if (currentOperType == 1 && nextPost.isSgxz()) {
            goToNextStep();
        } else {
            PostUser postUser = transferRequest.getPostUserByActId(nextPost.getPostId());
            if (postUser != null) {
                finishWithResult();
            } else {
                goToNextStep();
            }
        }
    }

    /**
     * Jumps to the given step, or finishes when the step equals the current one.
     * findFirstUnfilledStep returns the current step when every next post already has a user. In
     * sign mode this does nothing.
     */
    private void goToStep(int step) {
        if (!transferRequest.isSignFlag()) {
            int totalPageNum = transferRequest.getOperateTypeList().size();
            if (currentStep == step) {
                finishWithResult();
            } else {
                // A step past the last page is ignored and the pager stays where it is.
                if (step < totalPageNum) {
                    viewPager.setCurrentItem(step);
                }
            }
        }
    }

    /**
     * Shows the request's next posts on the post page. The list view is looked up here when
     * initViews skipped it because type 1 was absent from the original list.
     */
    private void showPostList() {
        nextPostAdapter = new NextPostSortAdapter(transferRequest.getNextPosts(), context);
        if (postListView == null) {
            postListView = (RefreshExpandableList) postView.findViewById(R.id.select_post_list);
        }
        postListView.setAdapter(nextPostAdapter);
        // Each call replaces the adapter and pinned header, so returning to this page rebuilds it
        // from getNextPosts.
        View header = LayoutInflater.from(context).inflate(R.layout.include_unit_post_person_header, postListView, false);
        postListView.setPinnedHeaderView(header);
    }

    /**
     * Uses the unit list cached in prefs under "DWDH" when it is non-empty. Otherwise it asks
     * appContext for the list, and the handler receives the reply on the thread that created it.
     */
    private void loadUnits() {
        Handler unitHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // Message code 2 carries the UnitList; its units are cached for later calls
                    // before the list is shown. Other codes are ignored.
                    case 2:
                        unitList = (UnitList) msg.obj;
                        List<Unit> units = unitList.getAllUnit();
                        prefs.put("DWDH", units);
                        showUnitList();
                        break;
                }
                ;
            }

            ;
        };

        List<Unit> cachedUnits = prefs.getList("DWDH", Unit.class);
        // An empty cache counts as missing, so a stored empty list still triggers a fetch.
        if (cachedUnits == null || cachedUnits.size() == 0) {
            appContext.getUnitList(this, unitHandler);
        } else {
            unitList.setUnits(cachedUnits);
            showUnitList();
        }
    }

    /**
     * 显示排序后的单位列表
     */
    private void showUnitList() {
        unitAdapter = new UnitSortAdapter(unitList, context, this);
        unitListView.setAdapter(unitAdapter);
        View header = LayoutInflater.from(context).inflate(R.layout.include_unit_post_person_header, unitListView, false);
        unitListView.setPinnedHeaderView(header);
        //已经选择的单位高亮显示
        if (transferRequest.getUnit() != null) {
            unitAdapter.setSelectedUnit(transferRequest.getUnit());
        }
    }

    /**
     * Builds the request parameters from the transfer request, the launching intent and the
     * logged-in user, then fetches post infos. The handler turns them into receivers for post type
     * "0" and into the back-post list otherwise.
     */
    private void loadPostUsers() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("postType", transferRequest.getPostType());
        params.put("activityId", transferRequest.getAcitivityId());
        params.put("systemCode", transferRequest.getSystemCode());
        params.put("claimNo", requestIntent.getClaimNo());
        params.put("userNo", LoginHandle.getUser().getUserName());
        params.put("activityDefId", requestIntent.getActivityDefId());
        params.put("activityInstId", requestIntent.getActivityInstId());
        params.put("workItemId", requestIntent.getWorkItemId());
        // approveFlag is "1" when the intent's post type is "0", and "-1" for any other value.
        params.put("approveFlag", requestIntent.getPostType().equals("0") ? "1" : "-1");
        params.put("processInstId", requestIntent.getProcessInstId());
        String defaultDwdh = "";
        // dwdh comes from the chosen post's id only for a custom-post transfer whose post has
        // isSgxz false. For example, an id "A.B.C" splits into three parts and gives "B", while
        // "A" leaves an empty string.
        if ("CUSTOMPOST".equals(transferRequest.getAckindStr()) && transferRequest.getNextPost() != null && !transferRequest.getNextPost().isSgxz()) {
        	// 岗位编号带点时取点后的部分作为dwdh参数，没有点则不传值
            String[] splitValues = transferRequest.getNextPost().getPostId().split("\\.");
            if (splitValues.length > 1) {
                String dwdh = splitValues[1];
                defaultDwdh = dwdh;
            }
        } else {
            // In every other case the request's own dwdh is used, and an empty string is sent when
            // that value is null or empty.
            if (!TextUtils.isEmpty(transferRequest.getDwdh())) {
                defaultDwdh = transferRequest.getDwdh();
            }
        }
        params.put("dwdh", defaultDwdh);
        Log.i("gris", "postType: " + transferRequest.getPostType()
                + " activityId: " + transferRequest.getAcitivityId()
                + " dwdh" + transferRequest.getDwdh());

        Handler postUserHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        // For post type "0" the users of every post are merged into one list,
                        // skipping posts whose user list is null; for example, posts with 2 and 3
                        // users give 5 rows.
                        postInfoList = (PostInfoList) msg.obj;
                        if (transferRequest.getPostType().equals("0")) {
                            postUsers = new ArrayList<PostUser>();
                            for (int i = 0; i < postInfoList.getPostInfos().size(); i++) {
                                if (postInfoList.getPostInfos().get(i).getPostUserList() != null) {
                                    postUsers.addAll(postInfoList.getPostInfos().get(i).getPostUserList());
                                }
                            }
                            showPersonList();
                        } else {
                            showBackPostList();
                        }
                        break;
                }
                ;
            }
            
            ;
        };
        // Before fetching, records which post the receiver page is for. Custom-post transfers use
        // the chosen post; every other kind indexes getNextPosts by currentStep minus
        // getPostUserFirstPosition.
        if (transferRequest.getPostType().equals("0")) {
            if (transferRequest.getAckindStr().equals("PARALLELACTKIND")) {
                currentNextPost = transferRequest.getNextPosts().get(currentStep - transferRequest.getPostUserFirstPosition());
            } else if (transferRequest.getAckindStr().equals("CUSTOMPOST")) {
                currentNextPost = transferRequest.getNextPost();
            } else if (!transferRequest.getAckindStr().equals("CUSTOMPOST")) {
                currentNextPost = transferRequest.getNextPosts().get(currentStep - transferRequest.getPostUserFirstPosition());
            }

            List<PostUser> cachedPostUserList = new ArrayList<PostInfo.PostUser>();
            if (cachedPostUserList == null || cachedPostUserList.size() == 0) {
                this.getAppContext().getPostIntoList(this, postUserHandler, params);
            } else {
                postUsers = cachedPostUserList;
                showPersonList();
            }
        } else {
            // Other post types fetch unconditionally, and the handler then shows the back-post
            // list.
            this.getAppContext().getPostIntoList(this, postUserHandler, params);
        }

    }

    @Override
    public void onClick(View v) {
        // Cancel steps back one page. On the first page it returns the request with RESULT_OK
        // instead, and in sign mode it closes without setting a result.
        switch (v.getId()) {
            case R.id.tv_cancel:
                if (transferRequest.isSignFlag()) {
                    finish();
                    return;
                }
                if (currentStep == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("billTransferRequest", transferRequest);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                }
                currentStep = currentStep - 1;
                viewPager.setCurrentItem(currentStep);
                break;
            case R.id.tv_next_step:
                // In sign mode the next button joins every checked user's yhdm and xsmc with
                // commas. For example, checked users u1 and u2 give "u1,u2". It stores the joined
                // values as the current next post's default operator, then finishes.
                if (transferRequest.isSignFlag()) {
                    String yhdms = "";
                    String xsmcs = "";
                    for (PostUser postUser : postUsers) {
                        if (postUser.isChecked()) {
                            if (!TextUtils.isEmpty(yhdms)) {
                                yhdms += ",";
                            }
                            if (!TextUtils.isEmpty(xsmcs)) {
                                xsmcs += ",";
                            }
                            yhdms += postUser.getYhdm();
                            xsmcs += postUser.getXsmc();
                        }
                    }
                    NextPost currentNextPost = transferRequest.getNextPosts().get(currentStep - transferRequest.getPostUserFirstPosition());
                    // A default operator is created when missing, so the joined values always have
                    // somewhere to go. showPersonList later reads this yhdm back to pre-check
                    // users.
                    if (currentNextPost.getDefaultOperator() == null) {
                        currentNextPost.setDefaultOperator(new DefaultOperator());
                    }
                    currentNextPost.getDefaultOperator().setYhdm(yhdms);
                    currentNextPost.getDefaultOperator().setXsmc(xsmcs);
                    finishWithResult();
                    return;
                }
                //在最后一页时
                if (currentStep == transferRequest.getOperateTypeList().size() - 1) {
                    // Returning here skips the post check below, so the last page finishes even
                    // when no post is stored.
                    Intent intent = new Intent();
                    intent.putExtra("billTransferRequest", transferRequest);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                }
                // Moving past an earlier page requires a post already stored in the request.
                // Otherwise a toast asks for one and the step stays where it is.
                if (transferRequest.getNextPost() == null) {
                    DialogUtils.showToast(this, "请选择岗位");
                    return;
                }
                // The pager move then fires onPageSelected, which loads the new page.
                currentStep = currentStep + 1;
                viewPager.setCurrentItem(currentStep);
                break;
            default:
                break;
        }
    }

    /**
     * Back always returns the request with RESULT_OK, so the choices made so far reach the caller.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("billTransferRequest", transferRequest);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Filters the list of the page in view. Receiver lists are looked up in listsByStep; until
        // showPersonList has run for this step there is no list to filter.
        Integer operateType = transferRequest.getOperateTypeList()
                .get(currentStep);
        switch (operateType) {
            case 3:
                RefreshExpandableList listView = (RefreshExpandableList) listsByStep.get(currentStep);
                if (listView == null) {
                    break;
                }
                // An empty box clears the filter so the full list comes back; any other text
                // becomes the list's filter text.
                if (TextUtils.isEmpty(s.toString())) {
                    listView.clearTextFilter();
                } else {
                    listView.setFilterText(s.toString());
                    listView.dispatchDisplayHint(View.INVISIBLE);
                }
                break;
            case 1:
                if (TextUtils.isEmpty(s)) {
                    postListView.clearTextFilter();
                } else {
                    postListView.setFilterText(s.toString());
                    postListView.dispatchDisplayHint(View.INVISIBLE);
                }
                break;
            case 0:
                if (TextUtils.isEmpty(s.toString())) {
                    unitListView.clearTextFilter();
                } else {
                    unitListView.setFilterText(s.toString());
                    unitListView.dispatchDisplayHint(View.INVISIBLE);
                }
                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                  int positionOffsetPixels) {

    }

    /**
     * Keeps currentStep in line with the pager, refreshes the labels, then loads data for the new
     * page's type. Each selection rebuilds that page's list.
     */
    @Override
    public void onPageSelected(int newPage) {
        currentStep = newPage;

        updateScrollEnabled(currentStep);
        updateNextButton(newPage);
        updateCancelButton(newPage);

        //加载相应的数据
        int operateType = transferRequest.getOperateTypeList().get(newPage);
        updateTitle(operateType);
        if (transferRequest.getPostType().equals("0")) {
            if (operateType == 1) {
                showPostList();
            }
            if (operateType == 0) {
                loadUnits();
            }
            // For post type "0" the receiver page fetches users when none are loaded, when a unit
            // was just picked, or when the transfer is custom-post. unitPicked is then cleared, so
            // a later visit does not refetch for that reason.
            if ((postUsers.size() == 0 || unitPicked || transferRequest.getAckindStr().equals("CUSTOMPOST"))
                    && operateType == 3) {
                loadPostUsers();
                unitPicked = false;

            } else {
                if (operateType == 3) {
                    loadPostUsers();
                    showPersonList();
                }
            }
        } else if (transferRequest.getPostType().equals("1")) {
            // Post type "1": the post page shows the back-post list from the request and fetches
            // only when that list is empty. The receiver page shows the stored back post's users.
            if (operateType == 1) {
                showBackPostList();
                if (postInfoList != null && postInfoList.getPostInfos().size() == 0) {
                    loadPostUsers();
                }
            }
            if (operateType == 3) {
                showPersonList();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Adapter items are read at the tapped position minus one, while side-bar jumps add one, so
     * list row 1 is item 0; for example, position 3 selects item 2.
     */
    private void bindPostListClick() {
        postListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                if (transferRequest.getPostType().equals("0")) {
                    nextPostAdapter.setSelectedPosition(arg2 - 1);
                    NextPost nextPost = (NextPost) nextPostAdapter.getItems().get(arg2 - 1);
                    // The chosen post is stored before the custom-post rebuild, because
                    // advanceAfterSelect reads it back from the request.
                    transferRequest.putNextPost(nextPost);
                    if (transferRequest.getAckindStr().equals("CUSTOMPOST")) {
                        // For custom-post transfers the step list is rebuilt from the chosen post.
                        // With isSgxz set it becomes post, unit, receiver ([1, 0, 3]); without it,
                        // post, receiver ([1, 3]).
                        if (nextPost.isSgxz()) {
                            //最多有三个操作，先取出后重建
                            List<Integer> operateTypeList = transferRequest.getOperateTypeList();
                            operateTypeList.clear();
                            pageViews.clear();
                            operateTypeList.add(0, 1);
                            operateTypeList.add(1, 0);
                            pageViews.add(0, postView);
                            pageViews.add(1, unitView);
                            operateTypeList.add(2, 3);
                            pageViews.add(2, LayoutInflater.from(context).inflate(R.layout.extend_select_receive_person_layout, null));
                            pagerAdapter = new ViewListPagerAdapter(pageViews);
                            viewPager.setAdapter(pagerAdapter);
                        } else {
                            //最多有三个操作，先取出后重建
                            List<Integer> operateTypeList = transferRequest.getOperateTypeList();
                            operateTypeList.clear();
                            pageViews.clear();
                            operateTypeList.add(0, 1);
                            pageViews.add(0, postView);
                            operateTypeList.add(1, 3);
                            pageViews.add(1, LayoutInflater.from(context).inflate(R.layout.extend_select_receive_person_layout, null));
                            pagerAdapter = new ViewListPagerAdapter(pageViews);
                            viewPager.setAdapter(pagerAdapter);
                        }

                        advanceAfterSelect();
                        return;
                    }
                } else if (transferRequest.getPostType().equals("1")) {
                    // Post type "1": choosing a back post replaces the stored person-post entries
                    // with the post's first user and finishes. The first user is read without a
                    // size check, so the post's user list must be non-empty.
                    postInfoAdapter.setSelectedIndex(arg2 - 1);
                    currentPostInfo = (PostInfo) postInfoAdapter.getItems().get(arg2 - 1);
                    transferRequest.putBackPostInfo(currentPostInfo);
                    postUsers = currentPostInfo.getPostUserList();
                    PostUser postUser = postUsers.get(0);
                    if (postUser != null) {
                        transferRequest.clearPersonPost();
                        transferRequest.putPostUser(currentPostInfo.getPostId(), postUsers.get(0));
                        finishWithResult();
                        return;
                    }
                }
                // Reached for a non-custom post type "0" tap, and for a back post whose first user
                // is null.
                goToNextStep();
            }
        });
    }

    /**
     * 选择单位后记录所选单位，并按转办类型跳转
     */
    private void bindUnitListClick() {
        unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Records the unit and sets unitPicked so the receiver page refetches. For OTHER
                // and PARALLELACTKIND it then jumps to the first step still lacking a user, and
                // for CUSTOMPOST it follows advanceAfterSelect. Any other kind stays on the page.
                unitAdapter.setSelectedPosition(position - 1);
                Unit selectedUnit = (Unit) unitAdapter.getItems().get(position - 1);
                transferRequest.putUnit(selectedUnit);
                unitPicked = true;
                if (transferRequest.getPostType().equals("0")) {
                    if ("OTHER".equals(transferRequest.getAckindStr())
                            || "PARALLELACTKIND".equals(transferRequest.getAckindStr())) {
                        goToStep(findFirstUnfilledStep());
                    } else if ("CUSTOMPOST".equals(transferRequest.getAckindStr())) {
                        advanceAfterSelect();
                        return;
                    }
                }
            }
        });
    }

    /**
     * Fills a receiver list, picks which users to show by transfer kind, and pre-checks users in
     * sign mode. It also wires taps and the side bar, restores the stored choice, and records the
     * list in listsByStep for the search box.
     */
    private void showPersonList() {
        RefreshExpandableList userListView;
        SideBar unitSideBar = null;

        int pageSize = pageViews.size();
        if ("CUSTOMPOST".equals(transferRequest.getAckindStr())) {
        	// 用户自选时，接收人列表固定在最后一页
            userListView = (RefreshExpandableList) pageViews.get(pageSize - 1).findViewById(R.id.select_receive_person_list);
            userListView.setTextFilterEnabled(true);
            unitSideBar = (SideBar) pageViews.get(pageSize - 1).findViewById(R.id.select_receive_person_sidebar);
            unitSideBar.setTextView((TextView) pageViews.get(pageSize - 1).findViewById(R.id.select_receive_person_dialog));
        } else {
        	// 默认的时候
            // 设置接收人的候选列表
            userListView = (RefreshExpandableList) pageViews.get(currentStep).findViewById(R.id.select_receive_person_list);
            userListView.setTextFilterEnabled(true);
            unitSideBar = (SideBar) pageViews.get(currentStep).findViewById(R.id.select_receive_person_sidebar);
            unitSideBar.setTextView((TextView) pageViews.get(currentStep).findViewById(R.id.select_receive_person_dialog));
        }

        // For parallel transfers with users loaded, and in sign mode, narrows postUsers to the
        // users of the post whose id matches the current next post. When nothing matches, the
        // current list stays.
        if (("PARALLELACTKIND".equals(transferRequest.getAckindStr()) && postUsers.size() != 0) || transferRequest.isSignFlag()) {
        	// 并行或会签时
            if (postInfoList.getPostInfos() != null && postInfoList.getPostInfos().size() != 0) {
                for (PostInfo postInfo : postInfoList.getPostInfos()) {
                    if (postInfo.getPostId().equals(transferRequest.getNextPosts().get(currentStep - transferRequest.getPostUserFirstPosition()).getPostId())) {
                        postUsers = postInfo.getPostUserList();
                        break;
                    }
                }
            }
        }

        // Custom-post transfers match by post name rather than by id, and keep the current list
        // when no name matches.
        if ("CUSTOMPOST".equals(transferRequest.getAckindStr())) {
        	// 用户自选时
            for (PostInfo postInfo : postInfoList.getPostInfos()) {
                if (transferRequest.getNextPost() != null) {
                    if (postInfo.getPostInfoName().equals(transferRequest.getNextPost().getPostName())) {
                        postUsers = postInfo.getPostUserList();
                        break;
                    }
                }
            }
        }

        // Post type "1" always ends with the stored back post's users, overriding the choices made
        // above.
        if (transferRequest.getPostType().equals("1")) {
        	// 驳回时
            postUsers = transferRequest.getBackPostInfo().getPostUserList();
        }

        // Pre-checks users whose yhdm is an entry of the default operator's joined string; "u1,u2"
        // checks u1 and u2 and unchecks the rest; a post without a default operator checks none.
        if (transferRequest.isSignFlag()) {
            NextPost currentNextPost = transferRequest.getNextPosts().get(currentStep - transferRequest.getPostUserFirstPosition());
            // Wrapping both sides in commas matches whole codes only; for example, a default of
            // "u10,u2" checks u2 but not u1.
            String defaultYhdm = currentNextPost.getDefaultOperator() == null ? "" : currentNextPost.getDefaultOperator().getYhdm();
            for (PostUser postUser : postUsers) {
                if (("," + defaultYhdm + ",").contains("," + postUser.getYhdm() + ",")) {
                    postUser.setChecked(true);
                } else {
                    postUser.setChecked(false);
                }
            }
        }

        personAdapter = new PostUserSortAdapter(postUsers, context, transferRequest.isSignFlag());
        userListView.setAdapter(personAdapter);

        View header = LayoutInflater.from(context).inflate(R.layout.include_unit_post_person_header, userListView, false);
        userListView.setPinnedHeaderView(header);
        // A final copy so the side-bar listener below can scroll this page's list.
        final RefreshExpandableList listView1 = userListView;
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            	// 选择接收人
                if (transferRequest.getPostType().equals("0")) {
                    // In sign mode a tap toggles the user's check; otherwise it marks the single
                    // selection.
                    if (transferRequest.isSignFlag()) {
                        PostUser postUser = (PostUser) personAdapter.getItems().get(arg2 - 1);
                        postUser.setChecked(!postUser.isChecked());
                        personAdapter.notifyDataSetChanged();
                    } else {
                        personAdapter.setSelectedPosition(arg2 - 1);
                    }

                    // The tapped user is stored under the current next post's id, or under the
                    // chosen post's id for custom-post transfers.
                    NextPost nextPost = transferRequest.getNextPosts().get(currentStep - transferRequest.getPostUserFirstPosition());
                    if (transferRequest.getAckindStr().equals("CUSTOMPOST")) {
                        nextPost = transferRequest.getNextPost();
                    }
                    transferRequest.putPostUser(nextPost.getPostId(), (PostUser) personAdapter.getItems().get(arg2 - 1));

                    // Outside sign mode, the parallel, OTHER and conditional kinds jump to the
                    // first next post still without a user. They finish when none remain, because
                    // goToStep finishes on the current step. Custom-post transfers finish at once.
                    if ("PARALLELACTKIND".equals(transferRequest.getAckindStr())) {
                        goToStep(findFirstUnfilledStep());
                        return;
                    } else if ("OTHER".equals(transferRequest.getAckindStr())) {
                        goToStep(findFirstUnfilledStep());
                        return;
                    } else if ("CONDITIONACTIONKIND".equals(transferRequest.getAckindStr())) {
                        goToStep(findFirstUnfilledStep());
                        return;
                    } else if ("CUSTOMPOST".equals(transferRequest.getAckindStr())) {
                        finishWithResult();
                        return;
                    }
                } else if (transferRequest.getPostType().equals("1")) {
                    // Post type "1" keeps a single user: earlier person-post entries are cleared
                    // before the tapped user is stored and the page finishes.
                    personAdapter.setSelectedPosition(arg2 - 1);
                    transferRequest.clearPersonPost();
                    transferRequest.putPostUser(currentPostInfo.getPostId(), (PostUser) personAdapter.getItems().get(arg2 - 1));
                    finishWithResult();
                    return;
                }
                // Reached only when the kind matches none of the names above, or when the post
                // type is neither "0" nor "1".
                goToNextStep();
            }
        });

        unitSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first user under the touched letter, with the plus one matching the
                // offset used for taps. A result of -1 means no user has that letter, and nothing
                // moves.
                int position = personAdapter.getPositionForLetter(s.charAt(0));
                if (position != -1) {
                    listView1.setSelection(position + 1);
                }
            }
        });

        // Highlights the user already stored for this page's post, so a revisit shows the earlier
        // choice. It uses the back post for type "1" and the chosen post for custom-post
        // transfers; otherwise it uses the next post at currentStep minus
        // getPostUserFirstPosition.
        if (transferRequest.getPostType().equals("1")) {
            PostInfo postInfo = transferRequest.getBackPostInfo();
            PostUser postUser = transferRequest.getPostUserByActId(postInfo.getPostId());
            personAdapter.setSelectedUser(postUser);
        } else {
            if ("CUSTOMPOST".equals(transferRequest.getAckindStr())) {
                NextPost nextPost = transferRequest.getNextPost();
                PostUser postUser = transferRequest.getPostUserByActId(nextPost.getPostId());
                personAdapter.setSelectedUser(postUser);
            } else {
                int firstPostUserStep = transferRequest.getPostUserFirstPosition();
                List<NextPost> nextPosts = transferRequest.getNextPosts();
                NextPost nextPost = nextPosts.get(currentStep - firstPostUserStep);
                PostUser postUser = transferRequest.getPostUserByActId(nextPost.getPostId());
                personAdapter.setSelectedUser(postUser);
            }

        }
        listsByStep.put(currentStep, userListView);
    }

    /**
     * Post type "1": the post page lists the back posts carried in the request, and postInfoList
     * is replaced with them, so the empty check in onPageSelected sees this list.
     */
    private void showBackPostList() {
        postInfoList = transferRequest.getBackPostInfoList();
        postInfoAdapter = new PostInfoAdapter(postInfoList, context);
        postListView.setAdapter(postInfoAdapter);
        View header = LayoutInflater.from(context).inflate(R.layout.include_unit_post_person_header, postListView, false);
        postListView.setPinnedHeaderView(header);
    }

    /**
     * Returns the page of the first next post without a stored user, counted from
     * getPostUserFirstPosition. For example, with first position 1 and next posts 0 and 1 where
     * only post 0 is filled, it gives step 2. When all posts are filled it returns currentStep,
     * which goToStep treats as done.
     */
    private int findFirstUnfilledStep() {
        int lastStep = currentStep;
        for (int i = 0; i < transferRequest.getNextPosts().size(); i++) {
            NextPost postUser = transferRequest.getNextPosts().get(i);
            PostUser postUser1 = transferRequest.getPostUserByActId(postUser.getPostId());
            if (postUser1 == null) {
                lastStep = transferRequest.getPostUserFirstPosition() + i;
                break;
            }
        }

        return lastStep;
    }

    /**
     * Common exit: returns the request, with every selection made so far, under
     * "billTransferRequest".
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("billTransferRequest", transferRequest);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Side-bar jump for the post or unit page: the current page's adapter gives the first position
     * for the letter, and the list scrolls one row further to match the tap offset. Receiver pages
     * use their own listener, set in showPersonList.
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        Integer operateType = transferRequest.getOperateTypeList()
                .get(currentStep);
        switch (operateType) {
            case 1:
                if (transferRequest.getPostType().equals("0")) {
                    int position = nextPostAdapter.getPositionForLetter(s.charAt(0));
                    if (position != -1) {
                        postListView.setSelection(position + 1);
                    }
                } else {
                    int position = postInfoAdapter.getPositionForLetter(s.charAt(0));
                    if (position != -1) {
                        postListView.setSelection(position + 1);
                    }
                }

                break;
            // Unit jumps apply only for post type "0".
            case 0:
                if (transferRequest.getPostType().equals("0")) {
                    int position = unitAdapter.getPositionForLetter(s.charAt(0));
                    if (position != -1) {
                        unitListView.setSelection(position + 1);
                    }
                }
                break;
            case 3:
                break;
        }

    }

    /**
     * Only logs the position on unit pages; other page types ignore it.
     */
    @Override
    public void onLetterSelected(int position) {
        Integer operateType = transferRequest.getOperateTypeList()
                .get(currentStep);
        switch (operateType) {
            case 1:
                break;
            case 0:
                Log.i("gris", "current position: " + position);
                break;
            case 3:
                break;
        }
    }

    /**
     * 以 startActivityForResult 打开本页面，结果以 "billTransferRequest" 为键返回
     *
     * @param context
     * @param requestCode
     * @param intent
     */

    public static void start(Activity context, int requestCode,
                             SelectUnitPostAndPersonIntent intent) {
        // The request object travels as an extra under the key that onCreate reads, and the result
        // comes back through the caller's onActivityResult with this request code.
        Intent targetIntent = new Intent(context, SelectUnitPostAndPersonActivity.class);
        targetIntent.putExtra("SelectUnitPostAndPersonIntent", intent);
        context.startActivityForResult(targetIntent, requestCode);
    }

}
