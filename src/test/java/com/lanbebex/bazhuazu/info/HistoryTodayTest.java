/*
 * Opens today in history from the home page and checks the date header, the first two event rows
 * and the event page each row opens. Each row's date and title must match its adapter item, and
 * the click must pass the item's e_id as the "id" extra. The event page must then load that title
 * and some content. Event pages are also started straight from an id, to check how many pictures
 * show and that leaving before the reply keeps the page empty.
 */
package com.lanbebex.bazhuazu.info;

import static com.lanbebex.bazhuazu.Driver.next;
import static com.lanbebex.bazhuazu.Driver.start;
import static com.lanbebex.bazhuazu.Driver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.bean.home.EntityToday;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.HistoryTodayActivity;
import com.lanbebex.bazhuazu.ui.activity.HistoryTodayInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Today in history from the home page: the list, and each row's event with its pictures. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTodayTest {

    @BeforeClass
    public static void backend() {
        Driver.backend();
    }

    @Test
    public void todaysEventsOpenTheirDetails() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.home_history).performClick();
        HistoryTodayActivity page = next(HistoryTodayActivity.class);
        Calendar now = Calendar.getInstance();
        // Calendar counts months from 0, hence the +1 in the expected header.
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DATE) + "日",
                text(page, R.id.today));
        ListView list = page.findViewById(R.id.dlv);
        // The rows come from a server reply, so at least two are awaited before any is read.
        until("the events", () -> list.getAdapter().getCount() >= 2);
        for (int row = 0; row < 2; row++) {
            EntityToday.body event = (EntityToday.body) list.getAdapter().getItem(row);
            // A fresh row view is bound from the adapter, so its text can be compared with the
            // item even if the list has not laid that row out.
            View rowView = list.getAdapter().getView(row, null, list);
            assertEquals(event.date, ((TextView) rowView.findViewById(R.id.history_date)).getText().toString());
            assertEquals(event.title, ((TextView) rowView.findViewById(R.id.history_title)).getText().toString());
            list.performItemClick(rowView, row, row);
            HistoryTodayInfoActivity info = next(HistoryTodayInfoActivity.class);
            assertEquals(event.e_id, info.getIntent().getStringExtra("id"));
            // title fills only when the reply arrives; tv_title must then carry the same title.
            until("the event", () -> text(info, R.id.title).equals(event.title));
            assertEquals(event.title, text(info, R.id.tv_title));
            assertFalse(text(info, R.id.content).isEmpty());
        }
    }

    /**
     * The picture slots follow the count: two pictures show both slots, one shows only img1, none
     * hides both.
     */
    @Test
    public void anEventShowsAsManyPicturesAsItHas() {
        // events of the stand-in's data: 1042 has two pictures, 1043 one, 1002 none
        pictures("1042", View.VISIBLE, View.VISIBLE);
        pictures("1043", View.VISIBLE, View.GONE);
        pictures("1002", View.GONE, View.GONE);
    }

    @Test
    public void leavingAnEventBeforeItsReplyLeavesItQuiet() {
        HistoryTodayInfoActivity info = Driver.start(HistoryTodayInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HistoryTodayInfoActivity.class).putExtra("id", "1042"));
        // After leaving and 1000 ms more, the title is still empty, so a reply that lands after
        // the page is left does not fill it.
        Driver.leave(info);
        Driver.run(1000);
        assertEquals("", text(info, R.id.title));
    }

    private static void pictures(String id, int first, int second) {
        HistoryTodayInfoActivity info = Driver.start(HistoryTodayInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HistoryTodayInfoActivity.class).putExtra("id", id));
        // Content is awaited first, because the slots are set from the same reply.
        until("event " + id, () -> text(info, R.id.content).length() > 0);
        assertEquals(first, info.findViewById(R.id.img1).getVisibility());
        assertEquals(second, info.findViewById(R.id.img2).getVisibility());
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
