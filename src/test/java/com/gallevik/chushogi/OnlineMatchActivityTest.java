package com.gallevik.chushogi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The online match through OnlineMatchActivity, GameRoom and the Firestore stand-in: this device
 * is "Alice" (1000) in room 2, the other device "Bob" (1200) writes the room as GameRoom does.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMatchActivityTest {

    private static final int ROOM = 2;

    @Test
    public void movesGoThroughTheRoomBothWays() {
        ActivityController<OnlineMatchActivity> controller = join(1);
        OnlineMatchActivity activity = controller.get();
        Chushogi game = activity.chushogiOnlineMatch;
        BoardView view = activity.findViewById(R.id.boardview1);

        // White's go-between steps forward: the room holds the new board, black to move.
        tapMove(view, game, 4, 3, 5, 3);
        String written = (String) room().get("BoardInfo");
        String[] board = written.split(",");
        assertEquals("0", board[4 * 12 + 3]);
        assertEquals("1", board[5 * 12 + 3]);
        assertEquals(-1L, (long) room().getLong("WhichTurn"));

        // Black's turn belongs to the other device: taps here move nothing and write nothing.
        tapMove(view, game, 7, 3, 6, 3);
        assertEquals(written, room().get("BoardInfo"));
        assertEquals(2, game.getNumOfSituations());

        // Bob's reply reaches the engine.
        opponentMoves(7, 3, 6, 3);
        assertEquals(3, game.getNumOfSituations());
        assertEquals(-1, game.getPieceOnBoard(2, 6 + 2, 3 + 2));
        assertEquals(1, game.getWhichTurn(2));

        // Second round: Bob takes the go-between, and the board shows it as a lost white piece.
        tapMove(view, game, 3, 0, 4, 0);
        opponentMoves(6, 3, 5, 3);
        assertEquals(5, game.getNumOfSituations());
        assertEquals(-1, game.getPieceOnBoard(4, 5 + 2, 3 + 2));
        assertEquals(1, view.takenWhitePiece[0]);

        controller.pause().stop().destroy();
    }

    @Test
    public void resignWritesResultAndShowsRatingChange() {
        ActivityController<OnlineMatchActivity> controller = join(-1);
        OnlineMatchActivity activity = controller.get();

        activity.findViewById(R.id.imagebutton6).performClick();
        idle();
        // The result reaches the room, and the seats are released for the next players.
        assertEquals(8L, (long) room().getLong("GameResult"));
        assertEquals("-", lobby().get("GR" + ROOM + "BlackPlayerName"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.message_black_resigned), shadowOf(dialog).getMessage());
        // Black lost, 1000 against 1200: 1000 + 32 * (0 - 0.24).
        assertEquals(992, rate(activity));

        // After the end the same button leads back to the lobby.
        activity.findViewById(R.id.imagebutton6).performClick();
        assertEquals(OnlineLobbyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void opponentTimeoutEndsMatch() throws InterruptedException {
        ActivityController<OnlineMatchActivity> controller = join(1);
        OnlineMatchActivity activity = controller.get();
        tapMove(activity.findViewById(R.id.boardview1), activity.chushogiOnlineMatch, 4, 3, 5, 3);

        // Black's clock started two minutes ago (the clock is the wall clock, not the looper's).
        Map<String, Object> stamp = new HashMap<>();
        stamp.put("TimeStamp", stamp(120));
        roomRef().set(stamp, SetOptions.merge());
        // The timer ticks every real second; the tick after the end stops it and frees the room.
        for (int i = 0; i < 100 && !"-".equals(lobby().get("GR" + ROOM + "WhitePlayerName")); i++) {
            Thread.sleep(100);
        }
        assertEquals("-", lobby().get("GR" + ROOM + "WhitePlayerName"));
        assertEquals(10L, (long) room().getLong("GameResult"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.message_black_timeout), shadowOf(dialog).getMessage());
        // White won, 1000 against 1200: 1000 + 32 * (1 - 0.24).
        assertEquals(1024, rate(activity));
        controller.pause().stop().destroy();
    }

    @Test
    public void mateEndsTheMatchOnceAndTheLobbyButtonStopsFollowingTheRoom() {
        ActivityController<OnlineMatchActivity> controller = join(1);
        OnlineMatchActivity activity = controller.get();
        // White to move: the gold steps next to the black king, guarded by the rook.
        String[] board = new String[144];
        Arrays.fill(board, "0");
        board[0] = "20";
        board[9 * 12 + 10] = "19";
        board[5 * 12 + 10] = "5";
        board[11 * 12 + 11] = "-20";
        writeRoom(String.join(",", board));
        idle();
        tapMove(activity.findViewById(R.id.boardview1), activity.chushogiOnlineMatch, 9, 10, 10, 10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.message_white_checkmate), shadowOf(dialog).getMessage());
        assertEquals(1024, rate(activity));

        // A later write to the room (Bob's clock) ends nothing a second time.
        roomRef().set(Map.of("BlackTime", 30), SetOptions.merge());
        idle();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // The lobby button closes the screen, and the room's next writes no longer reach it.
        activity.findViewById(R.id.imagebutton6).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        writeRoom(String.join(",", board));
        idle();
        GameRoom room = ReflectionHelpers.getField(activity, "GR");
        assertEquals(-1, room.whichTurn);
    }

    /** Both seats of room 2 taken, a fresh starting room, and this device's prefs for side. */
    private static ActivityController<OnlineMatchActivity> join(int side) {
        Map<String, Object> lobby = new HashMap<>();
        for (int r = 0; r < 4; r++) {
            String p = "GR" + r;
            boolean mine = r == ROOM;
            lobby.put(p + "WhitePlayerName", mine ? (side == 1 ? "Alice" : "Bob") : "-");
            lobby.put(p + "BlackPlayerName", mine ? (side == 1 ? "Bob" : "Alice") : "-");
            lobby.put(p + "WhitePlayerRate", mine && side == -1 ? 1200 : 1000);
            lobby.put(p + "BlackPlayerRate", mine && side == 1 ? 1200 : 1000);
            lobby.put(p + "MaxTime", 60);
            lobby.put(p + "PerMovePerGame", 0);
            lobby.put(p + "TimeStamp", stamp(0));
        }
        db().collection("GameRooms").document("Lobby").set(lobby);
        Chushogi start = new Chushogi();
        StringBuilder board = new StringBuilder();
        for (int i = 0; i < 144; i++) {
            board.append(i == 0 ? "" : ",").append(start.getPieceOnBoard(0, i / 12 + 2, i % 12 + 2));
        }
        start.Chushogifinalize();
        writeRoom(board.toString());

        RuntimeEnvironment.getApplication().getSharedPreferences("MyTestApp", Context.MODE_PRIVATE)
                .edit().putInt("DeviceRoomNum", ROOM).putInt("DeviceBlackOrWhite", side)
                .putString("DeviceUserName", "Alice").putInt("DeviceUserRate", 1000).commit();
        ActivityController<OnlineMatchActivity> controller = Robolectric.buildActivity(OnlineMatchActivity.class).setup();
        idle();
        BoardView view = controller.get().findViewById(R.id.boardview1);
        if (view.boardSize == 1) {
            controller.windowFocusChanged(true);
        }
        assertTrue(view.boardSize > 1);
        return controller;
    }

    private static void tapMove(BoardView view, Chushogi game, int fromRank, int fromFile, int toRank, int toFile) {
        BoardTouch.tap(view, game, fromRank, fromFile);
        BoardTouch.tap(view, game, toRank, toFile);
        idle();
    }

    /** Black's move as Bob's device writes it: the whole room, white to move, a fresh clock. */
    private static void opponentMoves(int fromRank, int fromFile, int toRank, int toFile) {
        String[] board = ((String) room().get("BoardInfo")).split(",");
        board[toRank * 12 + toFile] = board[fromRank * 12 + fromFile];
        board[fromRank * 12 + fromFile] = "0";
        writeRoom(String.join(",", board));
        idle();
    }

    /** The room document as GameRoom.writeToDB writes it, white to move. */
    private static void writeRoom(String board) {
        Map<String, Object> data = new HashMap<>();
        data.put("BoardInfo", board);
        data.put("WhichTurn", 1);
        data.put("WhiteTime", 60);
        data.put("BlackTime", 60);
        data.put("GameResult", 0);
        data.put("TimeStamp", stamp(0));
        roomRef().set(data);
    }

    /** UTC yyyyMMddHHmmss, secondsAgo before now. */
    private static String stamp(int secondsAgo) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.add(Calendar.SECOND, -secondsAgo);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(cal.getTimeZone());
        return format.format(cal.getTime());
    }

    private static int rate(OnlineMatchActivity activity) {
        return activity.getSharedPreferences("MyTestApp", Context.MODE_PRIVATE).getInt("DeviceUserRate", 0);
    }

    private static FirebaseFirestore db() {
        return FirebaseFirestore.getInstance();
    }

    private static DocumentReference roomRef() {
        return db().collection("GameRooms").document("GameRoom" + ROOM);
    }

    private static DocumentSnapshot room() {
        return read(roomRef());
    }

    private static DocumentSnapshot lobby() {
        return read(db().collection("GameRooms").document("Lobby"));
    }

    private static DocumentSnapshot read(DocumentReference ref) {
        Task<DocumentSnapshot> task = ref.get();
        idle();
        return task.getResult();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
