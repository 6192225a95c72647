/*
 * Lets the user pick one receiver (operator) for a given activity and post, and returns that pick
 * to the screen that opened it. start() packs the activity id, post id and user name into the
 * intent, and onCreate reads them back, builds the views and the search box, then asks the server
 * for the operator list. The reply comes back through a Handler. It is parsed from JSON into
 * DefaultOperator objects and handed to an adapter, and the search box drives that adapter's
 * filter. Picking a row returns it as "cur_operator" with RESULT_OK; the finish button closes with
 * no result.
 */
package com.syrotro.gris.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.android.tools.helpers.EmptyUtils;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.gris.R;
import com.syrotro.gris.module.DefaultOperator;
import com.syrotro.gris.uiextend.adapter.DefaultOperatorAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectOperatorsByPostActivity extends BaseActivity implements View.OnClickListener {
    TextView titleView;
    Button finishButton;
    EditText searchEdit;
    ListView listView;

    private String activityId;
    private String postId;
    private String userName;

    private DefaultOperatorAdapter adapter;
    private Filter filter;
    /**
     * Null until the server reply arrives; filter is set at the same point in setupList, so the
     * two become usable together.
     */
    private List<DefaultOperator> operators;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator_by_post);

        final Intent intent = getIntent();
        // The key is spelled as start() writes it ("avtivity_id"); if the two differ, activityId
        // is null and is sent as such.
        activityId = intent.getStringExtra("avtivity_id");
        postId = intent.getStringExtra("post_id");
        userName = intent.getStringExtra("yhmc");

        initViews();
        initSearch();
        // Must run after initViews, because the reply path ends in setupList, which uses listView.
        loadOperators();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        finishButton = (Button) findViewById(R.id.button_finish);
        searchEdit = (EditText) findViewById(R.id.group_search);
        listView = (ListView) findViewById(R.id.list_view);

        titleView.setText("请选择接收人");
        finishButton.setOnClickListener(this);
    }

    private void initSearch() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before the list loads is ignored, which also keeps the still-null
                // filter from being called; an empty reply disables search the same way.
                if (!EmptyUtils.isEmptyList(operators)) {
                    String str = s.toString().trim();
                    if (EmptyUtils.isEmpty(str)) {
                        // Whitespace-only input is sent as an empty constraint rather than as the
                        // raw spaces.
                        filter.filter("");
                    } else {
                        filter.filter(str);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void loadOperators() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("activityId", activityId);
        params.put("postId", postId);
        // Read from the logged-in user, so a user must be present when this screen opens.
        params.put("compId", LoginHandle.getUser().getCompanyId());
        // The Handler is created here on the thread running onCreate, so handleMessage and
        // setupList run on the UI thread and may touch views.
        getAppContext().getExtraCooperateOperatorList(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // String.valueOf accepts any payload type and turns it into text before fastjson
                // parses it as an array.
                String operatorJson = String.valueOf(msg.obj);
                operators = JSONObject.parseArray(operatorJson, DefaultOperator.class);
                // Each reply builds a new adapter and filter, replacing any earlier ones.
                setupList();
            }
        }, params);
    }

    private void setupList() {
        adapter = new DefaultOperatorAdapter(this, operators, userName);
        adapter.setOnOperatorSelectListener(new DefaultOperatorAdapter.OperatorSelectListener() {
            @Override
            public void onOperatorSelected(DefaultOperator operator) {
                Intent intent = new Intent();
                // The chosen DefaultOperator travels as an intent extra, so it must be
                // Serializable or Parcelable for this putExtra call.
                intent.putExtra("cur_operator", operator);
                setResult(Activity.RESULT_OK, intent);
                SelectOperatorsByPostActivity.this.finish();
            }
        });
        listView.setAdapter(adapter);
        // ListView's built-in type-to-filter is off, so filtering happens only through the adapter
        // filter driven by searchEdit.
        listView.setTextFilterEnabled(false);
        filter = adapter.getFilter();
    }

    /**
     * Callers must handle requestCode in their onActivityResult to receive "cur_operator".
     */
    public static void start(Activity activity, int requestCode, String activityId, String postId, String userName) {
        Intent intent = new Intent(activity, SelectOperatorsByPostActivity.class);
        intent.putExtra("post_id", postId);
        intent.putExtra("avtivity_id", activityId);
        intent.putExtra("yhmc", userName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.button_finish:
            // Closing without setResult gives the caller RESULT_CANCELED and no data.
            SelectOperatorsByPostActivity.this.finish();
            break;
        }
    }
}
