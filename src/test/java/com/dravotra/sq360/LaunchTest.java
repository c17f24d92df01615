package com.dravotra.sq360;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dravotra.sq360.server.ApiServer;
import com.dravotra.sq360.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static final ApiServer API = TestServer.API;
    private final Context ctx = RuntimeEnvironment.getApplication();

    private Intent splashOpens(Intent launch) {
        long t0 = SystemClock.uptimeMillis();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(t0 + 2999 - SystemClock.uptimeMillis(), MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherOpensGuideAfterThreeSeconds() {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(GuideActivity.class.getName(), splashOpens(launch).getComponent().getClassName());
    }

    @Test
    public void guideOpensLoginAndRegister() {
        Activity guide = Robolectric.setupActivity(GuideActivity.class);
        guide.findViewById(R.id.guide_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        guide.findViewById(R.id.guide_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedExitPageOpens() {
        Class<?>[] pages = {LoginActivity.class, RegisterActivity.class, ImproveInformationActivity.class,
                HomeActivity.class, WebDetailActivity.class};
        for (int page = 2; page <= 6; page++) {
            SharedPreferencesUtils.getInstance().saveInt(ctx, "exitPage", page);
            Intent next = splashOpens(new Intent(ctx, SplashActivity.class));
            assertEquals(pages[page - 2].getName(), next.getComponent().getClassName());
            if (page == 6) {
                assertEquals(1, next.getIntExtra("flag", 0));
                assertTrue(next.getStringExtra("url").endsWith("/mobile/home/shop"));
            }
        }
    }

    @Test
    public void homeDoubleBackStoresExitPage() {
        Activity home = Robolectric.setupActivity(HomeActivity.class);
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        assertEquals(1, (int) SharedPreferencesUtils.getInstance().getInt(ctx, "exitPage", 1));
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(5, (int) SharedPreferencesUtils.getInstance().getInt(ctx, "exitPage", 1));
    }
}
