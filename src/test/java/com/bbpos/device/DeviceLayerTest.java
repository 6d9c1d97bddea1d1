/*
 * Drives the reader's device layer from the test side. A BluetoothController is joined to a pair
 * of pipes: frame() reads what the phone wrote, reply() writes what the reader would answer, and a
 * Recorder logs the DeviceListener callbacks for await() to match. Stream tests first call
 * connect(), mostly through handshake(), and tearDown disconnects whatever link a test left. Other
 * tests reach the same layer through BLE with a shadowed GATT, through the audio CommandQueue,
 * through the headset receiver and through the frame codec. DeviceCore.listener and the connection
 * type are static, so they are reset before every test.
 */
package com.bbpos.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.UUID;

import com.bbpos.Recorder;

import org.apache.commons.codec.binary.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** The device layer on its own, with the test playing the reader on a pair of pipes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLayerTest {
    /**
     * Shared by every test: setUp installs its listener as DeviceCore.listener, and await is
     * handed the start of the callback line expected, such as onConnected or onError[TIMEOUT].
     */
    private final Recorder recorder = new Recorder();
    /**
     * Gets what the controller writes; connect binds the controller's output to it, and frame()
     * polls it.
     */
    private PipedInputStream fromPhone;
    /**
     * Feeds the controller; a test joins it to a PipedInputStream when connecting, and reply()
     * fails with an IOException until then.
     */
    private PipedOutputStream toPhone;
    /**
     * Set by connect or by the BLE test; it stays null in tests that never open a link, and
     * tearDown skips it then.
     */
    private BluetoothController link;

    @Before
    public void setUp() throws IOException {
        // Both are static, so a listener or connection type left by an earlier test would leak
        // into this one.
        DeviceCore.listener = recorder.listener(DeviceListener.class);
        DeviceCore.setConnectionType(ConnectionType.NONE);
        // The 4096-byte buffer matters: the big-packet test waits until exactly this much is
        // pending.
        fromPhone = new PipedInputStream(4096);
        toPhone = new PipedOutputStream();
    }

    @After
    public void tearDown() {
        if (link != null) {
            link.disconnectDevice();
        }
    }

    /**
     * Builds a fresh controller per test and hands it the given reader side plus a new output pipe
     * bound to fromPhone; taking the InputStream as a parameter lets the read-error test wrap it.
     */
    private void connect(InputStream phoneIn) throws IOException {
        link = new BluetoothController(new SimpleDeviceController());
        link.connectStreams(phoneIn, new PipedOutputStream(fromPhone));
    }

    private String await(String start) throws InterruptedException {
        return recorder.await(start);
    }

    /**
     * The next frame the phone wrote, in hex. It waits up to ten seconds, well beyond the one-second
     * resend, so that a busy machine makes no frame come too late.
     */
    private String frame() throws Exception {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Reading only when bytes are available keeps the loop from blocking past its deadline
            // on an empty pipe.
            if (fromPhone.available() == 0) {
                Thread.sleep(5);
                continue;
            }
            frame.write(fromPhone.read());
            byte[] b = frame.toByteArray();
            // A frame starting 0x55 is complete once its length byte plus three bytes have
            // arrived: 55 07 … gives 7+3=10 bytes, the 20 hex digits of the status query; any
            // other frame runs up to a 0xBB byte.
            if (b[0] == 0x55 ? b.length > 1 && b.length == (b[1] & 255) + 3 : b[b.length - 1] == (byte) 0xBB) {
                return Hex.encodeHexString(b).toUpperCase();
            }
        }
        // Returning null on time-out lets assertEquals report the missing frame instead of hanging
        // the test.
        return null;
    }

    /** Waits up to two seconds for a thread of the given type to stop at a lock the test holds. */
    private static void awaitBlocked(Class<?> type) throws InterruptedException {
        // Checks every live thread up to 400 times at 5 ms apart; if none blocks it returns
        // without failing, so only the caller's later assertion catches that.
        for (int i = 0; i < 400 && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> type.isInstance(t) && t.getState() == Thread.State.BLOCKED); i++) {
            Thread.sleep(5);
        }
    }

    private void reply(String hex) throws IOException {
        toPhone.write(HexUtil.toBytes(hex));
        // Flushing wakes the controller's reader waiting on the pipe.
        toPhone.flush();
    }

    /**
     * Connects and answers the status query once, so onConnected has fired before a test queues
     * anything.
     */
    private void handshake() throws Exception {
        connect(new PipedInputStream(toPhone, 4096));
        assertEquals("5507003F0000000101B8", frame());
        reply("5503003F02BC");
        await("onConnected");
    }

    @Test
    public void statusQueryIsResentThenFramesAreReadInAllThreeFormats() throws Exception {
        connect(new PipedInputStream(toPhone, 4096));
        assertEquals("5507003F0000000101B8", frame());
        // The first query got no answer, so the same frame comes again after the resend interval.
        assertEquals("5507003F0000000101B8", frame());
        reply("5503003F02BC");
        await("onConnected");
        // The answer to the status query leaves legacyProtocol off, which the exchanges below
        // depend on.
        assertFalse(link.legacyProtocol);

        link.queue(new Command(Command.EMV, new byte[] {0}));
        assertEquals("AA00000003004100BCBB", frame());
        reply("000000020041BD");
        await("onEmvResult[APPROVED]");

        link.queue(new Command(0x60, null));
        assertEquals("AA0000000200609EBB", frame());
        // The answer is split over two writes 120 ms apart, so the controller must keep the
        // partial AA frame and join it with the rest.
        reply("AA0000000300");
        Thread.sleep(120);
        reply("60CCBBE2BB");
        String answer = await("onDataReceived");
        assertTrue(answer.contains("code=96") && answer.contains("data=bb"));

        link.queue(new Command(0x60, null));
        assertEquals("AA0000000200609EBB", frame());
        // The same split for the other answer format, with its last byte arriving on its own.
        reply("000000030060BB");
        Thread.sleep(120);
        reply("E2");
        answer = await("onDataReceived");
        assertTrue(answer.contains("code=96") && answer.contains("data=bb"));
    }

    @Test
    public void oneCommandIsInFlightResentOnTimeOutOrBrokenAnswerThenDropped() throws Exception {
        handshake();
        // Both commands are queued at once, but only EMV goes out while its answer is outstanding:
        // once, then four resends, then onError[TIMEOUT] drops it and MESSAGE is sent.
        link.queue(new Command(Command.EMV, new byte[] {0}));
        link.queue(new Command(Command.MESSAGE, null));
        String emv = frame();
        for (int resend = 0; resend < 4; resend++) {
            assertEquals(emv, frame());
        }
        await("onError[TIMEOUT]");
        String message = frame();
        assertEquals("AA000000020", message.substring(0, 11));
        // A broken answer makes the controller resend the same frame rather than move on.
        reply("AA00000002007E00BB");
        assertEquals(message, frame());
        // A well-formed Response for MESSAGE completes it with onBooleanStatus[true].
        reply(Hex.encodeHexString(new Response(Command.MESSAGE, 0, null).toBytes()));
        await("onBooleanStatus[true]");
    }

    @Test
    public void commandQueuedAsTheSenderGoesBackToWaitIsSent() throws Exception {
        handshake();
        // 5000 bytes overfill the 4096-byte pipe, so the sender blocks mid-write until the loop
        // below sees the buffer full.
        Response big = new Response(0x60, 0, new byte[5000]);
        link.queue(big);
        while (fromPhone.available() < 4096) {
            Thread.sleep(5);
        }
        // The sender, done with the big packet, stops at pendingLock while the command is queued.
        synchronized (link.pendingLock) {
            // Draining the whole packet lets the sender finish and reach pendingLock, where
            // awaitBlocked finds it; the command is queued before it can look for work, and the
            // MESSAGE frame must still come out next.
            fromPhone.readNBytes(big.toBytes().length);
            awaitBlocked(CommandSendThread.class);
            link.queue(new Command(Command.MESSAGE, null));
        }
        assertEquals(Hex.encodeHexString(new Command(Command.MESSAGE, null).toBytes()).toUpperCase(), frame());
    }

    @Test
    public void dataQueuedAsTheLeWriterGoesBackToWaitIsWritten() throws Exception {
        // The characteristic has to belong to a service, so one is built around it.
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(characteristic);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Each write the shadow reports is appended, so written counts the bytes that reached the
        // reader.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written.write(c.getValue(), 0, c.getValue().length);
            }
        });
        link = new BluetoothController(new SimpleDeviceController());
        link.connectLe(gatt, characteristic);
        // Feeding the status answer through receiveLe connects the link; the 10-byte status query
        // was already written.
        link.receiveLe(HexUtil.toBytes("5503003F02BC"));
        await("onConnected");
        link.write(new byte[3600]);
        // More than ten bytes means the 3600-byte data has started going out after the query.
        while (written.size() <= 10) {
            Thread.sleep(1);
        }
        // The writer, done with the 3600 bytes, stops at writeLock while one more byte is queued.
        synchronized (BluetoothController.writeLock) {
            awaitBlocked(WriteThread.class);
            link.write(new byte[1]);
        }
        // 3611 is the 10-byte query plus 3600 plus 1; the loop waits up to three seconds for them.
        for (int i = 0; i < 300 && written.size() < 3611; i++) {
            Thread.sleep(10);
        }
        assertEquals(3611, written.size());
    }

    @Test
    public void readErrorReconnectsTheLink() throws Exception {
        // The first available() call throws, once, which the controller takes as a dropped link.
        boolean[] fail = {true};
        connect(new FilterInputStream(new PipedInputStream(toPhone, 4096)) {
            @Override
            public int available() throws IOException {
                if (fail[0]) {
                    fail[0] = false;
                    throw new IOException("link dropped");
                }
                return super.available();
            }
        });
        await("onConnectionLost");
        await("onReconnecting");
        // After reconnecting, the status query goes out again and is resent, and the controller is
        // still running.
        assertEquals("5507003F0000000101B8", frame());
        assertEquals("5507003F0000000101B8", frame());
        assertTrue(link.running);
    }

    @Test
    public void audioQueueAwaitsOneCommandResendsItThenFails() throws Exception {
        // The track only serves to construct the CommandQueue; the calls below are all static.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_8BIT, 1024, AudioTrack.MODE_STREAM);
        new CommandQueue(track);
        assertTrue(CommandQueue.sendCommand(new Command(Command.EMV, null)));
        // One command at a time: PIN is refused while EMV awaits its answer.
        assertFalse(CommandQueue.sendCommand(new Command(Command.PIN, null)));
        CommandQueue.handleResponse(new Response(Command.EMV, 0, null));
        // -1 is the current code once nothing awaits an answer.
        assertEquals(-1, CommandQueue.currentCommandCode());

        assertTrue(CommandQueue.sendCommand(new Command(Command.PIN, null)));
        // Five retries exhaust PIN, reported as CRC_ERROR, which frees the queue for TLV.
        for (int retry = 0; retry < 5; retry++) {
            CommandQueue.retryOrFail();
        }
        await("onError[CRC_ERROR]");
        assertTrue(CommandQueue.sendCommand(new Command(Command.TLV, null)));
        // 5200 ms with no response lets TLV time out on its own, leaving flag 1 on its history
        // entry.
        Thread.sleep(5200);
        await("onError[TIMEOUT]");
        assertEquals(-1, CommandQueue.currentCommandCode());
        assertEquals(1, ((Command) CommandQueue.history.get(CommandQueue.history.size() - 1)).flag);
    }

    @Test
    public void headsetPlugTurnsTheVolumeUpAndUnplugMutes() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        HeadsetPlugReceiver receiver = new HeadsetPlugReceiver();
        // A headset with a microphone counts as a reader: full volume and AUDIO; one without mutes
        // and resets to NONE.
        receiver.onReceive(context, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(ConnectionType.AUDIO, new SimpleDeviceController().getConnectionType());
        receiver.onReceive(context, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 0));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(ConnectionType.NONE, new SimpleDeviceController().getConnectionType());
    }

    @Test
    public void checksumMakesFramesSumToZero() {
        byte[] query = HexUtil.toBytes("5507003F0000000101B8");
        // Encoding STATUS with these five bytes in the legacy format must give exactly the query
        // handshake expects.
        assertArrayEquals(query, new Command(Command.STATUS, new byte[] {0, 0, 0, 1, 1}).toLegacyBytes());
        // Only the last byte differs, and parse returns null for it.
        assertEquals(null, Response.parse(HexUtil.toBytes("5507003F0000000101B9")));
        // 0xAA also begins the frames seen above, so this round trip shows such a status byte
        // survives toBytes and parse.
        byte[] escaped = new Response(0x60, 0xAA, new byte[] {(byte) 0xCC}).toBytes();
        Response back = Response.parse(escaped);
        assertEquals(0x60, back.getCode());
        assertEquals((byte) 0xAA, back.getStatus());
        assertArrayEquals(new byte[] {(byte) 0xCC}, back.getData());
    }
}
