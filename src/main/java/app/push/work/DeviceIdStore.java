/*
 * Keeps one device id per instance. The first caller takes the mutex and reads the id from the
 * store. If the stored id is missing or blank, it generates a random UUID, tries to save it, and
 * caches it in the volatile id field. Both static methods follow the suspend-function protocol: a
 * frame continuation carries the state from the first call to a resume. They return
 * COROUTINE_SUSPENDED while the lock is held elsewhere. Once the id is cached, getOrCreate returns
 * it without locking.
 */
package app.push.work;

import app.info.Logger2;

import java.io.IOException;
import java.util.UUID;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

import notifications.RetryPolicy;

import source.DeviceIdSource;

import store.StoreAdapter;

/**
 * The device id: read from the file store, or made once and saved there. getOrCreate and
 * loadOrGenerate are suspend functions (they take the caller's continuation); loading holds a
 * mutex, so concurrent callers get the same id.
 */
public final class DeviceIdStore {
    public final StoreAdapter store;
    public final Logger2 logger;
    public final Mutex mutex = MutexKt.Mutex(false);
    public volatile String id;

    public DeviceIdStore(StoreAdapter store, DeviceIdSource source, RetryPolicy retryPolicy, Logger2 logger) {
        this.store = store;
        this.logger = logger;
    }

    public static Object getOrCreate(DeviceIdStore owner, Continuation<? super String> continuation) {
        IdFetchContinuation frame;
        if (continuation instanceof IdFetchContinuation
                && (((IdFetchContinuation) continuation).state & Integer.MIN_VALUE) != 0) {
            frame = (IdFetchContinuation) continuation;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new IdFetchContinuation(owner, (Continuation) continuation);
        }
        Object result = frame.result;
        switch (frame.state) {
            case 0:
                ResultKt.throwOnFailure(result);
                String cached = owner.id;
                if (cached != null) {
                    return cached;
                }
                // State 1 is set before the call, so a resume after a suspension lands in case 1.
                frame.state = 1;
                // The id, or COROUTINE_SUSPENDED while another caller holds the lock.
                return loadOrGenerate(owner, null, frame);
            case 1:
                ResultKt.throwOnFailure(result);
                // On resume, the result is the id that loadOrGenerate delivered.
                return result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    public static Object loadOrGenerate(DeviceIdStore owner, Object unused, Continuation<? super String> continuation) {
        IdStoreContinuation frame;
        if (continuation instanceof IdStoreContinuation
                && (((IdStoreContinuation) continuation).state & Integer.MIN_VALUE) != 0) {
            frame = (IdStoreContinuation) continuation;
            frame.state -= Integer.MIN_VALUE;
        } else {
            frame = new IdStoreContinuation(owner, (Continuation) continuation);
        }
        switch (frame.state) {
            case 0:
                ResultKt.throwOnFailure(frame.input);
                frame.savedStore = owner;
                // State 1 is set before locking, so a resume once the lock is granted continues at
                // case 1.
                frame.state = 1;
                if (owner.mutex.lock(null, frame) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return IntrinsicsKt.getCOROUTINE_SUSPENDED();
                }
                break;
            case 1:
                owner = frame.savedStore;
                ResultKt.throwOnFailure(frame.input);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        try {
            // The id is checked again under the lock. A caller that waited behind the first one
            // then returns the stored id instead of making a second UUID.
            String value = owner.id;
            if (value == null) {
                value = owner.store.read();
                // A blank stored value counts as missing, just as null does.
                if (value == null || value.trim().isEmpty()) {
                    value = UUID.randomUUID().toString();
                    try {
                        owner.store.write(value);
                    } catch (IOException e) {
                        // A failed write is only logged. The new id is still cached and returned
                        // for this instance, but it is not in the store.
                        owner.logger.error(e, "Device id is not saved");
                    }
                }
                owner.id = value;
            }
            frame.savedValue = value;
            return value;
        } finally {
            // Runs on every path after the lock was taken, including when read throws, so the
            // mutex is always released.
            owner.mutex.unlock(null);
        }
    }
}
