/*
 * Delivers a single boolean on the main side of a Flutter bridge. Kind 0 answers a pending
 * MethodChannel call with the flag as success. Any other kind pushes the flag as a success event
 * through the EventSource's current stream sink.
 */
package app.audio;

import java.util.concurrent.atomic.AtomicReference;

import io.flutter.plugin.common.MethodChannel;
import common.Holder;
import messaging.Codec;
import messaging.Messenger;
import messaging.StreamSink;
import plugin.EventSource;
import ru.obvovex.family_budget.MainActivity;

public final class DeliveryTask implements Runnable {
	public final int kind;
	public final Object target;
	public final boolean flag;

	public DeliveryTask(Object target, boolean flag, int kind) {
		this.kind = kind;
		this.target = target;
		this.flag = flag;
	}

	@Override
	public final void run() {
		int kind = this.kind;
		boolean flag = this.flag;
		Object target = this.target;
		switch (kind) {
			case 0: {
				MethodChannel.Result result = (MethodChannel.Result) target;
				int noRequest = MainActivity.NO_REQUEST;
				result.success(flag);
				return;
			}
			default: {
				// A null sink means no stream is attached, so the value is dropped and nothing is
				// queued.
				StreamSink ticket = ((EventSource) target).sink;
				if (ticket != null) {
					Boolean value = flag;
					Holder slot = ticket.handler;
					// Only a sink that has not ended and is still the active one may send
					if (!ticket.ended.get() && ((AtomicReference) slot.second).get() == ticket) {
						// The sink holder supplies the messenger, the channel name and the codec.
						// The boolean is encoded as a success envelope and sent on that channel.
						Holder sink = (Holder) slot.third;
						((Messenger) sink.first).send((String) sink.second, ((Codec) sink.third).encodeSuccess(value));
					}
				}
				return;
			}
		}
	}
}
