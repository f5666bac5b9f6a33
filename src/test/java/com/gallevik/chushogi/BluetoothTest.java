package com.gallevik.chushogi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

/** A Bluetooth match of MatchActivity, with Robolectric's Bluetooth shadows as the peer device. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void hostAcceptsGuestAndExchangesMoves() throws Exception {
        ActivityController<MatchActivity> controller = startBluetoothMatch(AlertDialog.BUTTON_POSITIVE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        RecordingAdapterShadow radio = Shadow.extract(adapter);
        await(() -> radio.serverSocket != null);
        BluetoothSocket socket = shadowOf(radio.serverSocket).deviceConnected(adapter.getRemoteDevice(ADDRESS));
        Bluetooth bt = ReflectionHelpers.getField(controller.get(), "mBt");
        await(bt::isConnected);

        // The guest plays white and moves first; the host answers with black.
        receive(controller.get(), socket, 3, 0, 4, 0);
        send(controller.get(), socket, 8, 5, 7, 5);
        hangUp(socket, bt);
        controller.pause().stop().destroy();
    }

    @Test
    public void guestConnectsToFoundHostAndExchangesMoves() throws Exception {
        ActivityController<MatchActivity> controller = startBluetoothMatch(AlertDialog.BUTTON_NEGATIVE);
        MatchActivity activity = controller.get();
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        BluetoothDevice host = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(host).setName("Host");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, host));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, list.getCount());
        assertEquals("Host", list.getItemAtPosition(0));

        list.performItemClick(null, 0, 0);
        // Robolectric hands every device the same socket.
        BluetoothSocket socket = host.createRfcommSocketToServiceRecord(UUID.randomUUID());
        Bluetooth bt = ReflectionHelpers.getField(activity, "mBt");
        await(bt::isConnected);

        // The guest plays white and moves first.
        send(activity, socket, 3, 0, 4, 0);
        receive(activity, socket, 8, 0, 7, 0);
        // Closing the screen ends the connection.
        controller.pause().stop().destroy();
        assertFalse(bt.isConnected());
    }

    /** Opens a match, picks Bluetooth in the start dialog and then a role in the chooser. */
    private static ActivityController<MatchActivity> startBluetoothMatch(int role) {
        ActivityController<MatchActivity> controller = Robolectric.buildActivity(MatchActivity.class).setup();
        controller.windowFocusChanged(true);
        shadowOf(getMainLooper()).idle();
        AlertDialog start = (AlertDialog) ShadowDialog.getLatestDialog();
        start.findViewById(R.id.radioButton6).performClick();
        start.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The next tick of the game loop opens the host/guest chooser.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(80));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(start, chooser);
        // The radio of a new device is off; the app only asks the user to turn it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        chooser.getButton(role).performClick();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /** The local player moves by taps; the game loop must send the new board as one line. */
    private static void send(MatchActivity activity, BluetoothSocket socket, int r1, int f1, int r2, int f2) throws Exception {
        Chushogi game = activity.chushogiMatch;
        String expected = message(game, r1, f1, r2, f2) + "\n";
        BoardView board = activity.findViewById(R.id.boardview1);
        BoardTouch.tap(board, game, r1, f1);
        BoardTouch.tap(board, game, r2, f2);
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        await(() -> {
            while (sink.available() > 0) {
                sent.write(sink.read());
            }
            return sent.toString("UTF-8").endsWith("\n");
        });
        assertEquals(expected, sent.toString("UTF-8"));
    }

    /** The peer's message must become the engine's new position and be drawn by the game loop. */
    private static void receive(MatchActivity activity, BluetoothSocket socket, int r1, int f1, int r2, int f2) throws Exception {
        Chushogi game = activity.chushogiMatch;
        int n = game.getNumOfSituations();
        int piece = game.getPieceOnBoard(n - 1, r1 + 2, f1 + 2);
        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        feeder.write((message(game, r1, f1, r2, f2) + "\n").getBytes(StandardCharsets.UTF_8));
        feeder.flush();
        await(() -> game.getNumOfSituations() > n);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(80));
        assertEquals(n + 1, game.getNumOfSituations());
        assertEquals(piece, game.getPieceOnBoard(n, r2 + 2, f2 + 2));
        assertEquals(0, game.getPieceOnBoard(n, r1 + 2, f1 + 2));
        assertEquals(-Integer.signum(piece), game.getWhichTurn(n));
        // The loop clears the flag only where it draws a received position.
        assertEquals(0, game.blueToothMessageReceived);
    }

    /** The peer hangs up: the activity's connection must end. */
    private static void hangUp(BluetoothSocket socket, Bluetooth bt) throws Exception {
        shadowOf(socket).getInputStreamFeeder().close();
        await(() -> !bt.isConnected());
    }

    /**
     * The message after a plain move from (r1, f1) to (r2, f2) in the shown position: 144 board
     * values, then from, no middle square, to, the piece, no captures and the side to move.
     */
    private static String message(Chushogi game, int r1, int f1, int r2, int f2) {
        int n = game.getNumOfSituations() - 1;
        int[] cells = new int[144];
        for (int i = 0; i < 144; i++) {
            cells[i] = game.getPieceOnBoard(n, i / 12 + 2, i % 12 + 2);
        }
        int piece = cells[r1 * 12 + f1];
        cells[r1 * 12 + f1] = 0;
        cells[r2 * 12 + f2] = piece;
        StringBuilder text = new StringBuilder();
        for (int cell : cells) {
            text.append(cell).append(',');
        }
        return text.append(r1 + "," + f1 + ",-2,-2," + r2 + "," + f2 + "," + piece + ",0,0," + -Integer.signum(piece)).toString();
    }

    private interface Check {
        boolean done() throws Exception;
    }

    /** Runs the main looper and the game loop's ticks until check is done, for at most 10 s. */
    private static void await(Check check) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!check.done()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(80));
            Thread.sleep(10);
        }
    }
}
