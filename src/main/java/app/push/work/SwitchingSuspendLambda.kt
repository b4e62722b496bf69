package app.push.work

import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import app.di.ConfigModule
import app.di.ModuleTask
import b8.v_2
import checks.Checks
import client.ClientCallback
import client.ClientCore
import e0.b_2
import e7.t_2
import errors.Errors
import jobs.SyncJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import lambdas.ArgumentSuspendLambda
import lambdas.LaunchedSuspendLambda
import refresh.RefreshJob
import ru.rustore.sdk.pushclient.internal.work.DeletePushTokenIfNoHostsWorker
import storage.PreferencesSource
import y7.y_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Several suspend lambdas sharing one class; [caseIndex] selects the body that runs on [receiver].
 */
class SwitchingSuspendLambda(
    val receiver: Any?,
    completion: Continuation<Any?>?,
    val caseIndex: Int
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {

    /**
     * Cases 3 and 6 build a fresh instance directly; the rest go through create. Either way each
     * call runs on its own instance, so no call shares state with another.
     */
    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? = when (caseIndex) {
        3 -> SwitchingSuspendLambda(receiver as ClientCore, p2, 3).invokeSuspend(Result.success(Unit))
        6 -> SwitchingSuspendLambda(receiver as DeletePushTokenIfNoHostsWorker, p2, 6)
            .invokeSuspend(Result.success(Unit))
        else -> (create(p1, p2) as SwitchingSuspendLambda).invokeSuspend(Result.success(Unit))
    }

    /**
     * Every index gets a new instance with the same receiver. An index outside 0..6 becomes 7,
     * which runs the PreferencesSource body.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (caseIndex) {
        0 -> SwitchingSuspendLambda(this.receiver, completion as Continuation<Any?>?, 0)
        1 -> SwitchingSuspendLambda(this.receiver, completion as Continuation<Any?>?, 1)
        2 -> SwitchingSuspendLambda(this.receiver, completion as Continuation<Any?>?, 2)
        3 -> SwitchingSuspendLambda(this.receiver, completion as Continuation<Any?>?, 3)
        4 -> SwitchingSuspendLambda(this.receiver, completion as Continuation<Any?>?, 4)
        5 -> SwitchingSuspendLambda(this.receiver, completion as Continuation<Any?>?, 5)
        6 -> SwitchingSuspendLambda(this.receiver, completion as Continuation<Any?>?, 6)
        else -> SwitchingSuspendLambda(this.receiver, completion as Continuation<Any?>?, 7)
    } as Continuation<Unit>

    override fun invokeSuspend(result: Result<Any?>): Any? = when (caseIndex) {
        0 -> {
            val runner = receiver as ScopedRunner
            y_2.w(runner.context, ScopedRunnerLambda(runner, null), this)
        }

        // The future is completed only when doWork returns without suspending or throws. A thrown
        // error goes to the future instead of propagating to the caller.
        1 -> {
            val worker = receiver as CoroutineWorker
            val future = worker.future
            try {
                val result = worker.doWork(this)
                if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                future.set(result as ListenableWorker.Result)
            } catch (throwable: Throwable) {
                future.setException(throwable)
            }
            Unit
        }

        2 -> {
            val task = receiver as ModuleTask
            if (task.run(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            Unit
        }

        3 -> {
            val core = receiver as ClientCore
            if (ClientCore.prepare(core, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED

            // The launch on Dispatchers.IO is not awaited, so config loading below proceeds while
            // it runs.
            val value = core.scopeOwner.value
            val scope = value.scope
            y_2.n(scope, Dispatchers.IO, LaunchedSuspendLambda(value, null, 4), 2)

            val value1 = core.configLoader.value
            // Without ConfigModule.config the body stops here and returns null. The startup task
            // and initializer then never run.
            if (ConfigModule.config == null) {
                Errors.fail("ConfigModule.init() must be called before accessing its members")
                return null
            } else if (value1.load(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED

            val o = core.startupTask.value.execute(this)
            if (o === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED

            val value2 = core.initializer.value
            val app = core.application
            val callback = ClientCallback(core, 7)
            val block = ArgumentSuspendLambda(core, null, 2)
            if (value2.initialize(app, callback, block, this) !== COROUTINE_SUSPENDED) {
                return Unit
            } else return COROUTINE_SUSPENDED
        }

        4 -> {
            val job = receiver as SyncJob
            // execute starts only after prepare has returned without suspending.
            when {
                SyncJob.prepare(job, this) === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
                SyncJob.execute(job, this) === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
                else -> Unit
            }
        }

        5 -> {
            val refreshJob = receiver as RefreshJob
            if (refreshJob.refresh(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            Unit
        }

        6 -> {
            val worker = receiver as DeletePushTokenIfNoHostsWorker
            val params = worker.f
            val logger = worker.m
            // Until the client reports ready, the worker asks WorkManager to retry rather than
            // failing.
            if (!Checks.isReady(ClientCore.state)) {
                ListenableWorker.Result.retry()
            } else {
                logger.value.info("DeletePushTokenWorker start work, runAttemptCount = " + params.runAttemptCount)
                // runAttemptCount starts at 0, so attempts 0 through 9 do real work. From the
                // eleventh run on, the worker reports success so WorkManager stops rescheduling
                // it.
                if (params.runAttemptCount >= 10) {
                    logger.value.info("Max attempt count is reached, finish worker")
                    ListenableWorker.Result.success(Data.EMPTY)
                } else {
                    val token = params.inputData.keyValueMap["push_token_key"] as? String
                    // A missing or non-String token can never succeed, so this fails without
                    // retry.
                    if (token == null) {
                        logger.value.error(null, "Invalid input push token data")
                        ListenableWorker.Result.failure()
                    } else {
                        val value = worker.n.value
                        val outcome = value.delete(token, this)
                        if (outcome === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        // Only an outcome of this type triggers a retry; any other outcome counts
                        // as success.
                        if (outcome is d7.f_2) ListenableWorker.Result.retry()
                        else ListenableWorker.Result.success(Data.EMPTY)
                    }
                }
            }
        }

        else -> {
            val source = receiver as PreferencesSource
            val data = source.store.b()
            val stores = v_2.e(data, this)
            return if (stores === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED
            else if (stores != null) (stores as b_2).a() else t_2.e
        }
    }
}
