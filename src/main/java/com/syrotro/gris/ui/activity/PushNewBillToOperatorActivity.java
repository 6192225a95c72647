/*
 * Lets the user give each next-step flow in a PushBillResult, passed as an extra, an operator,
 * then returns the updated result with RESULT_OK. Tapping a flow remembers it and opens
 * SelectOperatorListActivity with that flow's post id and dwdh. The chosen operator comes back in
 * onActivityResult and is written onto the flow. Confirm returns only once every flow has a
 * non-empty yhdm.
 */
package com.syrotro.gris.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.gris.R;
import com.syrotro.gris.adapter.NextFlowAdapter;
import com.syrotro.gris.module.DefaultOperator;
import com.syrotro.gris.module.NextFlowInfo;
import com.syrotro.gris.module.PushBillResult;

import java.util.ArrayList;
import java.util.List;

public class PushNewBillToOperatorActivity extends BaseActivity implements
        View.OnClickListener {

    private Button cancelButton;
    private Button confirmButton;
    private ListView operatorList;
    private NextFlowAdapter flowAdapter;
    /**
     * Set on each row tap and read when the selector returns, so it always refers to the last
     * tapped flow.
     */
    private NextFlowInfo selectedFlow;
    private List<NextFlowInfo> flowList = new ArrayList<NextFlowInfo>();
    private PushBillResult pushResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_flow_list);
        initViews();
        loadData();
        bindListeners();
    }

    private void initViews() {
        cancelButton = (Button) findViewById(R.id.cancel_push_bill);
        confirmButton = (Button) findViewById(R.id.confirm_push_bill);
        operatorList = (ListView) findViewById(R.id.list_flow_info);
    }

    private void loadData() {
        pushResult = (PushBillResult) getIntent().getSerializableExtra("pushBillResult");
        // The adapter shows the result's own operator list, so edits to those flow objects appear
        // after notifyDataSetChanged.
        flowAdapter = new NextFlowAdapter(this, pushResult.getOperatorList());
        operatorList.setAdapter(flowAdapter);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        operatorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapter,
                                    final View view, final int index, final long id) {
                selectedFlow = flowAdapter.getFlow(index);
                openOperatorSelector();
            }
        });
    }

    private void openOperatorSelector() {
        Intent intent = new Intent(this, SelectOperatorListActivity.class);
        intent.putExtra("postId", selectedFlow.getNextActPostId());
        intent.putExtra("dwdh", selectedFlow.getNextActDwdh());
        this.startActivityForResult(intent, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_push_bill:
                finish();
                break;
            case R.id.confirm_push_bill:
                if (checkOperators()) {
                    returnResult();
                }
                break;
        }
    }

    /**
     * Stops at the first flow whose yhdm is null or empty and shows a toast; an empty list passes.
     */
    private boolean checkOperators() {
        for (NextFlowInfo flow : pushResult.getOperatorList()) {
            if (TextUtils.isEmpty(flow.getNextActYhdm())) {
                DialogUtils.showToast(this, "请先选择下一环节操作员！");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the same pushResult object, now carrying the chosen yhdm values, under the key that
     * ProcessCompleteActivity reads.
     */
    private void returnResult() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("pushBillResult", pushResult);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        // A cancelled selector leaves every flow unchanged.
        if (resultCode == RESULT_OK) {
            DefaultOperator operator = (DefaultOperator) data.getSerializableExtra("operator");
            selectedFlow.setNextActYhdm(operator.getYhdm());
            selectedFlow.setNextActYhmc(operator.getXsmc());
            // Also writes the choice to the first list entry with the same faid; later entries
            // sharing that faid keep their earlier operator.
            for (NextFlowInfo flow : pushResult.getOperatorList()) {
                if (selectedFlow.getFaid().equals(flow.getFaid())) {
                    flow.setNextActYhmc(operator.getXsmc());
                    flow.setNextActYhdm(operator.getYhdm());
                    break;
                }
            }
            flowAdapter.notifyDataSetChanged();
        }
    }
}
