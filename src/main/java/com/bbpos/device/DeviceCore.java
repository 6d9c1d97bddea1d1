/*
 * Turns each public operation into one Command on the current link and reports every answer and
 * error to the listener through the main-thread handler. A connect call sets the static connection
 * type and builds a new link from the static socket, GATT objects or given streams; send needs
 * that link, and disconnect drops it. Answers come back through receive, which hands the response
 * to deliverTo on the main thread. The listener, link objects, connection type and pinRequired are
 * static, so every core shares them.
 */
package com.bbpos.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.function.Consumer;

/**
 * The core: each operation becomes a Command on its link, and each answer is reported to the
 * listener on the main thread.
 */
class DeviceCore extends BbposDeviceCore {
    /**
     * Set by BbposDeviceCore.create; post reads it once, so a queued call goes to the listener
     * present when it was posted.
     */
    static DeviceListener listener;
    /**
     * Tied to the main looper, so each listener callback runs on the main thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /** A PIN is being entered; an audio command that then fails reports CRC_ERROR. */
    static boolean pinRequired;
    /**
     * Set by useLink before connectClassic or connectLe reads them.
     */
    static BluetoothSocket socket;
    static BluetoothGatt gatt;
    static BluetoothGattCharacteristic characteristic;
    /**
     * Static and volatile: all cores and threads see one connection type.
     */
    private static volatile ConnectionType connectionType = ConnectionType.NONE;
    private BluetoothController link;

    DeviceCore() {
    }

    static void post(Consumer<DeviceListener> call) {
        DeviceListener target = listener;
        // With no listener the call is dropped.
        if (target != null) {
            mainHandler.post(() -> call.accept(target));
        }
    }

    static void notifyBooleanStatus(boolean result) {
        post(l -> l.onBooleanStatus(result));
    }

    static void notifyError(ErrorCode errorCode) {
        post(l -> l.onError(errorCode));
    }

    static void setResponseMode(boolean on) {
        post(l -> l.onResponseMode(on));
    }

    static void setConnectionType(ConnectionType type) {
        connectionType = type;
    }

    /** A reader with a microphone line is plugged: the audio jack becomes the link if none is up. */
    static void enableHeadsetAudio() {
        // Only fills an empty slot, so a Bluetooth or serial link is never replaced by audio.
        if (connectionType == ConnectionType.NONE) {
            connectionType = ConnectionType.AUDIO;
        }
    }

    static void disableHeadsetAudio() {
        // Clears the type only when audio set it.
        if (connectionType == ConnectionType.AUDIO) {
            connectionType = ConnectionType.NONE;
        }
    }

    /** An answer from the link. */
    void receive(Response response) {
        if (response.getCode() == Command.PIN) {
            // A PIN answer ends the PIN state that sendPinData began.
            pinRequired = false;
        }
        post(response::deliverTo);
    }

    private boolean send(int code, byte[] data) {
        BluetoothController current = link;
        // No connect call yet, or a disconnect since: the error is reported and nothing is queued.
        if (current == null) {
            notifyError(ErrorCode.COMM_LINK_UNINITIALIZED);
            return false;
        }
        current.queue(new Command(code, data));
        // True means only queued; the answer arrives later through receive.
        return true;
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void onLeData(byte[] data) {
        BluetoothController current = link;
        if (current != null && data != null) {
            current.receiveLe(data);
        }
    }

    @Override
    public void connectClassic() {
        // The type is set before the link exists, so getConnectionType already reports it while
        // connecting.
        setConnectionType(ConnectionType.BLUETOOTH_2);
        link = new BluetoothController(this);
        link.connect(socket);
    }

    @Override
    public void connectLe(BluetoothGattCallback callback) {
        setConnectionType(ConnectionType.BLUETOOTH_4);
        link = new BluetoothController(this);
        link.connectLe(gatt, characteristic);
    }

    @Override
    public void connectSerial(InputStream in, OutputStream out) {
        setConnectionType(ConnectionType.SERIAL);
        link = new BluetoothController(this);
        link.connectStreams(in, out);
    }

    @Override
    public ConnectionType getConnectionType() {
        return connectionType;
    }

    /**
     * All three disconnect calls end here, whatever the link type.
     */
    private void disconnect() {
        if (link != null) {
            link.disconnectDevice();
        }
        link = null;
        setConnectionType(ConnectionType.NONE);
    }

    @Override
    public void disconnectBluetooth2() {
        disconnect();
    }

    @Override
    public void disconnectBluetoothLe() {
        disconnect();
    }

    @Override
    public void disconnectSerial() {
        disconnect();
    }

    @Override
    public void startCheckCard(Hashtable parameters) {
        CardInputMode mode = (CardInputMode) parameters.get("checkCardMode");
        // The mode's ordinal goes as one byte; a missing mode sends 0.
        send(Command.CHECK_CARD, new byte[] {(byte) (mode == null ? 0 : mode.ordinal())});
    }

    @Override
    public void sendTlv(String tlv) {
        // Bad hex throws IllegalArgumentException before anything is queued.
        send(Command.TLV, HexUtil.toBytes(tlv));
    }

    /** Amounts are decimal text; a cashback of "null" is left out. */
    @Override
    public boolean startTransaction(String amount, String cashbackAmount, String currencyCode,
            TransactionType transactionType, CurrencyCharacter[] currencyCharacters) {
        // Digits with an optional fractional part: "12.50" passes, while "12.", ".5" or "-1"
        // reports INPUT_INVALID_FORMAT and sends nothing.
        if (amount == null || !amount.matches("\\d+(\\.\\d+)?")) {
            notifyError(ErrorCode.INPUT_INVALID_FORMAT);
            return false;
        }
        // A Hashtable refuses null values, which is why each optional field is checked; its
        // key=value lines come out in Hashtable order, not insertion order.
        Hashtable table = new Hashtable();
        table.put("amount", amount);
        if (cashbackAmount != null && !cashbackAmount.equals("null")) {
            table.put("cashbackAmount", cashbackAmount);
        }
        if (currencyCode != null) {
            table.put("currencyCode", currencyCode);
        }
        if (transactionType != null) {
            table.put("transactionType", transactionType);
        }
        if (currencyCharacters != null) {
            // Arrays.toString gives text such as "[A, B, SPACE]".
            table.put("currencyCharacters", Arrays.toString(currencyCharacters));
        }
        return send(Command.TRANSACTION, Command.table(table));
    }

    @Override
    public void sendPinData(String pin) {
        // Set before sending, so the state holds until the PIN answer.
        pinRequired = true;
        send(Command.PIN, text(pin));
    }

    @Override
    public void startEmv(Hashtable parameters) {
        TransactionStartMode mode = (TransactionStartMode) parameters.get("emvOption");
        send(Command.EMV, new byte[] {(byte) (mode == null ? 0 : mode.ordinal())});
    }

    @Override
    public void sendMessage(String message) {
        send(Command.MESSAGE, text(message));
    }
}
