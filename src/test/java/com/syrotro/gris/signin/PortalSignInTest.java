package com.syrotro.gris.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.garvabex.eim.appstore.sso.RenewSsoActivity;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.ui.activity.NfdwInitActivity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PortalSignInTest {
    private static final String PORTAL = "com.garvabex.store.app";
    @Rule
    public final TestApp.Server stand = new TestApp.Server();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, PORTAL + ".permission.RECEIVE_SSO_TOKEN");
    }

    /** Started by explicit intent; returns the portal's SSO screen it opens. */
    private Activity startSso(NfdwInitActivity[] screen) throws Exception {
        screen[0] = Robolectric.buildActivity(NfdwInitActivity.class).setup().get();
        Intent sso = TestApp.nextStarted(screen[0]);
        assertEquals(RenewSsoActivity.class.getName(), sso.getComponent().getClassName());
        return TestApp.open(sso);
    }

    @Test
    public void portalTokenSignsInToTheMainScreen() throws Exception {
        // The portal app is installed (stand-in: a launcher entry) ...
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo portal = new PackageInfo();
        portal.packageName = PORTAL;
        portal.applicationInfo = new ApplicationInfo();
        portal.applicationInfo.packageName = PORTAL;
        pm.installPackage(portal);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = PORTAL;
        launcher.activityInfo.name = PORTAL + ".MainActivity";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PORTAL), launcher);
        NfdwInitActivity[] screen = new NfdwInitActivity[1];
        Activity sso = startSso(screen);
        assertEquals(PORTAL, TestApp.nextStarted(sso).getComponent().getPackageName());
        // ... and, started, answers with the broadcast the SSO receiver listens for: a token and its user.
        app.sendBroadcast(new Intent(PORTAL + ".action.sso.token").putExtra("sso_flag_token", "portal-token-1")
                .putExtra("sso_flag_user", "{\"uid\":\"9\",\"name\":\"赵六\",\"account\":\"zhaoliu\"}"));
        Intent next = TestApp.nextStarted(screen[0]);
        assertEquals(MainFunctionActivity.class.getName(), next.getComponent().getClassName());
        TestApp.open(next);
    }

    @Test
    public void withoutThePortalAppTheCodesTextShows() throws Exception {
        NfdwInitActivity[] screen = new NfdwInitActivity[1];
        Activity sso = startSso(screen);
        assertTrue(sso.isFinishing());
        String shown = ((TextView) screen[0].findViewById(R.id.login_result)).getText().toString();
        assertTrue(shown, shown.endsWith(";没有安装移动应用门户"));
    }
}
