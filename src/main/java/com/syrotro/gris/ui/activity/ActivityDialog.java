package com.syrotro.gris.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrotro.gris.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Confirm returns RESULT_OK and cancel leaves the default result. A positive AUTO_CLOSE confirms
 * automatically when the countdown ends.
 */
public class ActivityDialog extends BaseActivity {

  TextView titleView;
  TextView msgView;
  TextView cancelView;
  TextView confirmView;

  ExecutorService executor = Executors.newCachedThreadPool();

  private String title = "";
  private String msg = "";
  private String cancelText = "取消";
  private String confirmText = "确定";
  private int autoCloseSeconds = 0;

  /**
   * Empty title and message become "", the cancel label defaults to "关闭" and the confirm label to
   * "确定". Seconds of 0 or less disable the countdown.
   */
  public static void putDialogExtras(Intent intent, String title, String msg, String cancelText, String confirmText, int seconds) {

    intent.putExtra("TXT_TITLE", TextUtils.isEmpty(title) ? "" : title);
    intent.putExtra("TXT_MSG", TextUtils.isEmpty(msg) ? "" : msg);
    intent.putExtra("TXT_CANCEL", TextUtils.isEmpty(cancelText) ? "关闭" : cancelText);
    intent.putExtra("TXT_CONFIRM", TextUtils.isEmpty(confirmText) ? "确定" : confirmText);
    intent.putExtra("AUTO_CLOSE", seconds);
  }

  private void startCountdown(final int seconds) {

    executor.execute(new Runnable() {
      @Override
      public void run() {

        // With 3 seconds the label shows 2, 1, 0, each for about one second, then confirm is
        // clicked.
        for (int i = seconds - 1; i >= 0; i--) {

          // Stops counting once the activity is finishing, but the click below is still posted.
          if (isFinishing() || isDestroyed())
            break;

          final int current = i;

          // Text changes are posted because this loop runs on an executor thread.
          confirmView.post(new Runnable() {
            @Override
            public void run() {

              confirmView.setText(String.format("%s（%ds）", confirmText, current));
            }
          });

          try {
            Thread.sleep(1000);
          } catch (Exception ex) {
            //ignore
          }
        }

        confirmView.post(new Runnable() {
          @Override
          public void run() {
            // Runs the confirm listener: RESULT_OK and finish.
            confirmView.callOnClick();
          }
        });
      }
    });
  }

  private void bindButtons() {
    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    confirmView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(RESULT_OK);
        finish();
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dialog);

    // Order matters: views must exist before readExtras sets their text, and listeners must be
    // bound before the countdown can click.
    findViews();

    readExtras();

    bindButtons();

    if (autoCloseSeconds > 0)
      startCountdown(autoCloseSeconds);
  }

  private void readExtras() {

    // Absent extras read as null and replace the field defaults.
    title = getIntent().getStringExtra("TXT_TITLE");
    msg = getIntent().getStringExtra("TXT_MSG");
    cancelText = getIntent().getStringExtra("TXT_CANCEL");
    confirmText = getIntent().getStringExtra("TXT_CONFIRM");
    autoCloseSeconds = getIntent().getIntExtra("AUTO_CLOSE", 0);

    titleView.setText(title);
    msgView.setText(msg);
    cancelView.setText(cancelText);
    confirmView.setText(confirmText);
  }

  private void findViews() {
    titleView = (TextView) findViewById(R.id.txt_title);
    msgView = (TextView) findViewById(R.id.txt_msg);
    cancelView = (TextView) findViewById(R.id.txt_cancel);
    confirmView = (TextView) findViewById(R.id.txt_confirm);
  }
}
