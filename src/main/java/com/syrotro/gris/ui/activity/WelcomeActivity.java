/*
 * Shows the user guide layout. Its enter button stores "isShowGuidePage" as false in preferences,
 * so the guide is marked as seen, and then closes the screen. A result OK for request code 0 is
 * passed back to the caller before finishing.
 */
package com.syrotro.gris.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.gris.R;

public class WelcomeActivity extends BaseFragmentActivity implements View.OnClickListener {

    public Button enterButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_guide);
        enterButton = (Button)findViewById(R.id.user_guide_enter_btn);

        enterButton.setOnClickListener(this);
    }


    /**
     * Writes the flag before closing so the stored preference is already set once the activity
     * finishes.
     */
    private void enterApp() {

        // 设置首次引导为false
        PrefsHelper.getInstance().put("isShowGuidePage", false);
        PrefsHelper.getInstance().getBoolean("isGoToSetting", false).booleanValue();
        // onBackPressed is overridden to call finish, so this simply closes the guide.
        this.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_guide_enter_btn:
                this.enterApp();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with RESULT_OK is forwarded. Any other result leaves the guide open.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                this.setResult(Activity.RESULT_OK);
                this.finish();
            }
        }
    }
}
