/*
 * Drives the icon gallery screen under Robolectric and checks the rule-type lookup. The first test
 * launches the screen, checks its title and that the grid holds one cell per ImageUrlMapEnum
 * constant below the collapsing toolbar, taps a cell to copy its address to the clipboard, and
 * presses home to finish the screen. The second test checks RuleType's names in order, the round
 * trip from code to title and back, and the fallback for null or unknown input.
 */
package com.example.hikerview.ui.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hikerview.R;
import com.example.hikerview.TestSupport;
import com.example.hikerview.constants.ImageUrlMapEnum;
import com.example.hikerview.ui.rules.enums.RuleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IconsActivityTest {

    @Test
    public void showsIconsFourARowAndCopiesTheTappedOne() {
        Context ctx = RuntimeEnvironment.getApplication();
        IconsActivity icons = Robolectric.buildActivity(IconsActivity.class,
                new Intent(ctx, IconsActivity.class)).setup().get();
        Toolbar toolbar = icons.findViewById(R.id.home_toolbar);
        RecyclerView grid = icons.findViewById(R.id.recyclerView);
        assertEquals("图标库", toolbar.getTitle());
        assertEquals(ImageUrlMapEnum.values().length, grid.getAdapter().getItemCount());
        assertTrue(grid.getTop() >= icons.findViewById(R.id.collapsingToolbar).getBottom());
        View first = grid.getChildAt(0);
        // Cells 0 and 3 share a top edge and cell 4 starts lower, which holds only when each row
        // has exactly four cells.
        assertEquals(first.getTop(), grid.getChildAt(3).getTop());
        assertTrue(grid.getChildAt(4).getTop() > first.getTop());
        assertEquals(Arrays.asList("home_pic4", "icon_360"),
                Arrays.asList(TestSupport.texts(first).get(0), TestSupport.texts(grid.getChildAt(1)).get(0)));
        grid.getChildAt(1).performClick();
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hiker://images/icon_360", cm.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(icons).clickMenuItem(android.R.id.home);
        assertTrue(icons.isFinishing());
    }

    @Test
    public void ruleTypesRoundTripAndFallBackToOther() {
        RuleType.Companion rt = RuleType.Companion;
        assertEquals(Arrays.asList("聚合", "视频", "音频", "直播", "漫画", "阅读", "图集", "资讯", "工具", "其它"),
                Arrays.asList(rt.getNames()));
        for (RuleType type : RuleType.values()) {
            // The check fails for any code that does not come back from its own title.
            assertEquals(type.getCode(), rt.getCode(rt.getTitle(type.getCode())));
        }
        // Null and unknown input both fall back, titles to 其它 and codes to other.
        assertEquals(Arrays.asList("其它", "其它", "other", "other"),
                Arrays.asList(rt.getTitle(null), rt.getTitle("x"), rt.getCode(null), rt.getCode("x")));
    }
}
