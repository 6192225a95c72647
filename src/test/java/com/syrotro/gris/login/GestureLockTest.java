package com.syrotro.gris.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.syrotro.android.tools.security.pattern.LockPatternView;
import com.syrotro.gris.R;
import com.syrotro.gris.TestApp;
import com.syrotro.gris.ui.activity.LoadingActitity;
import com.syrotro.gris.ui.activity.LockPatternActivity;
import com.syrotro.gris.ui.activity.LoginActivity;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.util.AppSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 4: the gesture lock, and the 30-minute session. */
public class GestureLockTest extends LoginTestBase {

    /** Draws a pattern through the cells given as row * 3 + column, with a finger. */
    private static void draw(Activity screen, int... cells) throws InterruptedException {
        LockPatternView view = (LockPatternView) screen.findViewById(R.id.lock_pattern_view);
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, (cells[i] % 3 + 0.5f) * w, (cells[i] / 3 + 0.5f) * h, 0));
        }
        int last = cells[cells.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + cells.length, MotionEvent.ACTION_UP, (last % 3 + 0.5f) * w, (last / 3 + 0.5f) * h, 0));
        TestApp.idleUntil(() -> false, 100);
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void patternIsSetTwiceThenUnlocksAndFiveMissesFallBackToPassword() throws Exception {
        // lisi's own phone: the server asks it for a gesture lock.
        phoneId("DEV-LISI-01");
        Activity login = TestApp.startApp();
        TestApp.typeLogin(login, "lisi", "123456");
        Intent setIntent = TestApp.nextStarted(login);
        assertOpens(LockPatternActivity.class, setIntent);
        Activity set = TestApp.open(setIntent);
        draw(set, 0, 1, 2, 5, 8);
        assertEquals(set.getString(R.string.draw_again1), ((TextView) set.findViewById(R.id.lock_pattern_tip)).getText().toString());
        draw(set, 0, 1, 2, 5, 8);
        assertOpens(MainFunctionActivity.class, TestApp.nextStarted(set));

        // Next start: the pattern unlocks and logs in again.
        Activity unlock = TestApp.startApp();
        assertEquals(LockPatternActivity.class, unlock.getClass());
        draw(unlock, 0, 1, 2, 5, 8);
        assertOpens(MainFunctionActivity.class, TestApp.nextStarted(unlock));

        // Next start: five wrong patterns, then the password login.
        Activity wrong = TestApp.startApp();
        for (int i = 0; i < 4; i++) {
            draw(wrong, 0, 3, 6, 7);
        }
        assertEquals(String.format(wrong.getString(R.string.falure_tip), 1), ((TextView) wrong.findViewById(R.id.lock_pattern_tip)).getText().toString());
        assertNull(shadowOf(wrong).getNextStartedActivity());
        draw(wrong, 0, 3, 6, 7);
        assertOpens(LoginActivity.class, TestApp.nextStarted(wrong));
    }

    @Test
    public void thirtyMinutesAwayStartsOverAtTheSplash() throws Exception {
        Intent mainIntent = TestApp.nextStarted(loginScreen("zhangsan"));
        ActivityController<MainFunctionActivity> main = Robolectric.buildActivity(MainFunctionActivity.class, mainIntent).setup();
        main.pause().stop();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        TestApp.idleUntil(() -> AppSession.startTime > 0, 2000);
        AppSession.startTime -= 31 * 60 * 1000L;
        main.restart().resume();
        assertOpens(LoadingActitity.class, TestApp.nextStarted(main.get()));
    }

    private static Activity loginScreen(String user) throws Exception {
        Activity login = TestApp.startApp();
        TestApp.typeLogin(login, user, "123456");
        return login;
    }
}
