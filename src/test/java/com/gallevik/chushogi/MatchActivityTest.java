/*
 * Plays matches through MatchActivity under Robolectric. The helpers open the screen, answer its
 * start dialog and tap squares on the board view through BoardTouch. They advance the main looper
 * either by running only due tasks or by 80 ms, which runs the activity's loop once. Tests read
 * state through the Chushogi object the activity holds and through the "Options" preferences; the
 * helpers also write these preferences directly, so the start dialog's negative button continues a
 * chosen position. Ranks and files in the helpers count from 0 on the 12 by 12 board, and the
 * engine is read with 2 added to each.
 */
package com.gallevik.chushogi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** Matches through MatchActivity, its dialogs, its 80 ms loop and BoardView touches. */
@RunWith(RobolectricTestRunner.class)
public class MatchActivityTest {

    /**
     * Set by start; a test that destroys the screen itself sets it to null so tearDown skips it.
     */
    private ActivityController<MatchActivity> controller;
    private MatchActivity activity;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void personMatchPlaysAndDrawsTappedMoves() {
        start(R.id.radioButton1);
        // Rank 3 to rank 5 is two squares, so the pawn has no such move and only the starting
        // situation remains.
        move(3, 0, 5, 0); // a pawn steps one square only: no move
        assertEquals(1, game().getNumOfSituations());
        move(3, 0, 4, 0);
        move(8, 0, 7, 0);

        // The starting situation plus two moves gives 3 situations.
        assertEquals(3, game().getNumOfSituations());
        assertEquals(0, at(3, 0));
        assertEquals(2, at(4, 0));
        assertEquals(-2, at(7, 0));
        // drawn and saved by the loop
        assertEquals(0, game().getRedrawFlag());
        // Saved keys name the last situation's index, 2 in "board2-7-0", with ranks and files
        // counted from 0 as in at().
        assertEquals(3, prefs().getInt("numofsituation", 0));
        assertEquals(-2, prefs().getInt("board2-7-0", 0));
    }

    @Test
    public void eachAiLevelAnswersThePerson() {
        int[] radios = {R.id.radioButton2, R.id.radioButton3, R.id.radioButton4, R.id.radioButton5};
        int[] levels = {1, 4, 5, 6};
        // files[i] pairs with levels[i]; each file's pawn has an empty square ahead for the
        // person's move.
        int[] files = {0, 1, 2, 4}; // pawns with an empty square in front
        start(0);
        for (int i = 0; i < levels.length; i++) {
            if (i > 0) {
                click(R.id.imagebutton5); // the start dialog again
            }
            startDialog(radios[i], AlertDialog.BUTTON_POSITIVE);
            // The start dialog decides the person's side, and a flipped board means the person
            // plays black.
            boolean personBlack = game().boardFlipFlag == -1;
            if (personBlack) {
                tick(); // the AI (white) moves first
                assertEquals(2, game().getNumOfSituations());
                move(8, files[i], 7, files[i]);
                assertEquals(-2, at(7, files[i]));
            } else {
                move(3, files[i], 4, files[i]);
                assertEquals(2, at(4, files[i]));
            }
            tick();
            // the AI has answered and the person is to move again
            assertEquals(personBlack ? 4 : 3, game().getNumOfSituations());
            assertEquals(personBlack ? -1 : 1, game().getWhichTurn(game().getNumOfSituations() - 1));
            // The person's side is stored as 3 and the AI's side as the chosen level.
            assertEquals(personBlack ? levels[i] : 3, prefs().getInt("whiteplayer", 0));
            assertEquals(personBlack ? 3 : levels[i], prefs().getInt("blackplayer", 0));
        }
    }

    @Test
    public void aiLevelsPlayWithTheirCharactersAfterOk() {
        int[] radios = {R.id.radioButton3, R.id.radioButton4, R.id.radioButton5};
        start(0);
        for (int i = 0; i < radios.length; i++) {
            if (i > 0) {
                click(R.id.imagebutton5);
            }
            startDialog(radios[i], AlertDialog.BUTTON_POSITIVE); // a new Chushogi
            tick(); // an AI with white moves first and saves its game
            // the lion takes an undefended dragon king (800) or two pawns (100 each) that can't
            // be retaken; with every piece worth 1 the pawns would be more
            save(4 + i, new int[][]{{0, 0, 20}, {11, 11, -20}, {6, 5, -8}, {5, 5, 2}, {4, 5, 2}, {8, 7, 7}});
            click(R.id.imagebutton5);
            startDialog(0, AlertDialog.BUTTON_NEGATIVE);
            tick();
            // -8 on rank 8, file 7 means the lion took the dragon king there rather than the two
            // pawns.
            assertEquals("level " + (i + 1), -8, at(8, 7));
        }
    }

    @Test
    public void historyBackForwardAndOverwrite() {
        start(R.id.radioButton1);
        move(3, 0, 4, 0);
        move(8, 0, 7, 0);
        click(R.id.imagebutton1);
        click(R.id.imagebutton1);
        click(R.id.imagebutton1); // never below situation 1
        assertEquals(1, game().getNumOfSituations());
        assertEquals(2, at(3, 0));
        click(R.id.imagebutton2);
        assertEquals(2, game().getNumOfSituations());
        assertEquals(2, at(4, 0));
        // Back to situation 1 again, so a later situation exists when the square is tapped.
        click(R.id.imagebutton1);

        tap(5, 5); // later situations exist: asks before overwriting
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.message_overwrite), shadowOf(dialog).getMessage());
        // Accepting the prompt drops the later situations before the next move is tapped.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        move(3, 1, 4, 1);

        assertEquals(2, game().getNumOfSituations());
        // A turn of 0 at index 2 shows that situation is now empty.
        assertEquals(0, game().getWhichTurn(2)); // the later situations are gone
        assertEquals(2, at(4, 1));
        assertEquals(2, at(3, 0));
    }

    @Test
    public void continueRestoresTheSavedGame() {
        start(R.id.radioButton1);
        move(3, 0, 4, 0);
        move(8, 5, 7, 5);
        // The snapshot is taken before the destroy, so the continued game can be compared square
        // by square and by turn.
        int[] saved = board(game());
        controller.pause().stop().destroy();

        // Radio 0 keeps the start dialog open, so its negative button continues the saved game
        // instead of starting anew.
        start(0);
        startDialog(0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, game().getNumOfSituations());
        assertEquals(Arrays.toString(saved), Arrays.toString(board(game())));
        move(3, 1, 4, 1); // white is to move and plays on
        assertEquals(4, game().getNumOfSituations());
    }

    @Test
    public void promotionDialogPromotesOrStays() {
        restore(new int[][]{{0, 0, 20}, {11, 11, -20}, {4, 6, -2}, {7, 2, 2}});
        move(4, 6, 3, 6); // black pawn enters the zone
        // The pawn has not moved yet: the move waits on the promotion dialog.
        assertEquals(-2, at(4, 6));
        ShadowDialog.getLatestDialog().findViewById(R.id.promoteimageview).performClick();
        tick();
        assertEquals(-22, at(3, 6));

        move(7, 2, 8, 2); // white pawn enters the zone
        ShadowDialog.getLatestDialog().findViewById(R.id.stayimageview).performClick();
        tick();
        assertEquals(2, at(8, 2));
        // The flag is back to 0, and 4 situations are the start, the saved position and the two
        // moves.
        assertEquals(0, game().getPromotionFlag());
        assertEquals(4, game().getNumOfSituations());
    }

    @Test
    public void lionCapturesTwoPiecesInTwoSteps() {
        restore(new int[][]{{0, 0, 20}, {11, 11, -20}, {6, 5, -8}, {5, 5, 2}, {4, 5, 2}});
        tap(6, 5);
        tap(5, 5); // first step is pending
        // After the first step the board is unchanged and the engine holds only the pending step.
        assertEquals(7, game().getMiddleMove(2));
        tap(4, 5);
        // The third tap completes the double capture; the tick lets the loop apply and draw it.
        tick();

        assertEquals(0, at(6, 5));
        assertEquals(0, at(5, 5));
        assertEquals(-8, at(4, 5));
        int n = game().getNumOfSituations() - 1;
        assertEquals(5, game().getMiddleLastMoveAndElse(n, 3));
        assertEquals(2, game().getMiddleLastMoveAndElse(n, 8));
        assertEquals(2, game().getMiddleLastMoveAndElse(n, 9));
        BoardView boardView = activity.findViewById(R.id.boardview1);
        assertEquals(12, boardView.takenWhitePiece[1]); // both pawns drawn as taken
    }

    @Test
    public void checkmateShowsTheEndDialog() {
        restore(new int[][]{{0, 0, 20}, {11, 11, -20}, {2, 1, -19}, {2, 2, -19}});
        move(2, 2, 1, 1); // protected gold mates the king in the corner
        idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.message_black_checkmate), shadowOf(dialog).getMessage());
        // After the end no procedure is running, and gameJudge reports 1 for black's mate here.
        assertEquals(0, game().getProcedureStartFlag());
        assertEquals(1, game().gameJudge());
    }

    @Test
    public void leaveButtonClosesTheScreenAndDestroyStopsTheLoop() {
        start(R.id.radioButton1);
        click(R.id.imagebutton6);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The leave button both starts the main menu and finishes this screen.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        start(R.id.radioButton1); // this time the system closes the screen
        controller.pause().stop().destroy();
        // Cleared so tearDown does not destroy the same screen twice.
        controller = null;
        // The loop's Handler and Runnable are private and read by reflection; after destroy no
        // callback of that runnable may stay queued.
        Handler handler = ReflectionHelpers.getField(activity, "handler");
        assertFalse(handler.hasCallbacks(ReflectionHelpers.getField(activity, "runnable")));
    }

    @Test
    public void loopGoesOnAfterAFailedTick() {
        restore(new int[][]{{0, 0, 20}, {11, 11, -20}, {2, 1, -19}, {2, 2, -19}});
        // In the background, after the state is saved, the end dialog can't be shown.
        controller.pause().stop().saveInstanceState(new Bundle());
        move(2, 2, 1, 1);
        assertEquals(1, game().gameJudge());
        // After returning, a new game must still play, which shows the loop kept running after the
        // failed tick.
        controller.restart().resume();

        click(R.id.imagebutton5);
        startDialog(R.id.radioButton1, AlertDialog.BUTTON_POSITIVE);
        move(3, 0, 4, 0);
        assertEquals(2, at(4, 0));
    }

    /** Opens a match; radio 0 leaves the start dialog open. */
    private void start(int radio) {
        controller = Robolectric.buildActivity(MatchActivity.class).setup();
        // Reports window focus, as a shown window would receive it, before the screen is used.
        controller.windowFocusChanged(true);
        activity = controller.get();
        // Runs the posted work so the start dialog exists before it is read.
        idle();
        if (radio != 0) {
            startDialog(radio, AlertDialog.BUTTON_POSITIVE);
        }
    }

    private void startDialog(int radio, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With radio 0 the dialog's current choice is kept.
        if (radio != 0) {
            ((RadioButton) dialog.findViewById(radio)).setChecked(true);
        }
        dialog.getButton(button).performClick();
        idle();
    }

    /** Saves a position with black to move as the app does, and continues it (person vs person). */
    private void restore(int[][] pieces) {
        // Black player 3 is the value stored for a person, so both sides are persons.
        save(3, pieces);
        start(0);
        startDialog(0, AlertDialog.BUTTON_NEGATIVE);
    }

    /** Saves a position with black to move, white a person and black the given player. */
    private void save(int blackPlayer, int[][] pieces) {
        // clear() drops every key of the previous game, including squares of other situation
        // indexes, so only the listed pieces exist.
        SharedPreferences.Editor editor = prefs().edit().clear(); // also the last game's squares
        editor.putInt("numofsituation", 2).putInt("whiteplayer", 3).putInt("blackplayer", blackPlayer);
        for (int[] p : pieces) {
            // Written as situation index 1, which is the last one when numofsituation is 2; ranks
            // and files count from 0.
            editor.putInt("board1-" + p[0] + "-" + p[1], p[2]);
        }
        editor.commit();
    }

    private void move(int r1, int f1, int r2, int f2) {
        tap(r1, f1);
        tap(r2, f2);
        // One 80 ms tick lets the loop apply and draw the move.
        tick();
    }

    private void tap(int rank, int file) {
        BoardTouch.tap(activity.findViewById(R.id.boardview1), game(), rank, file);
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Chushogi game() {
        return activity.chushogiMatch;
    }

    private int at(int rank, int file) {
        // Adds 2 to rank and file for the engine, so at(7, 0) reads square (9, 2) of the last
        // situation.
        return game().getPieceOnBoard(game().getNumOfSituations() - 1, rank + 2, file + 2);
    }

    private static int[] board(Chushogi g) {
        // Holds 144 squares row by row, then the turn in the last slot; i = 13 reads rank 1, file
        // 1, engine square (3, 3).
        int[] b = new int[145];
        for (int i = 0; i < 144; i++) {
            b[i] = g.getPieceOnBoard(g.getNumOfSituations() - 1, i / 12 + 2, i % 12 + 2);
        }
        b[144] = g.getWhichTurn(g.getNumOfSituations() - 1);
        return b;
    }

    private SharedPreferences prefs() {
        // "Options" is the preference file the activity saves its game in.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE);
    }

    private static void tick() {
        // Moves the looper clock on by 80 ms so the loop runs once; idle() alone runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
