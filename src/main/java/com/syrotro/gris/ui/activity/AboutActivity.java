package com.syrotro.gris.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrotro.gris.R;

import java.lang.reflect.Field;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		backButton = (Button) findViewById(R.id.about_back_bt);
		backButton.setOnClickListener(this);
		versionText = (TextView)findViewById(R.id.textView1);
		StringBuilder builder = new StringBuilder();
		builder.append(getResources().getString(R.string.about_app_version_text));
		// The version number is a fixed literal.
		builder.append("3.3.3.3");
		try {
			// The build time is read by reflection. getField finds only a public field; for a
			// static field the argument to get is ignored. On any failure only the version is
			// shown.
			Class<?> buildConfig = Class.forName("com.syrotro.gris.b");
			Field f = buildConfig.getField("releaseTime");
			f.setAccessible(true);  
			String releaseTime = (String)f.get("releaseTime");
			// An empty release time appends no build suffix.
			if(!TextUtils.isEmpty(releaseTime)) {
				builder.append(" build ");
				builder.append(releaseTime);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		versionText.setText(builder.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_back_bt:
			onBackPressed();
			break;

		default:
			break;
		}
	}

}
