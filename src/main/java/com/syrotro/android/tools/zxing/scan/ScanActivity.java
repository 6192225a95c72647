package com.syrotro.android.tools.zxing.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The code scanner. There is no camera decoder in this build, so the code's text is typed in and
 * returned exactly as a scan would return it (SCAN_RESULT, SCAN_RESULT_FORMAT).
 */
public class ScanActivity extends Activity {
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView tip = new TextView(this);
        tip.setText("请输入二维码内容");
        root.addView(tip);
        codeEdit = new EditText(this);
        codeEdit.setGravity(Gravity.TOP);
        codeEdit.setMinLines(3);
        root.addView(codeEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button okBtn = new Button(this);
        okBtn.setText("确定");
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult(codeEdit.getText().toString().trim());
            }
        });
        root.addView(okBtn);
        Button cancelBtn = new Button(this);
        cancelBtn.setText("取消");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(cancelBtn);
        setContentView(root);
    }

    private void returnResult(String text) {
        if (TextUtils.isEmpty(text)) {
            codeEdit.setError("内容不能为空");
            return;
        }
        Intent data = new Intent();
        data.putExtra(ScanResultParser.EXTRA_RESULT, text);
        data.putExtra(ScanResultParser.EXTRA_RESULT_FORMAT, "QR_CODE");
        setResult(RESULT_OK, data);
        finish();
    }
}
