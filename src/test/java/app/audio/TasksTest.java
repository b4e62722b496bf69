/*
 * Runs small task objects directly on the test thread. DeliveryTask either answers a method Result
 * or forwards a value to an EventSource's sink, and it only sends when that sink is the holder's
 * active one and has not ended. DispatchTask passes its code and data to a writer, and
 * MainThreadResult defers its reply to the main looper.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import common.Holder;

import messaging.Codec;
import messaging.Messenger;
import messaging.StreamSink;

import plugin.EventSource;

import androidx.profileinstaller.DeviceProfileWriter;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    @Test
    public void deliveryTaskRepliesOrSendsToTheActiveOpenSinkOnly() {
        VoiceRecorderTest.Reply reply = new VoiceRecorderTest.Reply();
        // With a plain Result, run() replies success with the given value.
        new DeliveryTask(reply, true, 0).run();
        assertEquals(Boolean.TRUE, reply.value);
        List<String> sent = new ArrayList<>();
        AtomicReference<StreamSink> active = new AtomicReference<>();
        // The messenger records "name=first byte" and the codec maps true to 1 and anything else
        // to 2, so each entry in sent shows which value went out.
        Holder channel = new Holder((Messenger) (name, message) -> sent.add(name + "=" + message.get(0)), "events",
                (Codec) value -> ByteBuffer.wrap(new byte[] {(byte) (Boolean.TRUE.equals(value) ? 1 : 2)}));
        EventSource source = new EventSource();
        source.sink = new StreamSink(new Holder(null, active, channel));
        // The sink is not yet the active one, so nothing is sent.
        new DeliveryTask(source, true, 1).run();
        active.set(source.sink);
        new DeliveryTask(source, false, 1).run();
        source.sink.ended.set(true);
        // The sink has ended, so nothing is sent; only the false delivery above produces
        // "events=2".
        new DeliveryTask(source, true, 1).run();
        assertEquals(Arrays.asList("events=2"), sent);
    }

    @Test
    public void dispatchAndCompositeKindsForwardTheirSlots() {
        List<Object> got = new ArrayList<>();
        new DispatchTask(new DeviceProfileWriter((code, data) -> got.add(code + ":" + data)), 3, "x").run();
        VoiceRecorderTest.Reply reply = new VoiceRecorderTest.Reply();
        // The error is posted to the main looper, so reply.code stays null until the looper is
        // idled.
        new MainThreadResult(reply).error("sync", "failed", null);
        assertEquals(null, reply.code);
        shadowOf(Looper.getMainLooper()).idle();
        got.add(reply.code);
        assertEquals(Arrays.asList("3:x", "sync"), got);
    }
}
