/*
 * Drives the voice recorder through the "family_budget/voice" channel of a real MainActivity under
 * Robolectric. Microphone input comes from a shadow AudioRecord source that returns bytes of value
 * 3 until the fed counter runs out. Tests start a take with record(), advance the main looper past
 * the start beep, then stop it and check the WAV reply, the error codes, and the "limit" and
 * "interrupted" events sent toward Dart. A fake audio service reports no other recordings, so the
 * recorder sees a free microphone. tearDown cancels any take that is still running.
 */
package app.audio;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.IAudioService;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.media.audiofx.AudioEffect;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import keystore.AndroidKeyStoreProvider;
import ru.obvovex.family_budget.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderTest {
    /**
     * Method names of the calls the activity made toward Dart, recorded by the lambda set in
     * setUp.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Bytes the fake microphone still has to give; record() sets it and every read takes from it.
     */
    private final AtomicInteger fed = new AtomicInteger();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private VoiceRecorder recorder;

    static final class Reply implements MethodChannel.Result {
        /**
         * "pending" marks a reply that was never given, as distinct from a success carrying null.
         */
        Object value = "pending";
        String code;

        // The WAV is zeroed once handed over, as an engine encodes it inside success().
        @Override public void success(Object v) { value = v instanceof byte[] ? ((byte[]) v).clone() : v; }
        @Override public void error(String c, String message, Object details) { code = c; }
        @Override public void notImplemented() { code = "notImplemented"; }
    }

    /** The host's part: an audio service with no other recordings, and microphone PCM fed on demand. */
    @Before
    public void setUp() throws Exception {
        // Every audio-service method other than the recordings query returns the default for its
        // return type, such as null, 0 or false.
        ShadowServiceManager.addBinderService("audio", IAudioService.class, (IAudioService) Proxy.newProxyInstance(
                IAudioService.class.getClassLoader(), new Class<?>[] {IAudioService.class},
                (p, m, a) -> m.getName().equals("getActiveRecordingConfigurations") ? new ArrayList<>()
                        : ReflectionHelpers.defaultValueForType(m.getReturnType().getName())));
        // Clearing the cached service makes the recording monitor look up the fake registered
        // above.
        ReflectionHelpers.setStaticField(Class.forName("android.media.AudioRecordingMonitorImpl"), "sService", null);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                // Returns at most what remains of the fed count, so a take captures exactly the
                // bytes that were set and then reads 0.
                int n = Math.min(len, fed.get());
                fed.addAndGet(-n);
                Arrays.fill(b, off, off + n, (byte) 3);
                return n;
            }
        });
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        recorder = activity.voiceSession;
        activity.messenger.dart = (channel, call, result) -> events.add(call.method);
    }

    @After
    public void tearDown() {
        // Stops any take a test left running, so its thread does not carry over into the next
        // test.
        recorder.cancelRecording(true);
    }

    private Reply call(String method, Object args) {
        Reply r = new Reply();
        activity.messenger.send("family_budget/voice", new MethodCall(method, args), r);
        return r;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts a take, lets the start beep end and waits until the fed bytes are captured. */
    private Reply record(int bytes) throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        fed.set(bytes);
        Reply start = call("start", null);
        // 235 ms lets the start beep's delayed continuation run, which is what begins the capture.
        idle(235);
        long end = System.currentTimeMillis() + 10_000;
        // Waits up to 10 s for the capture to reach the fed size, capped at 640000 bytes: 20 s at
        // 32000 bytes per second, the limit checked in twentySecondLimitSendsLimit.
        while (recorder.pcmBuffer.size() < Math.min(bytes, 640_000) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        return start;
    }

    private List<Integer> tones() {
        List<Integer> types = new ArrayList<>();
        for (ShadowToneGenerator.Tone t : ShadowToneGenerator.getPlayedTones()) types.add(t.type());
        return types;
    }

    @Test
    public void oneSecondTakeGivesWav() throws Exception {
        // 32000 bytes is one second of 16 kHz mono 16-bit audio.
        Reply start = record(32000);
        assertNull(start.value);
        assertTrue(recorder.active);
        Reply stop = call("stop", null);
        idle(235);
        byte[] wav = (byte[]) stop.value;
        // A 44-byte header plus 32000 data bytes; the RIFF size at offset 4 is the total minus 8,
        // which is 32036.
        assertEquals(32044, wav.length);
        ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals(32036, h.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8));
        // fmt chunk size 16, PCM format 1, one channel, 16000 Hz, byte rate 16000 × 1 × 2 = 32000,
        // block align 2, 16 bits per sample.
        assertEquals(Arrays.asList(16, 1, 1, 16000, 32000, 2, 16), Arrays.asList(h.getInt(16), (int) h.getShort(20),
                (int) h.getShort(22), h.getInt(24), h.getInt(28), (int) h.getShort(32), (int) h.getShort(34)));
        assertEquals("data", new String(wav, 36, 4));
        assertEquals(32000, h.getInt(40));
        // The first sample byte is the value the fake microphone wrote.
        assertEquals(3, wav[44]);
        // A start beep followed by an acknowledge beep once the take succeeds.
        assertEquals(Arrays.asList(ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_ACK), tones());
        assertFalse(recorder.active);
        assertNull(recorder.audioRecord);
    }

    @Test
    public void shortTakeAndBusyBranches() throws Exception {
        // 9600 bytes is 0.3 s, which the stop below answers with short_recording.
        record(9600);
        assertEquals("busy", call("start", null).code);
        Reply stop = call("stop", null);
        // While a stop is pending, both start and stop answer busy until the stop beep's delay has
        // passed.
        assertEquals("busy", call("stop", null).code);
        assertEquals("busy", call("start", null).code);
        idle(235);
        assertEquals("short_recording", stop.code);
        // The PCM of a short take is discarded.
        assertEquals(0, recorder.pcmBuffer.size());
    }

    @Test
    public void twentySecondLimitSendsLimit() throws Exception {
        // 21 s of input is fed, but capture ends at 20 s: the recorder sends "limit" and the final
        // WAV is 640000 + 44 bytes.
        record(21 * 32000);
        // Joining the record thread ensures capture has ended before the main looper runs the
        // posted event.
        recorder.recordThread.join(2000);
        idle(0);
        assertEquals(Collections.singletonList("limit"), events);
        Reply stop = call("stop", null);
        idle(235);
        assertEquals(640_044, ((byte[]) stop.value).length);
    }

    @Test
    public void callInterruptsAndBlocksStart() throws Exception {
        record(32000);
        // Call mode interrupts the take, and while it lasts any new start answers microphone_busy.
        activity.getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_CALL);
        idle(0);
        assertEquals(Collections.singletonList("interrupted"), events);
        assertFalse(recorder.active);
        assertEquals("microphone_busy", call("start", null).code);
    }

    private static AudioRecordingConfiguration config(int session) {
        AudioFormat f = new AudioFormat.Builder().build();
        // Builds a recording config for the given session id with the client-silenced flag set to
        // true.
        return new AudioRecordingConfiguration(0, session, MediaRecorder.AudioSource.MIC, f, f, 0, "other", 0, true,
                MediaRecorder.AudioSource.MIC, new AudioEffect.Descriptor[0], new AudioEffect.Descriptor[0]);
    }

    @Test
    public void silencedMicInterruptsOnlyItsOwnSession() throws Exception {
        record(32000);
        int own = recorder.audioRecord.getAudioSessionId();
        // Silencing another session's recording leaves this take running.
        recorder.recordingCallback.onRecordingConfigChanged(Collections.singletonList(config(own + 1)));
        assertTrue(recorder.active);
        recorder.recordingCallback.onRecordingConfigChanged(Collections.singletonList(config(own)));
        assertEquals(Collections.singletonList("interrupted"), events);
        assertFalse(recorder.active);
    }

    @Test
    public void cancelAndStopEndAPendingStart() {
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        Reply start = call("start", null);
        Reply cancel = call("cancel", null);
        // Cancelling before the start beep ends answers the pending start with cancelled, and the
        // cancel itself with null.
        assertEquals("cancelled", start.code);
        assertNull(cancel.value);
        idle(235);
        assertFalse(recorder.active);
        assertNull(recorder.recordThread);
        // The start beep's continuation belongs to the stopped session and does nothing.
        Reply start2 = call("start", null);
        Reply stop = call("stop", null);
        // A stop during a pending start also cancels it; with no audio captured, the stop answers
        // short_recording.
        assertEquals("cancelled", start2.code);
        assertEquals("short_recording", stop.code);
        idle(235);
        assertFalse(recorder.active);
        // The only reply start2 got was the cancelled error, so value is untouched after the
        // beep's delay.
        assertEquals("pending", start2.value);
    }

    @Test
    public void focusLossPauseAndStopInterrupt() throws Exception {
        // No take is running, so losing focus sends nothing.
        activity.onWindowFocusChanged(false);
        assertTrue(events.isEmpty());
        record(32000);
        activity.onWindowFocusChanged(false);
        assertEquals(Collections.singletonList("interrupted"), events);
        assertFalse(recorder.active);
        controller.pause().stop();
        // Pausing and stopping the activity each add one more "interrupted", even after the take
        // has already ended.
        assertEquals(Arrays.asList("interrupted", "interrupted", "interrupted"), events);
    }

    @Test
    public void permissionRequestCode9003AndDestroy() {
        // Without RECORD_AUDIO granted, start answers with the permission code.
        assertEquals("permission", call("start", null).code);
        Reply ask = call("requestPermission", null);
        // 9003 is the request code used for the microphone; push uses 9001 in PushMigratorTest.
        assertEquals(9003, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A second request while the first is still pending answers busy.
        assertEquals("busy", call("requestPermission", null).code);
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        activity.onRequestPermissionsResult(9003, new String[] {RECORD_AUDIO}, new int[] {0});
        assertEquals(Boolean.TRUE, ask.value);
        // Once the permission is granted, requestPermission answers true at once.
        assertEquals(Boolean.TRUE, call("requestPermission", null).value);
        shadowOf(activity.getApplication()).denyPermissions(RECORD_AUDIO);
        Reply pending = call("requestPermission", null);
        // Destroying the activity answers the still-pending request with false.
        controller.pause().stop().destroy();
        assertEquals(Boolean.FALSE, pending.value);
    }

    @Test
    public void accessTokenOverTheChannel() {
        AndroidKeyStoreProvider.install();
        // Before any save, readAccessToken answers null.
        assertNull(call("readAccessToken", null).value);
        assertNull(call("saveAccessToken", "voice-token").value);
        assertEquals("voice-token", call("readAccessToken", null).value);
    }
}
