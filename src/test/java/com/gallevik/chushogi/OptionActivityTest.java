/*
 * Runs the options screen under Robolectric and then checks three things: the board view's size
 * and drawn bitmap, the "Options" preferences written by each design and sound button, and the
 * return to the main menu. The expected values assume that a board design of 1, a piece design of
 * 1 and sound off are in place when the test starts.
 */
package com.gallevik.chushogi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The options screen: its board and the design buttons. */
@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {

    @Test
    public void opensDrawsBoardAndDesignButtonsStoreOptions() throws Exception {
        ActivityController<OptionActivity> controller = Robolectric.buildActivity(OptionActivity.class).setup();
        controller.windowFocusChanged(true); // sizes the board and draws it
        // Runs the work posted to the main looper, so the board is sized and drawn before anything
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        OptionActivity activity = controller.get();
        BoardView boardView = activity.findViewById(R.id.boardview1);
        SharedPreferences prefs = activity.getSharedPreferences("Options", Context.MODE_PRIVATE);

        assertTrue(boardView.boardSize > 1);
        assertEquals(boardView.boardSize, boardView.getLayoutParams().width);
        // Height is the width scaled by 920/650 and truncated by the int cast: a boardSize of 650
        // gives 920, and 325 gives 460.
        assertEquals((int) (boardView.boardSize / 650f * 920f), boardView.getLayoutParams().height);
        // the board image is drawn at the top of the view's bitmap (transparent elsewhere)
        Field drawn = BoardView.class.getDeclaredField("nonAnimBitmap");
        drawn.setAccessible(true);
        int half = boardView.boardSize / 2;
        // Full alpha at the centre pixel shows the board was painted there; reflection is used
        // because the bitmap field is private.
        assertEquals(0xff, Color.alpha(((Bitmap) drawn.get(boardView)).getPixel(half, half)));

        // board designs cycle 1, 2, 1; piece designs 1, 2, 3, 1; each press redraws the board
        activity.findViewById(R.id.boarddesgin).performClick();
        assertEquals(2, prefs.getInt("boarddesign", 0));
        activity.findViewById(R.id.boarddesgin).performClick();
        assertEquals(1, prefs.getInt("boarddesign", 0));
        // Three presses go from design 1 through 2 and 3, then wrap back to 1.
        for (int design : new int[]{2, 3, 1}) {
            activity.findViewById(R.id.piecedesign).performClick();
            assertEquals(design, prefs.getInt("piecedesign", 0));
        }
        activity.findViewById(R.id.sound).performClick();
        // The false default also makes this fail if the press never wrote the key.
        assertTrue(prefs.getBoolean("sound", false));

        // the way out opens the main menu and closes this screen
        activity.findViewById(R.id.gobackmain).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Completes the lifecycle after finish so the activity is torn down.
        controller.pause().stop().destroy();
    }
}
