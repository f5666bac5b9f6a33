/*
 * Exercises the online lobby screen against Firestore's "GameRooms/Lobby" document under
 * Robolectric. openLobby writes the document with four free rooms plus any overrides, builds the
 * screen, lets its listener receive the first snapshot and types a name. Tests then tap a room's
 * join button and answer the side and time dialog where one appears. Finally they read back the
 * document, the "MyTestApp" preferences and the started intent. The helpers idle the main looper
 * after each step so Firestore tasks, listeners and dialogs can finish before anything is read.
 */
package com.gallevik.chushogi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The online lobby with the Firestore stand-in: the name, joining, leaving and the room list. */
@RunWith(RobolectricTestRunner.class)
public class OnlineLobbyActivityTest {

    private ActivityController<OnlineLobbyActivity> controller;

    @After
    public void tearDown() {
        // Idling after the destroy runs the work the destroy queued before the next test writes
        // the document again.
        controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void nameIsKeptCutOrAnonymous() {
        OnlineLobbyActivity lobby = openLobby();
        EditText name = lobby.findViewById(R.id.etDiviceUserName);
        // The name typed by openLobby is saved to the preferences as soon as it is set.
        assertEquals("Hanako", savedName());

        // Twenty letters are cut to the first sixteen and saved that way, with a toast.
        name.setText("ABCDEFGHIJKLMNOPQRST");
        assertEquals("ABCDEFGHIJKLMNOP", name.getText().toString());
        assertEquals("ABCDEFGHIJKLMNOP", savedName());
        assertEquals(lobby.getString(R.string.message_too_many_letters), ShadowToast.getTextOfLatestToast());

        // Each input holds a single quote, a double quote, a backslash or a line break.
        for (String bad : new String[]{"O'Neil", "say \"hi\"", "back\\slash", "two\nlines"}) {
            // Resetting to a valid name first means each "Anonymous" below comes from this input
            // and not from the previous one.
            name.setText("Hanako");
            name.setText(bad);
            assertEquals("Anonymous", name.getText().toString());
            assertEquals("Anonymous", savedName());
        }
        assertEquals(lobby.getString(R.string.message_prohibited_input), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstPlayerChoosesSideAndTime() {
        OnlineLobbyActivity lobby = openLobby();
        // Room 1 is empty, so the first player is asked for side and time.
        lobby.findViewById(R.id.btnJoinGR1).performClick();
        idle();

        // White and 600 s per game: the room is written to the Lobby document as chosen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) dialog.findViewById(R.id.radioButton2)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.radioButton5)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        DocumentSnapshot doc = readLobby();
        // The black seat stays "-" because the player chose white.
        assertEquals("-", doc.get("GR1BlackPlayerName"));
        assertEquals("Hanako", doc.get("GR1WhitePlayerName"));
        assertEquals(600L, (long) doc.getLong("GR1MaxTime"));
        // 1 is stored for the per-game choice, where openLobby seeds 0.
        assertEquals(1L, (long) doc.getLong("GR1PerMovePerGame"));
    }

    @Test
    public void laterPlayerTakesFreeSeat() {
        // Room 2's black seat is already taken, so joining needs no dialog and takes the white
        // seat.
        OnlineLobbyActivity lobby = openLobby("GR2BlackPlayerName", "Kenji");
        lobby.findViewById(R.id.btnJoinGR2).performClick();
        idle();

        // null here means no dialog was shown during this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        DocumentSnapshot doc = readLobby();
        assertEquals("Kenji", doc.get("GR2BlackPlayerName"));
        assertEquals("Hanako", doc.get("GR2WhitePlayerName"));
        // The default 99 tells "never written" apart from 0; 1 goes with the white seat taken
        // here.
        assertEquals(1, prefs().getInt("DeviceBlackOrWhite", 99));
        // Both seats are taken, so the match starts.
        assertEquals(OnlineMatchActivity.class.getName(), started(lobby));
    }

    @Test
    public void fullRoomIsWatched() {
        OnlineLobbyActivity lobby = openLobby("GR3BlackPlayerName", "Kenji", "GR3WhitePlayerName", "Yuki");
        lobby.findViewById(R.id.btnJoinGR3).performClick();
        idle();

        // With both seats taken, 0 is stored and the match screen still opens, to watch.
        assertEquals(0, prefs().getInt("DeviceBlackOrWhite", 99));
        assertEquals(OnlineMatchActivity.class.getName(), started(lobby));
    }

    @Test
    public void leavingFreesTheSeat() {
        OnlineLobbyActivity lobby = openLobby();

        // Tapping a room again after the dialog leaves it.
        joinWithDefaults(lobby);
        assertEquals("Hanako", readLobby().get("GR0BlackPlayerName"));
        lobby.findViewById(R.id.btnJoinGR0).performClick();
        idle();
        // The second tap on the same room releases the seat it holds.
        assertEquals("-", readLobby().get("GR0BlackPlayerName"));

        // So does leaving the screen while the dialog is open; its OK then joins nothing.
        lobby.findViewById(R.id.btnJoinGR0).performClick();
        idle();
        // Pausing with the dialog up frees the seat, and OK after resuming writes nothing.
        controller.pause().resume();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("-", readLobby().get("GR0BlackPlayerName"));

        // So does the main menu button, which goes back to the main menu.
        joinWithDefaults(lobby);
        assertEquals("Hanako", readLobby().get("GR0BlackPlayerName"));
        lobby.findViewById(R.id.btnMain).performClick();
        idle();
        assertEquals("-", readLobby().get("GR0BlackPlayerName"));
        assertEquals(MainActivity.class.getName(), started(lobby));
        assertTrue(lobby.isFinishing());
    }

    @Test
    public void roomListFollowsLobbyDocument() {
        OnlineLobbyActivity lobby = openLobby();
        // Another player writes room 1.
        lobbyDoc().set(Map.of("GR1BlackPlayerName", "Kenji", "GR1BlackPlayerRate", 1234, "GR1MaxTime", 600,
                "GR1PerMovePerGame", 1, "GR1TimeStamp", "20250102120000"), SetOptions.merge());
        idle();

        assertEquals("Kenji(1234)", text(lobby, R.id.tvBlackPlayerGR1));
        // The white seat keeps openLobby's free name and rate, shown in the same name(rate) form.
        assertEquals("-(1000)", text(lobby, R.id.tvWhitePlayerGR1));
        assertEquals("600sec/game", text(lobby, R.id.tvTimeGR1));
        // The timestamp string is shown reformatted as a date with dashes.
        assertTrue(text(lobby, R.id.tvTimeStamp).contains("2025-01-02"));
    }

    /**
     * Writes the Lobby document (the seed's four free rooms, then the given field/value pairs),
     * opens the lobby, lets its listener's first event arrive and types the name Hanako.
     */
    private OnlineLobbyActivity openLobby(Object... fields) {
        // Each of rooms 0 to 3 has both seats free as "-" at rate 1000, 60 as time and 0 as the
        // per-move or per-game choice.
        Map<String, Object> rooms = new HashMap<>();
        for (int i = 0; i < 4; i++) {
            rooms.put("GR" + i + "BlackPlayerName", "-");
            rooms.put("GR" + i + "WhitePlayerName", "-");
            rooms.put("GR" + i + "BlackPlayerRate", 1000);
            rooms.put("GR" + i + "WhitePlayerRate", 1000);
            rooms.put("GR" + i + "MaxTime", 60);
            rooms.put("GR" + i + "PerMovePerGame", 0);
            rooms.put("GR" + i + "TimeStamp", "20250101000000");
        }
        // fields alternates key and value; putting them after the seed lets them override it, and
        // an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            rooms.put((String) fields[i], fields[i + 1]);
        }
        // set without merge replaces the whole document, so nothing from an earlier test remains.
        lobbyDoc().set(rooms);
        controller = Robolectric.buildActivity(OnlineLobbyActivity.class).setup();
        // Lets the lobby's listener receive the document before the name is typed.
        idle();
        ((EditText) controller.get().findViewById(R.id.etDiviceUserName)).setText("Hanako");
        return controller.get();
    }

    private static String started(OnlineLobbyActivity lobby) {
        // Takes the next started intent off the shadow, so each call sees a newer one.
        return shadowOf(lobby).getNextStartedActivity().getComponent().getClassName();
    }

    /** Joins room 0 as the first player and presses OK on the dialog's defaults (black, 60 s). */
    private static void joinWithDefaults(OnlineLobbyActivity lobby) {
        lobby.findViewById(R.id.btnJoinGR0).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static DocumentReference lobbyDoc() {
        return FirebaseFirestore.getInstance().collection("GameRooms").document("Lobby");
    }

    private static DocumentSnapshot readLobby() {
        // The read completes while the main looper is idled, after which getResult returns the
        // snapshot.
        Task<DocumentSnapshot> task = lobbyDoc().get();
        idle();
        return task.getResult();
    }

    private static SharedPreferences prefs() {
        // "MyTestApp" holds the device's name and seat choice that the lobby writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyTestApp", Context.MODE_PRIVATE);
    }

    private static String savedName() {
        return prefs().getString("DeviceUserName", null);
    }

    private static String text(OnlineLobbyActivity lobby, int id) {
        return ((TextView) lobby.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
