package com.lanbebex.bazhuazu;

import static com.lanbebex.bazhuazu.Driver.next;
import static com.lanbebex.bazhuazu.Driver.run;
import static com.lanbebex.bazhuazu.Driver.start;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.CommercialActivity;
import com.lanbebex.bazhuazu.ui.activity.LoginActivity;
import com.lanbebex.bazhuazu.ui.activity.ViewpagerActivity;
import com.lanbebex.bazhuazu.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendProcess;

/**
 * The start command (see README): runs the app's launcher under Robolectric against the stand-in
 * backend and prints, for each screen it reaches, the screen's class and its visible text. It starts
 * the app twice (first run: the guide; then the ad), then logs in from the mine page with the code the
 * stand-in sends (phone from -Dphone).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void startTheApp() {
        Driver.backend();
        String phone = System.getProperty("phone", "13800000000");

        WelcomeActivity welcome = show(start(WelcomeActivity.class));
        ViewpagerActivity guide = show(next(ViewpagerActivity.class));
        ViewPager pages = guide.findViewById(R.id.guide_pager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        show(guide);
        guide.findViewById(R.id.guide_start).performClick();
        show(next(MainActivity.class)).finish();

        System.out.println("-- the app is started again --");
        show(start(WelcomeActivity.class));
        CommercialActivity ad = show(next(CommercialActivity.class));
        run(1000);
        show(ad);
        MainActivity main = show(next(MainActivity.class));
        main.findViewById(R.id.tab_mine).performClick();
        show(main);

        main.findViewById(R.id.mine_name).performClick();
        LoginActivity login = show(next(LoginActivity.class));
        login.finish();
        System.out.println("-- log in as " + phone + " --");
        login = Driver.login(phone);
        System.out.println("SMS code sent by the stand-in: " + BackendProcess.lastSmsCode(phone));
        show(login);
        Driver.back(main);
        run(1000);
        show(main);
    }

    private static <T extends Activity> T show(T screen) {
        run(300);
        System.out.println("== " + screen.getClass().getName() + (screen.isFinishing() ? " (closing)" : ""));
        System.out.println("   " + Driver.text(screen));
        String toast = Driver.toast();
        if (toast != null) {
            System.out.println("   toast: " + toast);
        }
        return screen;
    }
}
