/*
 * Seeds the database with known counts of four record kinds and launches the main activity. It
 * follows that activity to the settings hub and checks that each hub row's label shows the
 * matching count.
 */
package com.example.hikerview;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hikerview.model.Bookmark;
import com.example.hikerview.model.ViewCollection;
import com.example.hikerview.model.ViewHistory;
import com.example.hikerview.ui.home.MainActivity;
import com.example.hikerview.ui.home.model.ArticleListRule;
import com.example.hikerview.ui.setting.office.BaseSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HubTest {

    @Test
    public void launcherOpensHubWithStoredCounts() {
        // Distinct counts of 2, 3, 1 and 4 make any swapped rows show up in the assertion.
        for (int i = 0; i < 2; i++) {
            new ArticleListRule().save();
        }
        for (int i = 0; i < 3; i++) {
            new ViewCollection().save();
        }
        new ViewHistory().save();
        for (int i = 0; i < 4; i++) {
            new Bookmark().save();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BaseSettingActivity hub = TestSupport.follow(main, BaseSettingActivity.class);
        RecyclerView rows = hub.findViewById(R.id.recyclerView);
        // The rows are read only once all five are laid out; reading earlier could find fewer.
        TestSupport.waitUntil(() -> rows.getChildCount() == 5);
        // Nothing is seeded for downloads, so the fifth row shows 0.
        assertEquals(Arrays.asList("规  则（2）", "收  藏（3）", "历  史（1）", "书  签（4）", "下  载（0）"),
                TestSupport.texts(rows));
    }
}
