package com.syrotro.gris.signin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syrotro.gris.TestApp;
import com.syrotro.gris.ui.activity.L4ProxyInitForSLActitity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkSignInTest {
    @Rule
    public final TestApp.Server stand = new TestApp.Server();

    @Before
    public void startServer() throws Exception {
        TestApp.grantPermissions();
    }

    private Activity openLink(String claim) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("syrotro://com.syrotro.gris.claims?u=" + claim));
        view.setClass(RuntimeEnvironment.getApplication(), L4ProxyInitForSLActitity.class);
        return Robolectric.buildActivity(L4ProxyInitForSLActitity.class, view).setup().get();
    }

    @Test
    public void deepLinkSignsInTheClaimedUser() throws Exception {
        Activity link = openLink("U004");
        Intent next = TestApp.nextStarted(link);
        assertEquals(MainFunctionActivity.class.getName(), next.getComponent().getClassName());
        TestApp.open(next);
    }

    @Test
    public void unknownClaimGivesTheCodesText() throws Exception {
        Activity link = openLink("NOBODY");
        TestApp.idleUntil(() -> ShadowToast.getLatestToast() != null, 8000);
        assertEquals("获取用户信息出错", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(link).getNextStartedActivity());
    }
}
