/*
 * Walks the launcher path that starts at WelcomeActivity under Robolectric, with the backend set
 * up once for the class. Stored state picks the branch. With no loginfirst value the guide pager
 * opens; with loginfirst set to no, the countdown ad opens instead. A lowered installed
 * versionCode brings up the update dialog before either of these. Each test follows the next
 * started activity through Driver.next and checks SPUtils values, toasts and whether screens are
 * finishing.
 */
package com.lanbebex.bazhuazu;

import static com.lanbebex.bazhuazu.Driver.next;
import static com.lanbebex.bazhuazu.Driver.run;
import static com.lanbebex.bazhuazu.Driver.start;
import static com.lanbebex.bazhuazu.Driver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.CommercialActivity;
import com.lanbebex.bazhuazu.ui.activity.ViewpagerActivity;
import com.lanbebex.bazhuazu.ui.activity.WelcomeActivity;
import com.lanbebex.bazhuazu.util.SPUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher: version check, the first-run guide, the ad, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @BeforeClass
    public static void backend() {
        Driver.backend();
    }

    @Test
    public void firstRunShowsGuideThenMain() {
        start(WelcomeActivity.class);
        ViewpagerActivity guide = next(ViewpagerActivity.class);
        ViewPager pages = guide.findViewById(R.id.guide_pager);
        // The start button is pressed on the last guide page, at index count minus one.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        guide.findViewById(R.id.guide_start).performClick();
        next(MainActivity.class);
        // Leaving the guide stores loginfirst as no, the value the later-run tests seed in order
        // to skip the guide.
        assertEquals("no", SPUtils.getParam(guide, "loginfirst", ""));
    }

    @Test
    public void laterRunShowsAdCountdownThenMain() {
        SPUtils.setParam(RuntimeEnvironment.getApplication(), "loginfirst", "no");
        start(WelcomeActivity.class);
        CommercialActivity ad = next(CommercialActivity.class);
        // The countdown starts at 3. After 1500 ms the ad is still open, and it is finishing only
        // once MainActivity has been reached.
        assertEquals("3", ((TextView) ad.findViewById(R.id.textView)).getText().toString());
        run(1500);
        assertTrue(!ad.isFinishing());
        MainActivity main = next(MainActivity.class);
        assertTrue(ad.isFinishing());
        assertTrue(Driver.text(main).contains("首页"));
    }

    @Test
    public void skippingTheAdOpensMainAtOnce() {
        SPUtils.setParam(RuntimeEnvironment.getApplication(), "loginfirst", "no");
        start(WelcomeActivity.class);
        CommercialActivity ad = next(CommercialActivity.class);
        // Tapping skip reaches MainActivity without waiting out the countdown and finishes the ad.
        ad.findViewById(R.id.pass).performClick();
        next(MainActivity.class);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void leavingTheAdOpensNothingLater() {
        SPUtils.setParam(RuntimeEnvironment.getApplication(), "loginfirst", "no");
        start(WelcomeActivity.class);
        CommercialActivity ad = next(CommercialActivity.class);
        // Once the ad is left, 4000 ms, longer than the 3-count, still starts nothing, so the
        // countdown's end opens no main screen.
        Driver.leave(ad);
        run(4000);
        assertNull(Driver.started());
    }

    @Test
    public void newerVersionIsOfferedAndAForeignPackageIsRefused() {
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // With the installed versionCode at 0, the version the backend reports counts as newer and
        // the update dialog appears.
        installed.versionCode = 0;
        start(WelcomeActivity.class);
        until("the update dialog", () -> Driver.dialogText().contains("温馨提示"));
        assertTrue(Driver.dialogText().contains("取消"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("the signature check", () -> "安装包校验失败，请稍后重试！".equals(Driver.toast()));
        next(ViewpagerActivity.class);
    }
}
