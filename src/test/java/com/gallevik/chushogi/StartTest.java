/*
 * Finds the launcher activity from the manifest, the way a device would, and builds it with the
 * launch intent. It then checks that the activity is the main menu with all five menu buttons
 * visible. Finally, saveScreen draws the laid-out window into a PNG file.
 */
package com.gallevik.chushogi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: launches the manifest's launcher activity as a device would and saves the screen it
 * shows to target/start-screen.png (or the file named by -Dscreen=...).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsMainMenu() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.gallevik.chushogi");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // Exactly one launcher activity must match; with more than one, get(0) would pick an
        // arbitrary one.
        assertEquals(1, found.size());
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertTrue(activity instanceof MainActivity);
        for (int id : new int[]{R.id.match, R.id.onlinematch, R.id.option, R.id.rule, R.id.othergames}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        saveScreen(activity, new File(System.getProperty("screen", "target/start-screen.png")));
    }

    /** Draws the activity's window into a PNG file. */
    static void saveScreen(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's size from setup's layout; createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile gives a bare name such as shot.png a parent directory, so getParentFile
        // is not null.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
