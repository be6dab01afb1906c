/*
 * Opens the image pager with three images and a start index. It checks the pager position and the
 * title counter, which shows the one-based page over the total. It also checks that the left title
 * button closes the screen.
 */
package com.lannevia.chat.imageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.lannevia.chat.AppTest;
import com.lannevia.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImagePageTest extends AppTest {

    @Test
    public void showsTheTappedImageOfTheCardAndCountsPages() {
        ArrayList<UploadFileBean> images = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            UploadFileBean bean = new UploadFileBean();
            bean.setPath("https://img.example/" + i + ".jpg");
            // The net url is set to the same string as the path.
            bean.setNetUrl(bean.getPath());
            images.add(bean);
        }
        ImagePage page = open(ImagePage.class, new Intent().putExtra("index", 1).putExtra("imgList", images));
        ViewPager pager = page.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // Index 1 is the second image, so the title reads 2/3. Moving to item 2 gives 3/3.
        assertEquals("2/3", text(page, R.id.page_title));

        pager.setCurrentItem(2);
        idle();
        assertEquals("3/3", text(page, R.id.page_title));

        click(page, R.id.page_title_left_group);
        assertTrue(page.isFinishing());
    }
}
