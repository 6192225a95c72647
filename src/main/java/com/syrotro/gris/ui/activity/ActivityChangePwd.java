package com.syrotro.gris.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;

/**
 * On success, returns the new password to the caller in the "newPwd" extra with RESULT_OK.
 */
public class ActivityChangePwd extends BaseActivity implements View.OnClickListener {
	private Button backButton;
	private TextView submitButton;
	private TextView tipsText;
	private EditText newPwd1Edit;
	private EditText newPwd2Edit;
	private EditText oldPwdEdit;
	
	private Handler resultHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);

		backButton = (Button) findViewById(R.id.setting_back);
		submitButton = (TextView) findViewById(R.id.tvSubmit);
		tipsText = (TextView) findViewById(R.id.tvTips);
		newPwd1Edit = (EditText)findViewById(R.id.etNewPwd1);
		newPwd2Edit = (EditText)findViewById(R.id.etNewPwd2);
		oldPwdEdit = (EditText)findViewById(R.id.etOldPwd);
		
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Only what == 1 is handled. obj must print as JSON carrying "result" and
				// "message".
				case 1:
					Log.d("ActivityChangePwd", msg.obj.toString());
					JSONObject resultObject = JSONObject.parseObject(msg.obj.toString());
					
					String result = resultObject.getString("result");
					// result must be non-null, since switch on a null String throws. Values other
					// than success and fail are ignored.
					switch (result) {
					case "success":
						onSuccess(resultObject);
						break;
					case "fail":
						onFail(resultObject);
						break;
					}
					break;
				}
			}
		};

		// The caller may prefill the old password through the "oldPwd" extra.
		String oldPwd = getIntent().getStringExtra("oldPwd");
		if(!TextUtils.isEmpty(oldPwd)) {
			oldPwdEdit.setText(oldPwd);
		}
	}

	private void onSuccess(JSONObject resultObject) {
		Toast toast = Toast.makeText(this, resultObject.getString("message"), Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
		//将新密码返回给调用界面
		Intent intent = new Intent();
		// Reads the field when the reply arrives, so edits made after submitting are what get
		// returned.
		intent.putExtra("newPwd", newPwd1Edit.getText().toString());
		// The result is set before leaving so the caller receives it.
		setResult(RESULT_OK, intent);
		
		onBackPressed();
	}
	
	private void onFail(JSONObject resultObject) {
		tipsText.setText(resultObject.getString("message"));
		// On failure the screen stays open and shows the server message.
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back:
			onBackPressed();
			break;
		case R.id.tvSubmit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		// Checks run in order and only the first problem is shown. The request is sent only when
		// all fields are filled and both new entries match.
		tipsText.setText("");

		if(TextUtils.isEmpty(oldPwdEdit.getText())) {
			tipsText.setText("请输入旧密码");
		}else if(TextUtils.isEmpty(newPwd1Edit.getText())) {
			tipsText.setText("请输入新密码");
		}else if(TextUtils.isEmpty(newPwd2Edit.getText())) {
			tipsText.setText("请输入确认新密码");
		}else if(!newPwd1Edit.getText().toString().equals(newPwd2Edit.getText().toString())) {
			tipsText.setText("新密码与确认新密码不一致，请重新输入。");
		}else {
			AppContext.getInstance().changePassword(oldPwdEdit.getText().toString(),newPwd1Edit.getText().toString(),this,resultHandler);
		}
	}

}
