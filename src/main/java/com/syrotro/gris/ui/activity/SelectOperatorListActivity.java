/*
 * Lists the operators for the post id and dwdh passed as extras, lets the user mark one, and
 * returns it as the "operator" extra with RESULT_OK. initViews attaches an adapter over an empty
 * list before the request is sent. When getPostOperator replies with a non-null OperatorList,
 * showOperators swaps in a new adapter. Row taps, confirm, cancel and the toolbar back button
 * drive the rest.
 */
package com.syrotro.gris.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.adapter.DefaultOperatorAdapter;
import com.syrotro.gris.module.DefaultOperator;
import com.syrotro.gris.module.OperatorList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectOperatorListActivity extends BaseActivity implements
        View.OnClickListener {

    protected AppContext appContext;
    private Button cancelButton;
    private Button confirmButton;
    private Button backButton;
    private ListView operatorList;
    private DefaultOperatorAdapter operatorAdapter;
    /**
     * Stays empty; the fetched operators go into a new adapter instead of this list.
     */
    private List<DefaultOperator> operators = new ArrayList<DefaultOperator>();
    private DefaultOperator selectedOperator;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator);
        appContext = (AppContext) getApplication();
        initViews();
        loadOperators();
        bindListeners();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.toobar_back);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        operatorList = (ListView) findViewById(R.id.list_operator);
        operatorAdapter = new DefaultOperatorAdapter(this, operators);
        operatorList.setAdapter(operatorAdapter);
    }

    private void loadOperators() {
        String postId = getIntent().getStringExtra("postId");
        String dwdh = getIntent().getStringExtra("dwdh");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("dwdh", dwdh);
        params.put("postId", postId);
        Handler operatorHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {

                OperatorList operatorList = (OperatorList) msg.obj;
                if (operatorList != null)
                    showOperators(operatorList);

            }
        };
        appContext.getPostOperator(this, operatorHandler, params);
    }

    /**
     * Reassigns the operatorAdapter field, so row taps look up operators in the fetched list.
     */
    private void showOperators(OperatorList operators) {
        operatorAdapter = new DefaultOperatorAdapter(this, operators.getOperatorList());
        operatorList.setAdapter(operatorAdapter);
    }

    private void bindListeners() {
        operatorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapter,
                                    final View view, final int index, final long id) {
                // Each tap replaces the earlier choice, and the adapter is told which operator to
                // mark.
                selectedOperator = operatorAdapter.getOperator(index);
                operatorAdapter.selectOperator(selectedOperator);
            }
        });
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                finish();
                break;
            case R.id.confirm_button:
                // Confirming with nothing chosen shows a toast and keeps the screen open.
                if (selectedOperator != null) {
                    returnSelected();

                } else {
                    DialogUtils.showToast(this, "请先选择操作员！");
                }
                break;
            // Cancel and toolbar back both finish without a result, so
            // PushNewBillToOperatorActivity keeps the flow unchanged.
            case R.id.toobar_back:
                finish();
                break;
        }

    }

    /**
     * Packs the chosen operator under "operator", the key that
     * PushNewBillToOperatorActivity.onActivityResult reads.
     */
    private void returnSelected() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("operator", selectedOperator);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
