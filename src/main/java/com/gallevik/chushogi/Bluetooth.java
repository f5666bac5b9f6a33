package com.gallevik.chushogi;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ArrayAdapter;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The Bluetooth match of MatchActivity: the host listens on an RFCOMM socket, the guest discovers
 * it and connects by name. One message is one line of UTF-8 text ending in '\n'. Received lines
 * reach the activity's current chushogiMatch on the main thread.
 * Everything here runs on the main thread except the accept, connect, read and write threads,
 * which hand their results back through mHandler.
 */
@SuppressLint("MissingPermission")
public class Bluetooth {
    // Both devices must use the same service UUID.
    private static final UUID SERVICE_UUID = UUID.fromString("5674b6ca-fd54-47f6-afae-7c094659b3a5");
    private static final String SERVICE_NAME = "Chushogi";

    private final MatchActivity mActivity;
    private final ArrayAdapter<String> mCandidateServers;
    private final BluetoothAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // Found and bonded devices by name, for connect.
    private final Map<String, BluetoothDevice> mDevices = new HashMap<>();

    // Raised by cancel, so results of older threads are dropped.
    private int mSession;
    private boolean mSearching;
    private Thread mAcceptThread;
    private AtomicReference<BluetoothServerSocket> mServerSocket;
    private BluetoothSocket mConnecting;
    private BluetoothSocket mSocket;
    private Thread mReadThread;
    private ExecutorService mWriter;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                // The adapter came on after turnOn's request, so the search starts now.
                startDiscovery();
            }
        }
    };

    /**
     * candidateServers is the list the guest picks from. servers holds the names picked before;
     * the activity keeps it, and connect finds a name among the found and bonded devices.
     */
    public Bluetooth(MatchActivity activity, ArrayAdapter<String> candidateServers, ArrayAdapter<String> servers) {
        mActivity = activity;
        mCandidateServers = candidateServers;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** Asks the system to turn the adapter on. */
    public void turnOn() {
        if (!mAdapter.isEnabled()) {
            mActivity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    public void startDiscoverable() {
        mActivity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE));
    }

    /** Host: listens in a background thread and keeps the first guest that connects. */
    public void startServer() {
        cancel();
        final int session = mSession;
        final AtomicReference<BluetoothServerSocket> server = new AtomicReference<>();
        mServerSocket = server;
        mAcceptThread = startThread("Bluetooth accept", () -> {
            try {
                // turnOn only asks the user, so the adapter may come on later.
                while (!mAdapter.isEnabled()) {
                    Thread.sleep(200);
                }
                server.set(mAdapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID));
                // cancel interrupts before it reads the socket, so one of the two closes it.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                connected(server.get().accept(), session);
            } catch (IOException | InterruptedException e) {
                Log.v("Chushogi", "Bluetooth server ended: " + e);
            } finally {
                close(server.get());
            }
        });
    }

    /** Guest: lists the bonded devices and every device that discovery finds. */
    public void searchServer() {
        if (!mSearching) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            mActivity.registerReceiver(mReceiver, filter);
            mSearching = true;
        }
        mDevices.clear();
        startDiscovery();
    }

    public void cancelDiscovery() {
        if (mSearching) {
            mActivity.unregisterReceiver(mReceiver);
            mSearching = false;
        }
        mAdapter.cancelDiscovery();
    }

    /** Guest: connects in a background thread to the found or bonded device of that name. */
    public void connect(String name) {
        cancel();
        BluetoothDevice device = mDevices.get(name);
        if (device == null) {
            Log.v("Chushogi", "Bluetooth: no device named " + name);
            return;
        }
        final int session = mSession;
        try {
            final BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
            mConnecting = socket;
            startThread("Bluetooth connect", () -> {
                try {
                    socket.connect();
                    connected(socket, session);
                } catch (IOException e) {
                    Log.v("Chushogi", "Bluetooth connect failed: " + e);
                    close(socket);
                }
            });
        } catch (IOException e) {
            Log.v("Chushogi", "Bluetooth connect: " + e);
        }
    }

    /** Stops the search, the server, a pending connect and the connection. */
    public void cancel() {
        mSession++;
        cancelDiscovery();
        if (mAcceptThread != null) {
            // Closing ends a device's accept; the interrupt ends the wait for the adapter and
            // Robolectric's accept.
            mAcceptThread.interrupt();
            close(mServerSocket.get());
            mAcceptThread = null;
        }
        close(mConnecting);
        mConnecting = null;
        closeConnection();
    }

    public boolean isConnected() {
        return mSocket != null && mSocket.isConnected();
    }

    /** Writes text and a newline on the write thread, so a slow peer never blocks the caller. */
    public void sendMessage(String text) {
        if (mSocket == null) {
            return;
        }
        final byte[] bytes = (text + "\n").getBytes(StandardCharsets.UTF_8);
        final BluetoothSocket socket = mSocket;
        mWriter.execute(() -> {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                Log.v("Chushogi", "Bluetooth write failed: " + e);
            }
        });
    }

    private void startDiscovery() {
        Set<BluetoothDevice> bonded = mAdapter.getBondedDevices();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                addDevice(device);
            }
        }
        if (mAdapter.isDiscovering()) {
            mAdapter.cancelDiscovery();
        }
        mAdapter.startDiscovery();
    }

    private void addDevice(BluetoothDevice device) {
        String name = device == null ? null : device.getName();
        if (name == null) {
            return;
        }
        mDevices.put(name, device);
        if (mCandidateServers.getPosition(name) == -1) {
            mCandidateServers.add(name);
        }
    }

    /** Called on a background thread; the connection starts on the main thread. */
    private void connected(final BluetoothSocket socket, final int session) {
        mHandler.post(() -> {
            if (session != mSession) {
                close(socket);
                return;
            }
            mAcceptThread = null;
            mConnecting = null;
            mSocket = socket;
            mWriter = Executors.newSingleThreadExecutor(r -> new Thread(r, "Bluetooth write"));
            mReadThread = startThread("Bluetooth read", () -> read(socket, session));
        });
    }

    /** Reads one message per line until the connection ends. */
    private void read(final BluetoothSocket socket, final int session) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                final String message = line;
                if (!message.isEmpty()) {
                    mHandler.post(() -> deliver(message, session));
                }
            }
        } catch (IOException e) {
            Log.v("Chushogi", "Bluetooth read ended: " + e);
        }
        // The peer is gone, so isConnected turns false.
        mHandler.post(() -> {
            if (session == mSession && mSocket == socket) {
                closeConnection();
            }
        });
    }

    private void deliver(String message, int session) {
        if (session != mSession) {
            return;
        }
        // Read the field now: a restart replaces chushogiMatch.
        mActivity.chushogiMatch.receiveMessage(message);
    }

    private void closeConnection() {
        if (mReadThread != null) {
            // Closing the socket ends a device's read; the interrupt ends a piped stream's wait.
            mReadThread.interrupt();
            mReadThread = null;
        }
        if (mWriter != null) {
            mWriter.shutdownNow();
            mWriter = null;
        }
        close(mSocket);
        mSocket = null;
    }

    private static Thread startThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.start();
        return thread;
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.v("Chushogi", "Bluetooth close: " + e);
            }
        }
    }
}
