/*
 * Checks the settings hub built from SplitOfficer's intent: each of its five rows starts a
 * different management screen, and three of those screens list what was saved to the database. The
 * rule screen is kept in an ActivityController so a posted OnArticleListRuleChangedEvent can be
 * seen to add a rule saved after start, and it is destroyed before the other screens are built.
 */
package com.example.hikerview.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hikerview.R;
import com.example.hikerview.TestSupport;
import com.example.hikerview.event.OnArticleListRuleChangedEvent;
import com.example.hikerview.model.Bookmark;
import com.example.hikerview.model.DownloadRecord;
import com.example.hikerview.ui.bookmark.BookmarkActivity;
import com.example.hikerview.ui.download.DownloadRecordsActivity;
import com.example.hikerview.ui.home.ArticleListRuleMagActivity;
import com.example.hikerview.ui.home.model.ArticleListRule;
import com.example.hikerview.ui.setting.office.BaseSettingActivity;
import com.example.hikerview.ui.setting.office.SplitOfficer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HubScreensTest {

    private static ArticleListRule rule(String title, String group) {
        ArticleListRule rule = new ArticleListRule();
        rule.setTitle(title);
        rule.setGroup(group);
        rule.save();
        return rule;
    }

    /**
     * Waits until the screen's whole content shows exactly the given texts, toolbar title first,
     * then returns its ListView.
     */
    private static ListView list(Activity screen, String... texts) {
        ListView list = screen.findViewById(R.id.list_view);
        TestSupport.waitUntil(() -> TestSupport.texts(screen.findViewById(android.R.id.content)).equals(Arrays.asList(texts)));
        return list;
    }

    @Test
    public void hubRowsOpenScreensListingTheDatabase() {
        rule("规则一", "影视");
        Bookmark bookmark = new Bookmark();
        bookmark.setTitle("书签一");
        bookmark.setUrl("http://b.org/");
        bookmark.save();
        DownloadRecord record = new DownloadRecord();
        record.setFileName("a.mp4");
        record.save();
        BaseSettingActivity hub = Robolectric.buildActivity(BaseSettingActivity.class,
                SplitOfficer.INSTANCE.genIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView rows = hub.findViewById(R.id.recyclerView);
        // All five rows must be laid out before they are clicked in order.
        TestSupport.waitUntil(() -> rows.getChildCount() == 5);
        Class<?>[] screens = {ArticleListRuleMagActivity.class, CollectionListActivity.class,
                HistoryListActivity.class, BookmarkActivity.class, DownloadRecordsActivity.class};
        Intent[] intents = new Intent[5];
        for (int i = 0; i < 5; i++) {
            rows.getChildAt(i).performClick();
            intents[i] = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), intents[i].getComponent().getClassName());
        }

        ActivityController<ArticleListRuleMagActivity> rules =
                Robolectric.buildActivity(ArticleListRuleMagActivity.class, intents[0]).setup();
        // Rules show their group in brackets; a rule without one shows 未分组.
        list(rules.get(), "规则管理", "规则一（影视）");
        rule("规则二", null);
        // Posting the change event makes the open screen show the rule saved after it started.
        EventBus.getDefault().post(new OnArticleListRuleChangedEvent());
        list(rules.get(), "规则管理", "规则一（影视）", "规则二（未分组）");
        rules.destroy();

        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class, intents[3]).setup().get();
        // A bookmark row shows title and url on two lines, and clicking it opens the url.
        ListView bookmarkList = list(bookmarks, "书签", "书签一\nhttp://b.org/");
        bookmarkList.performItemClick(bookmarkList.getChildAt(0), 0, 0);
        assertEquals("http://b.org/", shadowOf(bookmarks).getNextStartedActivity().getDataString());

        list(Robolectric.buildActivity(DownloadRecordsActivity.class, intents[4]).setup().get(), "已下载", "a.mp4");
    }
}
