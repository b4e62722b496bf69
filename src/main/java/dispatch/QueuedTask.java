package dispatch;

import kotlin.jvm.functions.Function0;

/** A request to send stored events; onDone (may be null) runs after the attempt. */
public final class QueuedTask {
    public final Function0<?> onDone;

    public QueuedTask(Function0<?> onDone) {
        this.onDone = onDone;
    }
}
