package com.syrotro.gris.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.syrotro.android.tools.helpers.PrefsHelper;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.ui.activity.SettingActivity;
import com.syrotro.gris.ui.activity.WelcomeActivity;

import org.junit.Test;

/** Job 6: the guide, which the app shows from the settings' guide row. */
public class UserGuideTest extends LoginTestBase {

    @Test
    public void guideOpensFromSettingsAndEnteringClearsItsFlag() throws Exception {
        Activity main = TestApp.login("zhangsan", "123456");
        TestApp.click(main, R.id.bill_type_setting);
        Intent settingsIntent = TestApp.nextStarted(main);
        assertEquals(SettingActivity.class.getName(), settingsIntent.getComponent().getClassName());
        Activity settings = TestApp.open(settingsIntent);
        TestApp.click(settings, R.id.setting_item_guide);
        Intent guideIntent = TestApp.nextStarted(settings);
        assertEquals(WelcomeActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertTrue(PrefsHelper.getInstance().getBoolean("isShowGuidePage", false));
        Activity guide = TestApp.open(guideIntent);
        TestApp.click(guide, R.id.user_guide_enter_btn);
        assertFalse(PrefsHelper.getInstance().getBoolean("isShowGuidePage", true));
        assertTrue(guide.isFinishing());
    }
}
