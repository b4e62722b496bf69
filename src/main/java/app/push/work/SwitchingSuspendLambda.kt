/*
 * Runs one of eight coroutine bodies, chosen by caseIndex, on a receiver cast to the type that
 * body needs. The types are ScopedRunner, CoroutineWorker, ModuleTask, ClientCore, SyncJob,
 * RefreshJob, DeletePushTokenIfNoHostsWorker or PreferencesSource. invoke and create build a fresh
 * instance with the same receiver and index but the caller's continuation, and invokeSuspend then
 * drives it. Each body is a state machine over label: before a suspending call it advances label
 * and returns COROUTINE_SUSPENDED if the callee suspended. On resume it re-enters with the
 * callee's outcome. The suppressions let the bodies reach internal members such as Result.Failure.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.push.work

import androidx.datastore.preferences.core.Preferences
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ListenableWorker
import app.di.ConfigModule
import app.di.ModuleTask
import checks.Checks
import client.ClientCallback
import client.ClientCore
import jobs.SyncJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lambdas.ArgumentSuspendLambda
import lambdas.LaunchedSuspendLambda
import refresh.RefreshJob
import ru.rustore.sdk.pushclient.internal.work.DeletePushTokenIfNoHostsWorker
import storage.PreferencesSource
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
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
     * Every call runs on a new instance, so label starts at 0 and this instance's state is never
     * reused. Cases 3 and 6 construct it directly and the rest go through create; both paths give
     * the same instance. The scope p1 reaches no body.
     */
    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? = when (caseIndex) {
        3 -> SwitchingSuspendLambda(receiver as ClientCore, p2, 3).invokeSuspend(Result.success(Unit))
        6 -> SwitchingSuspendLambda(receiver as DeletePushTokenIfNoHostsWorker, p2, 6)
            .invokeSuspend(Result.success(Unit))
        else -> (create(p1, p2) as SwitchingSuspendLambda).invokeSuspend(Result.success(Unit))
    }

    /**
     * Indices 0 to 6 map to themselves and any other index maps to 7. For example, caseIndex 9
     * yields an instance with index 7, which runs the preferences body.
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

    /**
     * How far the body got: when a step suspends, invokeSuspend runs again on resume, skips the
     * steps below label and takes [invokeSuspend]'s result as the suspended step's outcome.
     */
    private var label = 0

    /**
     * Returns either COROUTINE_SUSPENDED or the body's final value. On resume, result holds the
     * outcome of the step that suspended, and getOrThrow rethrows a failure into the body.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? = when (caseIndex) {
        0 -> {
            if (label != 0) return result.getOrThrow()
            label = 1
            val runner = receiver as ScopedRunner
            // The block runs in runner.context through withContext, started unintercepted with
            // this as completion. Its return value, now or on resume, becomes this lambda's
            // result.
            val block = ScopedRunnerLambda(runner, null) as suspend CoroutineScope.() -> Any?
            (suspend { withContext(runner.context, block) }).startCoroutineUninterceptedOrReturn(this)
        }

        // The future is completed when doWork returns (at once or on resume) or throws. A thrown
        // error goes to the future instead of propagating to the caller.
        1 -> {
            val worker = receiver as CoroutineWorker
            val future = worker.future
            try {
                // label becomes 1 before doWork is called, so a resume takes the result path
                // instead of calling doWork again.
                val workResult = if (label == 0) worker.doWork(this.also { label = 1 }) else result.getOrThrow()
                if (workResult === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                // A value that is not a ListenableWorker.Result throws ClassCastException here,
                // which the catch below routes to the future.
                future.set(workResult as ListenableWorker.Result)
            } catch (throwable: Throwable) {
                future.setException(throwable)
            }
            Unit
        }

        2 -> {
            val task = receiver as ModuleTask
            // The task's return value is discarded; only a failure matters, and it is rethrown.
            if (label != 0) result.getOrThrow()
            else if (task.run(this.also { label = 1 }) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            Unit
        }

        3 -> {
            val core = receiver as ClientCore
            // Rethrows the failure of whichever step suspended before any later step runs.
            if (label != 0) result.getOrThrow()
            // label works as a checkpoint. A resume with label 2 skips prepare and the config load
            // and continues with the startup task.
            if (label < 1) {
                label = 1
                if (ClientCore.prepare(core, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }

            if (label < 2) {
                val value = core.scopeOwner.value
                val scope = value.scope
                // The launched job is not kept or awaited, so its work on Dispatchers.IO can
                // overlap the steps below.
                scope.launch(Dispatchers.IO, block = LaunchedSuspendLambda(value, null, 4) as suspend CoroutineScope.() -> Unit)

                val value1 = core.configLoader.value
                // Without ConfigModule.config the body fails here with IllegalStateException. The
                // startup task and initializer then never run.
                label = 2
                if (ConfigModule.config == null) {
                    error("ConfigModule.init() must be called before accessing its members")
                } else if (value1.load(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }

            if (label < 3) {
                label = 3
                // label is set before execute so a resume skips straight to the initializer step.
                val o = core.startupTask.value.execute(this)
                if (o === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }

            if (label < 4) {
                label = 4
                val value2 = core.initializer.value
                val app = core.application
                // The initializer gets the application, a callback and a suspend block, all bound
                // to core.
                val callback = ClientCallback(core, 7)
                val block = ArgumentSuspendLambda(core, null, 2)
                if (value2.initialize(app, callback, block, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }
            Unit
        }

        4 -> {
            val job = receiver as SyncJob
            if (label != 0) result.getOrThrow()
            // execute starts only after prepare has returned (or resumed).
            when {
                // label is set inside also before each call. If prepare returns without
                // suspending, the condition is false and execute runs at once; a resume with label
                // 1 skips prepare.
                label < 1 && SyncJob.prepare(job, this.also { label = 1 }) === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
                label < 2 && SyncJob.execute(job, this.also { label = 2 }) === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
                else -> Unit
            }
        }

        5 -> {
            val refreshJob = receiver as RefreshJob
            // Same single-step pattern as the ModuleTask body: rethrow on resume, otherwise start
            // refresh.
            if (label != 0) result.getOrThrow()
            else if (refreshJob.refresh(this.also { label = 1 }) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            Unit
        }

        6 -> {
            // Resumed after the delete: a failed outcome retries, as below.
            if (label != 0) {
                return if (result.isFailure) ListenableWorker.Result.retry() else ListenableWorker.Result.success(Data.EMPTY)
            }
            val worker = receiver as DeletePushTokenIfNoHostsWorker
            val params = worker.f
            val logger = worker.m
            // A retry is returned before any logging while ClientCore.state is not ready.
            if (!Checks.isReady(ClientCore.state)) {
                ListenableWorker.Result.retry()
            } else {
                logger.value.info("DeletePushTokenWorker start work, runAttemptCount = " + params.runAttemptCount)
                // Attempts 0 to 9 proceed. At 10 the worker returns success with empty data, so
                // WorkManager stops rescheduling it.
                if (params.runAttemptCount >= 10) {
                    logger.value.info("Max attempt count is reached, finish worker")
                    ListenableWorker.Result.success(Data.EMPTY)
                } else {
                    // A missing key or a non-String value gives null and ends in failure rather
                    // than retry, so no further attempts follow.
                    val token = params.inputData.keyValueMap["push_token_key"] as? String
                    if (token == null) {
                        logger.value.error(null, "Invalid input push token data")
                        ListenableWorker.Result.failure()
                    } else {
                        val value = worker.n.value
                        // label is set before delete so the resume goes to the early return above.
                        label = 1
                        val outcome = value.delete(token, this)
                        if (outcome === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        // Result.Failure is the internal class inside kotlin.Result that marks a
                        // failed value. A failed delete retries; any other outcome succeeds.
                        if (outcome is Result.Failure) ListenableWorker.Result.retry()
                        else ListenableWorker.Result.success(Data.EMPTY)
                    }
                }
            }
        }

        else -> {
            val source = receiver as PreferencesSource
            val data = source.store.data
            // firstOrNull takes the first Preferences snapshot the flow emits. If the flow
            // completes without emitting, null turns into an empty map below.
            val stores = if (label != 0) result.getOrThrow()
            else (suspend { data.firstOrNull() }).startCoroutineUninterceptedOrReturn(this.also { label = 1 })
            return if (stores === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED
            else if (stores != null) (stores as Preferences).asMap() else emptyMap<String, Any>()
        }
    }
}
