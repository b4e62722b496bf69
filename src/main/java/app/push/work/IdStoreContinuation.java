/*
 * Carries the suspended state of DeviceIdStore.loadOrGenerate, including values kept across a
 * suspension. Resuming stores the result, sets the sign bit of state, and re-enters loadOrGenerate
 * with a null second argument and this continuation, so the call continues from the saved state.
 */
package app.push.work;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class IdStoreContinuation extends ContinuationImpl {

    public DeviceIdStore savedStore;

    public int state;

    public final DeviceIdStore owner;

    public Object savedValue;

    public Object input;

    public IdStoreContinuation(DeviceIdStore owner, Continuation<Object> completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.input = result;
        this.state |= Integer.MIN_VALUE;
        DeviceIdStore owner = this.owner;
        return DeviceIdStore.loadOrGenerate(owner, null, this);
    }
}
