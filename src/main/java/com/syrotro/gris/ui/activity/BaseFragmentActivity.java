/*
 * Fragment-capable base activity that only pushes each instance onto the shared ActivityStack when
 * it is created and pops it when it is destroyed.
 */
package com.syrotro.gris.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.syrotro.android.tools.helpers.ActivityStack;

public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().pop(this);
    }
}
