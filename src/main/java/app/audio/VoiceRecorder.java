/*
 * Serves the Flutter channel's voice recording. startRecording checks permission and call mode,
 * opens a 16 kHz mono 16-bit AudioRecord, registers silencing and mode listeners, then plays a
 * start beep whose continuation carries the pending start result. stopRecording stops the
 * recorder, waits for the recording thread, packs the buffered PCM into WAV bytes and plays a stop
 * beep before the finishing task runs. sessionId is bumped on every start, stop and cancel, and
 * callbacks that hold an older id are ignored. cancelRecording tears everything down, releases
 * beeps still in flight and answers any pending result with an error.
 */
package app.audio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioRecordingConfiguration;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedHashSet;

import io.flutter.plugin.common.MethodChannel;

import io.flutter.plugin.common.MethodChannel;

import checks.Checks;

import kotlin.jvm.functions.Function0;

import ru.obvovex.family_budget.MainActivity;

/**
 * Записывает речь с микрофона в PCM 16000 Гц моно 16-бит.
 */
public final class VoiceRecorder {

    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    public final MainActivity activity;
    public final MethodChannel channel;
    /**
     * Collects PCM bytes; it is wiped before each start and after each stop or cancel.
     */
    public final WipingByteStream pcmBuffer = new WipingByteStream();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final AudioManager audioManager;
    /**
     * Beeps still playing, kept so that cancelRecording(true) can stop and release them.
     */
    public final LinkedHashSet<AudioTrack> tracks = new LinkedHashSet<>();
    public final LinkedHashSet<ToneGenerator> tones = new LinkedHashSet<>();

    public AudioRecord audioRecord;
    public Thread recordThread;
    /**
     * Cleared by stop and cancel; startRecording refuses to start while it is set.
     */
    public volatile boolean active;
    /**
     * Last finished take as a WAV array with a 44-byte header; cancelRecording zeroes it and
     * clears it.
     */
    public byte[] wavData;

    public MethodChannel.Result pendingResult;
    /**
     * Result of the start call, held while the start beep plays; stop and cancel answer it with
     * "cancelled" if it is still set.
     */
    public MethodChannel.Result startResult;
    /**
     * Result of the stop call, set just before the finishing task runs or is scheduled; while it
     * is set, start and stop calls get "busy".
     */
    public MethodChannel.Result stopResult;

    /**
     * Each start, stop and cancel increments this, so a callback that captured an earlier value
     * can tell that its session is over.
     */
    public int sessionId;
    /**
     * Replaced by a fresh instance on each start, so listeners from an earlier session only flag
     * their own instance.
     */
    public RecordState state = new RecordState();

    public SilencedRecordingListener recordingCallback;
    public AudioModeListener modeListener;

    public VoiceRecorder(MainActivity activity, MethodChannel channel) {
        this.activity = activity;
        this.channel = channel;
        this.audioManager = this.activity.getSystemService(AudioManager.class);

        // Registered last, so incoming calls find the audio manager and channel already set.
        channel.setMethodCallHandler(new VoiceCallHandler(this));
    }

    /**
     * Plays the cached start or stop beep through a static AudioTrack and hands onDone to its end
     * tasks; any failure removes and releases the track and falls back to playToneGenerator, which
     * also receives onDone.
     */
    public final void playSamples(boolean startBeep, Function0 onDone) {
        final Handler localMainHandler = mainHandler;
        AudioTrack localAudioTrack = null;
        final short[] samples;
        try {
            samples = startBeep
                    ? (short[]) ToneFactory.startBeep.getValue()
                    : (short[]) ToneFactory.stopBeep.getValue();
            final AudioTrack track = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(SAMPLE_RATE)
                            .setEncoding(ENCODING)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build())
                    .setBufferSizeInBytes(samples.length * 2)
                    .setTransferMode(AudioTrack.MODE_STATIC)
                    .build();
            localAudioTrack = track;
            // A static track is STATE_NO_STATIC_DATA until its data is written, so the state is
            // checked after the write.
            if (localAudioTrack.write(samples, 0, samples.length) != samples.length) throw new IllegalStateException("Check failed.");
            if (localAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) throw new IllegalStateException("Check failed.");
            localAudioTrack.setVolume(AudioTrack.getMaxVolume());
            // Added only after the checks pass; on failure the catch removes it again.
            tracks.add(localAudioTrack);

            final PlaybackEndTask action = new PlaybackEndTask(this, localAudioTrack, samples, onDone, startBeep);
            final AudioTrack.OnPlaybackPositionUpdateListener listener = new PlaybackMarkerListener(this, localAudioTrack, action, onDone);
            localAudioTrack.setPlaybackPositionUpdateListener(listener, localMainHandler);
            // A marker at the last frame (2480) makes the listener fire once the whole beep has
            // played.
            if (localAudioTrack.setNotificationMarkerPosition(samples.length) != AudioTrack.SUCCESS) throw new IllegalStateException("Check failed.");

            localAudioTrack.play();
            // The same end task is also posted for 2000 ms later, so it is scheduled even if the
            // marker callback never arrives; the beep itself lasts 155 ms.
            localMainHandler.postDelayed(action, 2000);
            return;
        } catch (Exception e) {
            if (localAudioTrack != null) {
                tracks.remove(localAudioTrack);
                try { localAudioTrack.release(); } catch (Exception ignored) {}
            }
            playToneGenerator(startBeep, onDone);
        }

    }

    /**
     * Listeners call this with the session id they were created for; a stale id means that session
     * already ended or was replaced, so nothing happens.
     */
    public final void onInterrupted(int sessionId, RecordState localState) {
        if (sessionId != this.sessionId) return;
        localState.stopped = true;
        cancelRecording(true);
        // Tells the Dart side that recording was interrupted; no reply is expected.
        channel.invokeMethod("interrupted", null, null);
    }

    /**
     * Marks the session unusable when the system silences this client (API 29 and up) or the audio
     * mode leaves MODE_NORMAL, as during a call; it only sets the flag and never clears it.
     */
    public final void checkMicSilenced(AudioRecord localAudioRecord, RecordState localState) {
        boolean silenced = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final AudioRecordingConfiguration conf = localAudioRecord.getActiveRecordingConfiguration();
            silenced = conf != null && conf.isClientSilenced();
        }

        boolean normalMode = audioManager.getMode() == AudioManager.MODE_NORMAL;

        if (!normalMode || silenced) {
            localState.stopped = true;
        }
    }

    /**
     * Errors while removing listeners are swallowed. The recording callback can only be removed
     * while audioRecord is still set, so callers run this before releasing the recorder.
     */
    public final void unregisterListeners() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (recordingCallback != null) {
                try {
                    if (audioRecord != null) audioRecord.unregisterAudioRecordingCallback(recordingCallback);
                } catch (Exception ignored) {}
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (modeListener != null) {
                try { audioManager.removeOnModeChangedListener(modeListener); } catch (Exception ignored) {}
                modeListener = null;
            }
        }
        recordingCallback = null;
        modeListener = null;
    }

    public final void stopRecording(MethodChannel.Result result) throws InterruptedException {
        // A stop is already finishing and its result is still pending.
        if (stopResult != null) {

            result.error("busy", "Запись уже завершается", null);
            return;
        }

        // Decides below whether a stop beep is played.
        final boolean finishJustNow = recordThread != null;

        if (audioRecord != null) {
            // Last check before stopping, so a take that was silenced or overlapped by a call is
            // not packed into WAV.
            checkMicSilenced(audioRecord, state);
        }

        // Bumping the id makes pending start callbacks and listeners of this session stale.
        final int localSessionId = ++sessionId;
        final MethodChannel.Result callbackToDeliver = startResult;
        if (callbackToDeliver != null) {
            // A stop that arrives while the start beep is still pending answers the start call
            // with "cancelled".
            callbackToDeliver.error("cancelled", "Запись отменена", null);
        }
        startResult = null;
        active = false;

        unregisterListeners();

        // The recorder is stopped before the join, so the thread has a chance to end within the
        // 1500 ms wait.
        try { if (audioRecord != null) audioRecord.stop(); } catch (Exception ignored) {}
        if (recordThread != null) recordThread.join(1500);

        if (recordThread != null && recordThread.isAlive()) {
            Checks.error("Check failed.");
            return;
        }

        if (audioRecord != null) {
            audioRecord.release();
        }
        audioRecord = null;
        recordThread = null;

        // The samples are copied out, then the shared buffer is wiped so no audio stays in it.
        final byte[] pcm = pcmBuffer.toByteArray();
        pcmBuffer.wipe();

        // Only an unflagged take of 0.5 to 20 seconds is packed. At 32000 bytes per second, 16000
        // bytes is 0.5 s and 640000 bytes is 20 s.
        if (!state.stopped && pcm.length >= 16000 && pcm.length <= 640_000) {
            // A 44-byte WAV header followed by the samples, with every field little-endian.
            final ByteBuffer header = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
            final int sampleRateBS = SAMPLE_RATE * 1 * 16 / 8;
            final int chunkDataSize = pcm.length + 8;
            final int subchunk1Size = 16;
            final int subChunk2Size = pcm.length;

            // The RIFF size is pcm.length + 36, so 32000 bytes of PCM (1 s) gives 32036. The rest
            // is PCM format 1, one channel, 16000 Hz, 32000 bytes/s, block align 2 and 16 bits.
            header.put("RIFF".getBytes()).putInt(chunkDataSize + 28).put("WAVEfmt ".getBytes()).putInt(subchunk1Size)
                    .putShort((short)1).putShort((short)1)
                    .putInt(SAMPLE_RATE).putInt(sampleRateBS)
                    .putShort((short)(1 * 16 / 8)).putShort((short)16)
                    .put("data".getBytes()).putInt(subChunk2Size).put(pcm);

            wavData = header.array();
        }

        // Only the local copy is zeroed; wavData holds its own copy inside the buffer's array.
        Arrays.fill(pcm, 0, pcm.length, (byte) 0);
        stopResult = result;

        final Function0 finalizeTask = new RecordingFinishTask(localSessionId, this);
        // The finishing task runs at once when no thread existed or the session was flagged
        // stopped; otherwise it runs as the stop beep's continuation.
        if (!finishJustNow || state.stopped) {
            finalizeTask.invoke();
        } else {
            playSamples(false, finalizeTask);
        }
    }

    /**
     * Fallback beep on the music stream at volume 100: TONE_PROP_BEEP for start and TONE_PROP_ACK
     * for stop. It lasts 155 ms to match the PCM clip, and its end task is posted 235 ms later,
     * leaving 80 ms after the tone.
     */
    public final void playToneGenerator(boolean startBeep, Function0 onDone) {
        final Handler localMainHandler = mainHandler;
        final LinkedHashSet<ToneGenerator> localTones = tones;
        ToneGenerator toneGenerator = null;

        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
            final boolean startedDuration = toneGenerator
                    .startTone(startBeep ? ToneGenerator.TONE_PROP_BEEP : ToneGenerator.TONE_PROP_ACK, 155);
            if (!startedDuration) throw new IllegalStateException("Check failed.");
            localTones.add(toneGenerator);

            Runnable finishBeeping = new ToneEndTask(this, toneGenerator, onDone);
            localMainHandler.postDelayed(finishBeeping, 235);
            return;
        } catch (Exception e) {
            if (toneGenerator != null) {
                localTones.remove(toneGenerator);
                try { toneGenerator.release(); } catch (Exception ignored) {}
            }
            // On failure the continuation is still posted through ToneSkippedTask rather than run
            // inline.
            localMainHandler.post(new ToneSkippedTask(onDone));
            return;
        }

    }

    public final void startRecording(MethodChannel.Result method) {
        // Busy while recording, while a start beep is pending, or while a stop is finishing.
        if (active || startResult != null || stopResult != null) {

            method.error("busy", "Запись уже идёт", null);
            return;
        }

        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            method.error("permission", "Разрешите доступ к микрофону", null);
            return;
        }

        // Any mode other than MODE_NORMAL is treated as a call holding the microphone.
        if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
            method.error("microphone_busy", "Микрофон занят звонком", null);
            return;
        }

        final int localSessionId = ++sessionId;
        this.startResult = method;

        try {
            // Leftover audio is cleared and this session gets its own stop flag before any
            // listener captures it.
            pcmBuffer.wipe();
            final RecordState localState = state = new RecordState();
            final int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
            // At least 1600 samples of buffer (3200 bytes, 100 ms at 16 kHz), or more if the
            // device minimum is larger.
            final int bufferSize = Math.max(1600 * 2, minBufferSize);
            final AudioRecord localAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
            // Assigned before the state check, so cancelRecording in the catch also releases a
            // recorder that failed to initialise.
            audioRecord = localAudioRecord;
            if (localAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) throw new IllegalStateException("Check failed.");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final SilencedRecordingListener callback = new SilencedRecordingListener(localSessionId, localAudioRecord, this, localState);
                recordingCallback = callback;
                // Both listeners run on the main executor and carry this session's id and state.
                localAudioRecord.registerAudioRecordingCallback(activity.getMainExecutor(), callback);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                final AudioModeListener callback = new AudioModeListener(localSessionId, this, localState);
                modeListener = callback;
                audioManager.addOnModeChangedListener(activity.getMainExecutor(), callback);
            }

            // If the mic is already silenced or in a call, the start fails now instead of beeping.
            checkMicSilenced(localAudioRecord, localState);
            if (localState.stopped) throw new IllegalStateException("Check failed.");

            RecordingStartTask action = new RecordingStartTask(localSessionId, this, localAudioRecord, localState, method);
            // The start beep plays first; RecordingStartTask is its continuation and receives the
            // recorder, the state and the caller's result.
            playSamples(true, action);
        } catch (Exception e) {
            // Cleared before cancelRecording, so the caller gets only the "microphone" error below
            // and not a second "cancelled" one.
            startResult = null;
            cancelRecording(true);
            method.error("microphone", "Микрофон недоступен", null);
        }
    }

    /**
     * Abandons whatever is in progress. With forceJustNow it stops and releases every beep still
     * playing. It then flags the session stopped, invalidates its id, zeroes any WAV, answers
     * pending stop and start results with "cancelled" and shuts the recorder down.
     */
    public final void cancelRecording(boolean forceJustNow) {
        try {
            if (forceJustNow) {
                for (final AudioTrack track : tracks) {
                    try { track.stop(); } catch (Exception ignored) {}
                    try {
                        track.release();
                    } catch (Exception ignored) {}
                }
                tracks.clear();

                for (final ToneGenerator toneGenerator : tones) {
                    try { toneGenerator.stopTone(); } catch (Exception ignored) {}
                    try { toneGenerator.release(); } catch (Exception ignored) {}
                }
                tones.clear();
            }

            state.stopped = true;
            ++sessionId;

            var localWavData = wavData;
            if (localWavData != null) {
                Arrays.fill(localWavData, 0, localWavData.length, (byte) 0);
            }
            wavData = null;

            MethodChannel.Result localResult = stopResult;
            if (localResult != null) localResult.error("cancelled", "Запись отменена", null);
            stopResult = null;

            localResult = startResult;
            if (localResult != null) localResult.error("cancelled", "Запись отменена", null);
            startResult = null;
            active = false;

            unregisterListeners();

            try {
                if (audioRecord != null) audioRecord.stop();
            } catch (Exception ignored) {}
            if (recordThread != null) recordThread.join(1500);

            // If the thread outlives the 1500 ms wait, the recorder and thread references stay in
            // place and the buffer is not wiped.
            if (recordThread != null && recordThread.isAlive()) {
                return;
            }
            if (audioRecord != null) audioRecord.release();

            audioRecord = null;
            recordThread = null;
            pcmBuffer.wipe();
        } catch (Throwable t) {
            // Any throwable, including an interruption during join, leaves the method unwrapped.
            throw rethrow(t);
        }
    }

    // пробрасывает проверяемое исключение (InterruptedException) без объявления в сигнатуре
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
