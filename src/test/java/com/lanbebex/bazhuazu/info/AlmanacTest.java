/*
 * Opens the almanac from the home page and checks it for today, for a picked date, for a refused
 * date past the picker's range, and for the first day of that range. pick opens the date dialog by
 * tapping the title, sets a date with months counted from 0 and presses the positive button. Each
 * accepted pick is awaited through the title, which shows the date as yyyy-MM-dd.
 */
package com.lanbebex.bazhuazu.info;

import static com.lanbebex.bazhuazu.Driver.next;
import static com.lanbebex.bazhuazu.Driver.run;
import static com.lanbebex.bazhuazu.Driver.start;
import static com.lanbebex.bazhuazu.Driver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.CalendarActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The almanac from the home page: today's entry, picked dates, and a date outside the picker's range. */
@RunWith(RobolectricTestRunner.class)
public class AlmanacTest {

    /**
     * Runs once for the class, before its test.
     */
    @BeforeClass
    public static void backend() {
        Driver.backend();
    }

    @Test
    public void todayThenPickedDatesWhileAnOutOfRangeDateIsRefused() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.home_calendar).performClick();
        CalendarActivity page = next(CalendarActivity.class);
        Calendar now = Calendar.getInstance();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(now.getTime());
        // The day number is set as soon as the page opens, while the title waits for the reply.
        assertEquals(String.valueOf(now.get(Calendar.DATE)), text(page, R.id.day));
        until("today's almanac", () -> text(page, R.id.tv_title).equals(today));
        // The year line must look like 丁酉(鸡)年五月十三: two characters, one in parentheses, 年, an
        // optional 闰, one character, 月, then two more.
        assertTrue(text(page, R.id.year), text(page, R.id.year).matches("..\\(.\\)年闰?.月.."));
        for (int id : new int[]{R.id.yi, R.id.ji, R.id.wuxing, R.id.jishen, R.id.xiongshen, R.id.baiji}) {
            assertFalse(text(page, id).isEmpty());
        }

        // Month 5 is June, so this pick shows 2017-06-07, a Wednesday.
        pick(page, 2017, 5, 7);
        until("2017-06-07", () -> text(page, R.id.tv_title).equals("2017-06-07"));
        assertEquals("丁酉(鸡)年五月十三", text(page, R.id.year));
        assertEquals("7", text(page, R.id.day));
        assertEquals("2017年6月", text(page, R.id.date));
        assertEquals("星期三", text(page, R.id.week));
        String yi = text(page, R.id.yi);

        // 2026-01-01 lies past 2025-12-31, so the page toasts the allowed range. After 300 ms the
        // title, the month line and yi still hold 2017-06-07.
        pick(page, 2026, 0, 1);
        until("the refusal", () -> "请选择2010-1-1到2025-12-31的日期".equals(Driver.toast()));
        run(300);
        assertEquals("2017-06-07", text(page, R.id.tv_title));
        assertEquals("2017年6月", text(page, R.id.date));
        assertEquals(yi, text(page, R.id.yi));
        // the picker opens again on the date the page shows, not on the refused one
        DatePicker picker = openPicker(page).getDatePicker();
        assertEquals(2017, picker.getYear());
        assertEquals(5, picker.getMonth());
        assertEquals(7, picker.getDayOfMonth());

        // The first day of the range is accepted, and its weekday is Friday.
        pick(page, 2010, 0, 1);
        until("2010-01-01", () -> text(page, R.id.tv_title).equals("2010-01-01"));
        assertEquals("星期五", text(page, R.id.week));
        assertEquals("2010年1月", text(page, R.id.date));
    }

    private static DatePickerDialog openPicker(CalendarActivity page) {
        page.findViewById(R.id.tv_title).performClick();
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the picker from the title, sets the date (month from 0) and confirms. */
    private static void pick(CalendarActivity page, int year, int month, int day) {
        DatePickerDialog dialog = openPicker(page);
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(CalendarActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
