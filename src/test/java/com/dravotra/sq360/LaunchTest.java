/*
 * Checks start-up routing. The launcher intent reaches SplashActivity, which after three seconds
 * opens either GuideActivity or the page whose number is stored under "exitPage". Pages reached
 * from the guide store their own number when left with a double back. splashOpens owns the timing
 * check and is reused by the other tests. open() builds whatever activity an intent names, so a
 * real chain of pages can be followed.
 */
package com.dravotra.sq360;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;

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
        // Taken before setup so the idle below stops 1 ms short of three seconds after the splash
        // began. For example, if setup took 10 ms, the looper idles 2989 ms more.
        long t0 = SystemClock.uptimeMillis();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(t0 + 2999 - SystemClock.uptimeMillis(), MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // One more millisecond reaches the three-second mark, when the splash must start its next
        // page and finish.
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
        // Indexed by stored page number minus 2: exitPage 2 opens LoginActivity, 4 opens
        // ImproveInformationActivity and 6 opens WebDetailActivity.
        Class<?>[] pages = {LoginActivity.class, RegisterActivity.class, ImproveInformationActivity.class,
                HomeActivity.class, WebDetailActivity.class};
        for (int page = 2; page <= 6; page++) {
            SharedPreferencesUtils.getInstance().saveInt(ctx, "exitPage", page);
            Intent next = splashOpens(new Intent(ctx, SplashActivity.class));
            assertEquals(pages[page - 2].getName(), next.getComponent().getClassName());
            // The web page opens as the shop page, with flag 1 and a URL ending in
            // /mobile/home/shop.
            if (page == 6) {
                assertEquals(1, next.getIntExtra("flag", 0));
                assertTrue(next.getStringExtra("url").endsWith("/mobile/home/shop"));
            }
        }
    }

    private static Activity open(Intent intent) throws Exception {
        // Loads the class named in the intent, so whichever page the previous step chose is built
        // with that intent.
        Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    @Test
    public void doubleBackFromLauncherStoresExitPageAndLeavesNoPageOpen() throws Exception {
        API.addUser("13080000001", "pw123456", "Shopkeeper", true);
        // guide button, then the page whose double back is tried: 2 login, 3 register, 5 home after a shop owner's login
        int[][] cases = {{R.id.guide_login, 2}, {R.id.guide_register, 3}, {R.id.guide_login, 5}};
        for (int[] c : cases) {
            // With no stored preferences the splash goes to the guide, as in
            // launcherOpensGuideAfterThreeSeconds. Clearing also removes the exit page stored by
            // the last case.
            ctx.getSharedPreferences("sq360", Context.MODE_PRIVATE).edit().clear().commit(); // a fresh install
            Activity guide = open(splashOpens(ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())));
            guide.findViewById(c[0]).performClick();
            Activity page = open(shadowOf(guide).getNextStartedActivity());
            Activity last = page;
            // The home case logs in as the shop owner added above, then follows the page the login
            // opens.
            if (c[1] == 5) {
                ((EditText) page.findViewById(R.id.user_name)).setText("13080000001");
                ((EditText) page.findViewById(R.id.user_password)).setText("pw123456");
                page.findViewById(R.id.login_button).performClick();
                TestServer.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
                last = open(shadowOf(page).getNextStartedActivity());
                assertTrue(last instanceof HomeActivity);
            }
            last.onBackPressed();
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            // One back only warns, and no page closes yet.
            assertFalse(guide.isFinishing() || last.isFinishing());
            last.onBackPressed();
            ShadowLooper.idleMainLooper();
            // The second back closes the whole chain, the guide included.
            assertTrue(guide.isFinishing() && page.isFinishing() && last.isFinishing());
            // The default of 1 differs from every expected value, so a missing write fails.
            assertEquals(c[1], (int) SharedPreferencesUtils.getInstance().getInt(ctx, "exitPage", 1));
        }
    }
}
