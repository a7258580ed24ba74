/*
 * Opens two pages from items on MainActivity's home page and checks their titles and back
 * controls. The prayer page's video button must fire an ACTION_VIEW intent for a web address
 * instead of playing inside the app. The cloud restaurant page must list six rows, with known
 * names at positions 0 and 2. Each test ends by tapping the page's back control and expecting the
 * activity to be finishing.
 */
package com.lanbebex.bazhuazu.info;

import static com.lanbebex.bazhuazu.Driver.next;
import static com.lanbebex.bazhuazu.Driver.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbebex.bazhuazu.Driver;
import com.lanbebex.bazhuazu.R;
import com.lanbebex.bazhuazu.ui.MainActivity;
import com.lanbebex.bazhuazu.ui.activity.CloudRestaurantActivity;
import com.lanbebex.bazhuazu.ui.activity.QifuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The prayer page and the cloud restaurant list, opened from the home page. */
@RunWith(RobolectricTestRunner.class)
public class StaticPagesTest {

    @Test
    public void prayerPageOpensItsVideoOutside() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.home_qifu).performClick();
        QifuActivity page = next(QifuActivity.class);
        assertEquals("祈福", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        page.findViewById(R.id.spjtc).performClick();
        // The intent started by the click is only checked for its action and the prefix of its
        // address, not the full link.
        Intent video = Driver.nextIntent();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().startsWith("http://v.youku.com/v_show/"));
        page.findViewById(R.id.back_l).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void cloudRestaurantListsItsRestaurants() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.home_cloud_restaurant).performClick();
        CloudRestaurantActivity page = next(CloudRestaurantActivity.class);
        assertEquals("云餐厅", ((TextView) page.findViewById(R.id.head_title)).getText().toString());
        ListView list = page.findViewById(R.id.cloud_restaurant_list);
        // The count comes from the adapter, not from the visible children, so rows that are not
        // laid out still count.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("唯实餐厅", row(list, 0));
        assertEquals("首享餐厅", row(list, 2));
        page.findViewById(R.id.head_image_left).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * The row view is built straight from the adapter with a null convertView, so a name can be
     * read at any position without the ListView having laid that row out.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.cloud_restaurant_name))
                .getText().toString();
    }
}
