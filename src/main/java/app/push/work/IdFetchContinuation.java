/*
 * Holds the suspended state of DeviceIdStore.getOrCreate between resumptions. On resume it saves
 * the result, sets the sign bit of state to mark a resumption, and calls getOrCreate again with
 * itself so that the call continues from the saved state.
 */
package app.push.work;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class IdFetchContinuation extends ContinuationImpl {

    public Object result;

    public int state;

    public final DeviceIdStore owner;

    public String tokenKey;

    public IdFetchContinuation(DeviceIdStore owner, Continuation<Object> completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        DeviceIdStore owner = this.owner;
        return DeviceIdStore.getOrCreate(owner, this);
    }
}
