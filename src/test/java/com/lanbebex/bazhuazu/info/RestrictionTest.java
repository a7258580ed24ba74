/*
 * Checks the home page's restriction screen for the three days it offers. The test opens
 * ControlNumbActivity from MainActivity and, for tab indexes 0 to 2, compares each date label with
 * today plus that many days. It then selects the tab, waits for its numbers and checks that only
 * the chosen tab has its underline and dark date color. A weekend day, or a "不限行" answer, must
 * hide the second number and the separator. Otherwise the two tail numbers must lie five apart
 * modulo 10.
 */
package com.lanbebex.bazhuazu.info;

import static com.lanbebex.bazhuazu.Driver.next;
import static com.lanbebex.bazhuazu.Driver.start;
import static com.lanbebex.bazhuazu.Driver.until;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.ControlNumbActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Beijing's tail-number restriction from the home page: today, tomorrow and the day after. */
@RunWith(RobolectricTestRunner.class)
public class RestrictionTest {

    /**
     * The three arrays are parallel: index i holds a tab's clickable layout, its date label and
     * its underline, so one loop index drives all three.
     */
    private static final int[] TABS = {R.id.date1_layout, R.id.date2_layout, R.id.date3_layout};
    private static final int[] DATES = {R.id.date1, R.id.date2, R.id.date3};
    private static final int[] LINES = {R.id.view1, R.id.view2, R.id.view3};

    @BeforeClass
    public static void backend() {
        // Runs once for the whole class through @BeforeClass, before any activity is started.
        Driver.backend();
    }

    @Test
    public void eachDayTabShowsItsTailNumbersOrNoRestriction() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.home_restriction).performClick();
        ControlNumbActivity page = next(ControlNumbActivity.class);
        TextView num1 = page.findViewById(R.id.num1);
        TextView num2 = page.findViewById(R.id.num2);
        // The colors are resolved from the page's own resources, so the checks below compare
        // actual color values: c333 for the chosen date label and gray_9 for the others.
        int dark = page.getResources().getColor(R.color.c333);
        int gray = page.getResources().getColor(R.color.gray_9);
        for (int tab = 0; tab < 3; tab++) {
            // A fresh Calendar each pass, moved on by tab days, gives today, tomorrow and the day
            // after; on a Friday, tab 2 lands on Sunday and takes the no-restriction branch.
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, tab);
            // With "MM-dd", May 20 formats as "05-20".
            assertEquals(new SimpleDateFormat("MM-dd", Locale.CHINA).format(day.getTime()), text(page, DATES[tab]));
            // Tab 0 is already selected when the page opens, so only later tabs are clicked. num1
            // is emptied first so that the wait below sees the new tab's answer, not the previous
            // tab's.
            if (tab > 0) {
                num1.setText("");
                page.findViewById(TABS[tab]).performClick();
            }
            until("the numbers of tab " + tab, () -> num1.getText().length() > 0);
            for (int other = 0; other < 3; other++) {
                // Only the chosen tab shows its underline; the other two must be INVISIBLE, not
                // GONE.
                assertEquals(other == tab ? View.VISIBLE : View.INVISIBLE, page.findViewById(LINES[other]).getVisibility());
                assertEquals(other == tab ? dark : gray, ((TextView) page.findViewById(DATES[other])).getCurrentTextColor());
            }
            int weekday = day.get(Calendar.DAY_OF_WEEK);
            // A working day can also come back as "不限行" when it is a holiday, so the text itself
            // is accepted as a third reason.
            if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY || num1.getText().toString().equals("不限行")) {
                // weekends, and holidays, have no restriction
                assertEquals("不限行", num1.getText().toString());
                assertEquals(View.GONE, num2.getVisibility());
                assertEquals(View.GONE, page.findViewById(R.id.view).getVisibility());
            } else {
                // two tails a working day, five apart (1 and 6, 2 and 7 ...)
                assertEquals(View.VISIBLE, num2.getVisibility());
                int first = Integer.parseInt(num1.getText().toString());
                int second = Integer.parseInt(num2.getText().toString());
                // Adding 10 before the modulo keeps the result non-negative when the second tail
                // is smaller: 6 then 1 gives (1 - 6 + 10) % 10 = 5, the same as 1 then 6.
                assertEquals(5, (second - first + 10) % 10);
            }
        }
    }

    private static String text(ControlNumbActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
