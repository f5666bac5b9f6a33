/*
 * Drives the main menu under Robolectric and checks the intents its buttons start. Each test
 * builds MainActivity through its full setup, taps buttons and reads started intents off the
 * activity's shadow, then takes the screen through pause, stop and destroy. The rules button is
 * checked against the default locale. The other-games button is checked through the dialog it
 * shows and the icon tapped in it. The match, online and options buttons are checked by the class
 * of the started screen, including that a double tap starts only one.
 */
package com.gallevik.chushogi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** The main menu's buttons: rules, other games, match, online and options. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void rulesOpenArticleForDeviceLanguage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The default locale is global to the JVM, so it is saved here and put back in the finally
        // block; otherwise a failed assertion would leave a changed language for later tests.
        Locale saved = Locale.getDefault();
        try {
            // Each listed language opens its own Wikipedia; any other language the English one.
            for (String lang : new String[]{"ja", "fr", "ru", "zh", "vi"}) {
                Locale.setDefault(new Locale(lang));
                // For "ja" the started link's host must be ja.wikipedia.org; only the host is
                // compared, not the path.
                assertEquals(lang + ".wikipedia.org", clickAndView(activity, R.id.rule).getHost());
            }
            // German is not among the listed languages, so the whole English link is compared.
            Locale.setDefault(Locale.GERMAN);
            assertEquals("https://en.wikipedia.org/wiki/Chu_shogi",
                    clickAndView(activity, R.id.rule).toString());
        } finally {
            Locale.setDefault(saved);
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void otherGamesShowsNineIconsAndOpensLink() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.othergames).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second tap comes while the dialog is already up; the checks below read only the
        // latest dialog.
        activity.findViewById(R.id.othergames).performClick(); // again while it shows
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // A fully transparent 512 by 512 bitmap; each icon's bitmap must differ from it.
        Bitmap blank = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        for (int id : new int[]{R.id.nchessview, R.id.makrukview, R.id.sittuyinview, R.id.sittuyinfreeview,
                R.id.chessproblemsview, R.id.chessopeningsview, R.id.chesssolverview,
                R.id.daishogiview, R.id.shoshogiview}) {
            ImageView icon = dialog.findViewById(id);
            // The icon is drawn into the shown bitmap.
            assertFalse(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(blank));
        }

        assertTrue(dialog.isShowing());
        // Tapping one icon starts a view intent for its store page and closes the dialog.
        dialog.findViewById(R.id.daishogiview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.gallevik.daishogi",
                link.getData().toString());
        assertFalse(dialog.isShowing());
        controller.pause().stop().destroy();
    }

    @Test
    public void matchOnlineAndOptionsStartTheirScreens() {
        // buttons and screens are parallel arrays: buttons[i] must start screens[i].
        int[] buttons = {R.id.match, R.id.onlinematch, R.id.option};
        Class<?>[] screens = {MatchActivity.class, OnlineLobbyActivity.class, OptionActivity.class};
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = controller.get();
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            activity.findViewById(buttons[i]).performClick(); // a double tap starts one screen
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Any second started intent would show here, so null means the double tap started one
            // screen.
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Brings the menu back to the foreground before the next button, as returning from the
            // started screen would.
            controller.pause().stop().restart().resume(); // the user comes back to the menu
        }
        controller.pause().stop().destroy();
    }

    /** Taps a button and returns the link of the ACTION_VIEW intent it started. */
    private static android.net.Uri clickAndView(Activity activity, int id) {
        // The intent is read right after the click without idling the looper, so the click must
        // start it at once.
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }
}
