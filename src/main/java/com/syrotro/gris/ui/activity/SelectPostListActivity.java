/*
 * Lets the user pick one post for an activity and returns it to the caller as "cur_post" with
 * RESULT_OK. start() passes the activity id and the current post id. onCreate builds the views and
 * search box, then requests the post list for that activity. The Handler reply parses JSON into
 * NextPost objects, copies them into a second list for the adapter, and wires the adapter's filter
 * to the search box. The finish button closes with no result.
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
import com.syrotro.gris.R;
import com.syrotro.gris.module.NextPost;
import com.syrotro.gris.uiextend.adapter.NextPostAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPostListActivity extends BaseActivity implements View.OnClickListener {
    TextView titleView;
    Button finishButton;
    EditText searchEdit;
    ListView listView;

    private String activityId;
    private String postId;

    private NextPostAdapter adapter;
    private Filter filter;
    private List<NextPost> posts;
    /**
     * The list the adapter works on, kept apart from posts so posts still holds the full server
     * result.
     */
    private List<NextPost> filteredPosts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the operator-picker layout, so the same view ids (tv_title, list_view,
        // group_search) exist here.
        setContentView(R.layout.activity_select_operator_by_post);
        activityId = getIntent().getStringExtra("avtivity_id");
        // Not sent to the server; it is only handed to NextPostAdapter in setupList.
        postId = getIntent().getStringExtra("post_id");
        initViews();
        initSearch();
        loadPosts();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        finishButton = (Button) findViewById(R.id.button_finish);
        searchEdit = (EditText) findViewById(R.id.group_search);
        listView = (ListView) findViewById(R.id.list_view);

        titleView.setText("请选择岗位");
        finishButton.setOnClickListener(this);
    }

    private void setupList() {
        filteredPosts = new ArrayList<NextPost>();
        // Copies references into a new ArrayList; the NextPost objects themselves are shared
        // between posts and filteredPosts.
        for (NextPost post : posts) {
            filteredPosts.add(post);
        }
        adapter = new NextPostAdapter(this, filteredPosts, postId);
        adapter.setOnPostSelectListener(new NextPostAdapter.NextPostSelectListener() {
            @Override
            public void onPostSelected(NextPost post) {
                Intent intent = new Intent();
                intent.putExtra("cur_post", post);
                setResult(Activity.RESULT_OK, intent);
                SelectPostListActivity.this.finish();
            }
        });
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(false);
        // filter stays null until this runs, which is why the search watcher first checks posts.
        filter = adapter.getFilter();
    }

    private void initSearch() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before the reply arrives, or with an empty list, does nothing.
                if (!EmptyUtils.isEmptyList(posts)) {
                    String str = s.toString().trim();
                    if (EmptyUtils.isEmpty(str)) {
                        // Whitespace-only input becomes an empty constraint.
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

    private void loadPosts() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Only activityId is sent; the post list request carries no post id.
        params.put("activityId", activityId);
        getAppContext().getExtraCooperatePostList(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String postJson = String.valueOf(msg.obj);
                posts = JSONObject.parseArray(postJson, NextPost.class);
                // Runs on the UI thread, since the Handler was created on the thread that ran
                // onCreate.
                setupList();
            }
        }, params);
    }

    /**
     * The result arrives in the caller's onActivityResult under requestCode, with the NextPost
     * under "cur_post".
     */
    public static void start(Activity activity, int requestCode, String activityId, String postId) {
        Intent intent = new Intent(activity, SelectPostListActivity.class);
        intent.putExtra("avtivity_id", activityId);
        intent.putExtra("post_id", postId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.button_finish:
            // No setResult here, so the caller sees RESULT_CANCELED.
            SelectPostListActivity.this.finish();
            break;
        }
    }
}
