package com.example.hikerview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hikerview.ui.home.MainActivity;
import com.example.hikerview.ui.setting.office.BaseSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app under Robolectric as its host, from the launcher to
 * the hub, prints what the hub shows and saves it as target/screenshots/hub.png. Not a test (its
 * name does not end in Test): run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The hub is reached from the launcher, so this also runs whatever the launcher does on
        // start.
        BaseSettingActivity hub = TestSupport.follow(main, BaseSettingActivity.class);
        RecyclerView rows = hub.findViewById(R.id.recyclerView);
        // Waits for all five hub rows, since drawing earlier would save a half-filled list.
        TestSupport.waitUntil(() -> rows.getChildCount() == 5);
        System.out.println("== " + hub.getTitle());
        for (String row : TestSupport.texts(rows)) {
            System.out.println("   " + row);
        }
        View root = hub.getWindow().getDecorView();
        // The qualifiers fix the screen at 360x640 dp at xhdpi, 2 px a dp, which is 720x1280
        // pixels. The bitmap takes the decor view's size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes draw paint real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/hub.png");
        // Creates target/screenshots when it is missing. The path is relative to the working
        // directory.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("== screen saved to " + out.getAbsolutePath());
    }
}
