/*
 * Lets the logged-in user switch company. It loads the company list for the user's name and code,
 * passes the current company id to the adapter, and filters the rows as the user types. A tap
 * stores the picked company's dh and mc on the LoginUser, saves it through LoginHandle, and
 * returns RESULT_OK. The finish button closes without setting a result, so the caller gets the
 * default cancelled result.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.android.tools.helpers.EmptyUtils;
import com.syrotro.android.tools.module.LoginUser;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.gris.R;
import com.syrotro.gris.module.Company;
import com.syrotro.gris.uiextend.adapter.CompanyAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * activity_select_login_company
 */
public class SelectLoginCompanyActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button finishButton;
	private TextView companyText;
	private ListView companyList;
	private EditText searchInput;
	private LoginUser currentUser;
	/**
	 * Replaced by the parsed reply; until isEmptyList reports it non-empty, typing does not
	 * filter.
	 */
	private List<Company> companies = new ArrayList<Company>();
	private CompanyAdapter companyAdapter;
	/**
	 * Stays null until bindAdapter runs after the reply; the companies check in the text watcher
	 * keeps it from being used before then.
	 */
	private Filter companyFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_login_company);
		currentUser = LoginHandle.getUser();
		this.initViews();
		this.loadCompanies();
		this.bindListeners();
	}

	private void initViews() {
		finishButton = (Button) findViewById(R.id.button_finish);
		companyText = (TextView) findViewById(R.id.current_company);
		companyText.setText(currentUser.getCompanyName());
		companyList = (ListView) findViewById(R.id.list_view);
		searchInput = (EditText) findViewById(R.id.company_search);
	}

	private void loadCompanies() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("yhmc", currentUser.getUserName());
		params.put("yhdm", currentUser.getUserCode());
		getAppContext().getCompanyList(this, new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				// The reply object is turned into a string and parsed with fastjson as a JSON
				// array of Company.
				String companyList = String.valueOf(msg.obj);
				companies = JSONObject.parseArray(companyList, Company.class);
				bindAdapter();
			}
		}, params);
	}

	private void bindAdapter() {
		companyAdapter = new CompanyAdapter(this, companies,
				currentUser.getCompanyId());
		companyList.setAdapter(companyAdapter);
		// Turns off the ListView's own type-to-filter, so filtering goes only through searchInput
		// and companyFilter.
		companyList.setTextFilterEnabled(false);
		companyFilter = companyAdapter.getFilter();
	}

	private void bindListeners() {
		finishButton.setOnClickListener(this);
		companyList.setOnItemClickListener(this);
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(final Editable editable) {

			}

			@Override
			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {

			}

			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
				if (!EmptyUtils.isEmptyList(companies)) {
					// Input is trimmed, so whitespace-only text is sent as an empty filter string.
					String searchStr = s.toString().trim();
					if (EmptyUtils.isEmpty(searchStr)) {
						companyFilter.filter("");
					} else {
						companyFilter.filter(searchStr);
					}
				}
			}
		});
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int index, final long id) {
		// Reads the row through the adapter, so the position matches the rows currently shown,
		// which may be filtered.
		Company company = (Company) companyAdapter.getItem(index);
		currentUser.setCompanyId(company.getDh());
		currentUser.setCompanyName(company.getMc());
		// Saves the user before the result is returned, so the caller can read the new company.
		LoginHandle.saveUser(currentUser);
		companyText.setText(currentUser.getCompanyName());
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(final View view) {
		int id = view.getId();
		switch (id) {
		case R.id.button_finish:
			this.finish();
			break;
		}
	}

	/**
	 * Launches the picker for a result; the caller sees RESULT_OK under requestCode only after a
	 * company is tapped.
	 */
	public static void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity,
				SelectLoginCompanyActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

}
