/*
 * Opens the horoscope page from the home page and checks the sign it shows, the reading for each
 * period, and the sign stored under "star". With no saved sign the page starts on the sign of
 * today's date; after a sign is saved, it opens on that sign. The popup under the title switches
 * between periods, and each period fills con_layout with its own sections. mid_layout shows for a
 * daily reading and is hidden for the week. assertDaily is the shared check for a daily reading.
 */
package com.lanbebex.bazhuazu.info;

import static com.lanbebex.bazhuazu.Driver.next;
import static com.lanbebex.bazhuazu.Driver.start;
import static com.lanbebex.bazhuazu.Driver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.ConstellatoryActivity;
import com.lanbebex.bazhuazu.util.DateUtils;
import com.lanbebex.bazhuazu.util.SPUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The horoscope page from the home page: the sign, the sign dialog, the periods and their sections. */
@RunWith(RobolectricTestRunner.class)
public class HoroscopeTest {

    @BeforeClass
    public static void backend() {
        Driver.backend();
    }

    @Test
    public void todayForTheSignOfTheDateThenAnotherSignFromTheDialog() {
        Calendar now = Calendar.getInstance();
        // getAstro takes months from 1, hence the +1 on Calendar's month.
        String sign = DateUtils.getAstro(now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE));
        ConstellatoryActivity page = open();
        assertEquals(sign, text(page, R.id.name));
        String today = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(now.getTime());
        until("today's reading", () -> text(page, R.id.date).equals(today));
        assertDaily(page);
        // Opening the page stores the sign it shows.
        assertEquals(sign, SPUtils.getParam(page, "star", ""));

        ((TextView) page.findViewById(R.id.num)).setText("");
        page.findViewById(R.id.select).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // jn_layout closes the dialog, and the name, the interval 4.20-5.20 and the jnz picture
        // change at once, before any reply.
        dialog.findViewById(R.id.jn_layout).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("金牛座", text(page, R.id.name));
        assertEquals("4.20-5.20", text(page, R.id.interval));
        assertEquals(R.drawable.jnz, shadowOf(((ImageView) page.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        until("the reading of 金牛座", () -> text(page, R.id.num).length() > 0);
        assertDaily(page);
        assertEquals("金牛座", SPUtils.getParam(page, "star", ""));
    }

    @Test
    public void theSavedSignOpensAndEachPeriodShowsItsSections() {
        // Saved before opening, so the page shows this sign and the byz picture instead of the
        // sign of the date.
        SPUtils.setParam(RuntimeEnvironment.getApplication(), "star", "白羊座");
        ConstellatoryActivity page = open();
        assertEquals("白羊座", text(page, R.id.name));
        assertEquals(R.drawable.byz, shadowOf(((ImageView) page.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
        until("today's reading", () -> text(page, R.id.num).length() > 0);

        // The week gives five sections, hides mid_layout and shows a range of two dates.
        choose(page, R.id.name2, "本周运势");
        until("the week", () -> sections(page).size() == 5);
        assertEquals(Arrays.asList("爱情运势", "财运", "工作运势", "健康运势", "求职运势"), sections(page));
        assertEquals(View.GONE, page.findViewById(R.id.mid_layout).getVisibility());
        assertTrue(text(page, R.id.date).matches("\\d{4}年\\d\\d月\\d\\d日-\\d{4}年\\d\\d月\\d\\d日"));

        // The month gives four sections, dated by year and month.
        choose(page, R.id.name4, "本月运势");
        until("the month", () -> sections(page).size() == 4);
        assertEquals(Arrays.asList("爱情运势", "财运", "工作运势", "健康运势"), sections(page));
        assertTrue(text(page, R.id.date).matches("\\d{4}年\\d\\d月"));

        // The year gives three sections, dated by the year alone.
        choose(page, R.id.name5, "今年运势");
        until("the year", () -> sections(page).size() == 3);
        assertEquals(Arrays.asList("爱情运势", "财运", "健康运势"), sections(page));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "年", text(page, R.id.date));

        // Tomorrow brings back the daily layout, dated one day after today.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String date = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(tomorrow.getTime());
        choose(page, R.id.name1, "明日运势");
        until("tomorrow", () -> text(page, R.id.date).equals(date));
        assertDaily(page);
    }

    private static ConstellatoryActivity open() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.home_constellation).performClick();
        return next(ConstellatoryActivity.class);
    }

    /** Picks a period from the popup under the title. */
    private static void choose(ConstellatoryActivity page, int row, String title) {
        // Tapping the title opens the popup; the row tap must close it and put the period's name
        // in the title.
        page.findViewById(R.id.tv_title).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(row).performClick();
        assertFalse(popup.isShowing());
        assertEquals(title, text(page, R.id.tv_title));
    }

    /** A daily reading: one section, and five ratings of 40%..100% (2 to 5 stars, a star per 20%). */
    private static void assertDaily(ConstellatoryActivity page) {
        assertEquals(View.VISIBLE, page.findViewById(R.id.mid_layout).getVisibility());
        assertEquals(Arrays.asList("幸运解读"), sections(page));
        for (int id : new int[]{R.id.zh, R.id.aq, R.id.cf, R.id.gz, R.id.jk}) {
            float stars = ((RatingBar) page.findViewById(id)).getRating();
            // This admits any quarter-star step from 2 to 5: 4 stars gives 80 and 3.5 gives 70,
            // both multiples of 5, while 2.1 gives 42 and fails. Math.round absorbs float error in
            // the product.
            assertTrue("stars " + stars, stars >= 2 && stars <= 5 && Math.round(stars * 20) % 5 == 0);
        }
        // num must be a single digit, color must not be empty, and sp must end in 座.
        assertTrue(text(page, R.id.num).matches("\\d"));
        assertFalse(text(page, R.id.color).isEmpty());
        assertTrue(text(page, R.id.sp).endsWith("座"));
    }

    private static List<String> sections(ConstellatoryActivity page) {
        ViewGroup blocks = page.findViewById(R.id.con_layout);
        List<String> out = new ArrayList<>();
        // Each block adds its jd heading to the list, and its jd_tv text must not be empty.
        for (int i = 0; i < blocks.getChildCount(); i++) {
            out.add(((TextView) blocks.getChildAt(i).findViewById(R.id.jd)).getText().toString());
            assertFalse(((TextView) blocks.getChildAt(i).findViewById(R.id.jd_tv)).getText().toString().isEmpty());
        }
        return out;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
