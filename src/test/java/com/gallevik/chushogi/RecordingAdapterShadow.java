package com.gallevik.chushogi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.util.UUID;

/**
 * Robolectric's adapter, keeping the server socket the app listens on so that a test can connect
 * a device to it. Registered for all tests in robolectric.properties.
 */
@Implements(BluetoothAdapter.class)
public class RecordingAdapterShadow extends ShadowBluetoothAdapter {

    volatile BluetoothServerSocket serverSocket;

    @Implementation
    @Override
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        serverSocket = super.listenUsingRfcommWithServiceRecord(name, uuid);
        return serverSocket;
    }
}
