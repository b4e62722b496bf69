/*
 * Provides static helpers that a larger program shares, plus an abstract base whose subclasses
 * report a built API client or a failure. The identity helpers store one string in private shared
 * preferences, encrypted with AES-GCM under a key kept in the Android Keystore. saveIdentity
 * creates that key when it is absent, loadIdentity only reads an existing key, and clearIdentity
 * wipes both preference stores before deleting the key. The other helpers render a throwable tree
 * as text, run cleanups gathered by a producer, read invite tokens from intents, assemble a Client
 * from flag bits and build index-check messages.
 */
package app.identity

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Binder
import android.os.Looper
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import app.backoff.BackoffPolicy
import app.backoff.DefaultBackoffPolicy
import app.base.QueryBase
import app.binding.Binding
import app.callback.ConnectionCallback
import app.client.Client
import app.client.ClientConfig
import app.connection.ConnectionListener
import app.connection.FailureListener
import app.defaults.DefaultRetryPolicy
import app.dispatch.IoDispatcher
import app.launcher.Launcher
import app.layout.LayoutOrientationHelper
import app.producer.CleanupCollector
import app.producer.Producer
import app.remote.ApiClient
import app.request.CallerRequest
import app.retry.RetryPolicy
import app.settings.ConnectionSettings
import com.google.android.gms.common.api.Api
import io.flutter.plugin.editing.CallerInfo
import java.io.Serializable
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.util.IdentityHashMap
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import prefs.DataStore
import prefs.StoreKey

/**
 * Subclasses must implement onFailure and onClient, and must override the callback form of
 * buildClient, because the base version only throws.
 */
abstract class SharedIdentityUtils {

    constructor(base: QueryBase) {
        Rect()
    }

    constructor()

    open fun buildClient(
        context: Context,
        looper: Looper,
        settings: ConnectionSettings,
        options: Any?,
        listener: ConnectionListener,
        failureListener: FailureListener
    ): Api.Client {
        // Both listeners must also implement ConnectionCallback, or these casts throw
        // ClassCastException before the callback overload is reached.
        return buildClient(
            context,
            looper,
            settings,
            options,
            listener as ConnectionCallback,
            failureListener as ConnectionCallback
        )
    }

    open fun buildClient(
        context: Context,
        looper: Looper,
        settings: ConnectionSettings,
        options: Any?,
        callback: ConnectionCallback,
        failureCallback: ConnectionCallback
    ): Api.Client {
        // Both buildClient overloads end here unless a subclass overrides one of them.
        throw UnsupportedOperationException("buildClient must be implemented")
    }

    abstract fun onFailure(error: Throwable)

    abstract fun onClient(client: ApiClient)

    companion object {
        private const val storeName = "shared_identity"
        // In the code shown, this store is only cleared, by clearIdentity, alongside the main
        // store.
        private const val unavailableStoreName = "shared_identity_unavailable"
        // getIdentityKey and clearIdentity both use this alias. Changing it leaves the old key
        // behind, and ciphertext saved under it can then no longer be decrypted.
        private const val keyAlias = "family_budget_shared_identity_v1"
        private const val ciphertextKey = "ciphertext"
        private const val ivKey = "iv"
        // The tag length passed when decrypting must match the tag length the ciphertext was
        // produced with.
        private const val GCM_TAG_LENGTH_BITS = 128
        private const val AES_KEY_SIZE_BITS = 256

        /**
         * Lets [producer] collect cleanup actions for [items], then runs every collected action.
         * The first failure is rethrown with later ones attached as suppressed exceptions.
         */
        @JvmStatic
        suspend fun runWithCleanups(items: List<*>, producer: Producer) {
            // The producer fills this list through the CleanupCollector, and the cleanups run only
            // after update returns.
            val cleanups = ArrayList<Binding>()
            producer.update(CleanupCollector(items, cleanups, null, 0))
            var failure: Throwable? = null
            // Each cleanup runs even when an earlier one failed. For example, if the first and
            // third fail, the first error is thrown with the third attached as suppressed.
            for (cleanup in cleanups) {
                try {
                    cleanup.execute()
                } catch (error: Throwable) {
                    // Copying the var into a val lets the compiler smart-cast it to non-null.
                    val firstFailure = failure
                    if (firstFailure == null) {
                        failure = error
                    } else {
                        firstFailure.addSuppressed(error)
                    }
                }
            }
            failure?.let { throw it }
        }

        @JvmStatic
        fun appendIndent(count: Int, builder: StringBuilder) {
            // A count of zero or less appends nothing.
            for (index in 0 until count) {
                builder.append("\t")
            }
        }

        /**
         * Writes [throwable] with its frames, suppressed exceptions and causes to [builder].
         * [framesInCommon] trailing frames shared with the enclosing trace are left out.
         */
        @JvmStatic
        fun appendThrowable(
            throwable: Throwable,
            builder: StringBuilder,
            depth: Int,
            prefix: String,
            stackTrace: Array<StackTraceElement>,
            framesInCommon: Int,
            visited: IdentityHashMap<Throwable, Unit>
        ) {
            // The map compares by identity, so a cause or suppressed cycle is printed once. The
            // repeat marker always gets one tab, whatever the depth.
            if (visited.containsKey(throwable)) {
                appendIndent(1, builder)
                builder.append("[CIRCULAR REFERENCE: ").append(throwable.toString()).append("]")
                    .append('\n')
                return
            }
            // The throwable is marked before recursing, so a cycle back to it stops at the check
            // above.
            visited[throwable] = Unit
            appendIndent(depth, builder)
            builder.append(prefix).append(throwable.toString()).append('\n')

            // For a stack overflow, find where the trace starts repeating its first frame.
            var repeatedFrames = 0
            if (throwable is StackOverflowError) {
                // This branch needs a non-empty trace. For frames A B C A B C, A recurs at index
                // 3, so only A, B and C are printed.
                val firstFrame = stackTrace[0]
                for (index in 1 until stackTrace.size) {
                    if (firstFrame == stackTrace[index]) {
                        repeatedFrames = index
                        break
                    }
                }
            }
            // Without recursion, the trailing frames shared with the enclosing trace are dropped.
            // For example, 10 frames with 4 in common prints 6.
            val frameCount = if (repeatedFrames > 0) repeatedFrames else stackTrace.size - framesInCommon
            for (index in 0 until frameCount) {
                val element = stackTrace[index]
                appendIndent(depth + 1, builder)
                builder.append("at ")
                val source = if (element.isNativeMethod) {
                    "Native Method"
                } else {
                    element.fileName ?: "Unknown Source"
                }
                builder.append(element.className).append(".").append(element.methodName).append("(")
                    .append(source)
                // Negative line numbers mean unknown or native, and they are left out.
                if (element.lineNumber >= 0) {
                    builder.append(":").append(element.lineNumber.toString())
                }
                builder.append(")").append('\n')
            }
            if (repeatedFrames > 0) {
                appendIndent(depth + 1, builder)
                builder.append("... ").append(repeatedFrames.toString()).append(" calls repeat").append('\n')
            } else if (framesInCommon != 0) {
                appendIndent(depth + 1, builder)
                builder.append("... ").append(framesInCommon.toString()).append(" more").append('\n')
            }
            // Suppressed exceptions go one level deeper, while the cause keeps the same depth.
            // Each is compared against this throwable's trace to find its shared tail.
            for (suppressed in throwable.suppressed) {
                val suppressedTrace = suppressed.stackTrace
                appendThrowable(
                    suppressed,
                    builder,
                    depth + 1,
                    "Suppressed: ",
                    suppressedTrace,
                    countCommonFrames(stackTrace, suppressedTrace),
                    visited
                )
            }
            val cause = throwable.cause
            if (cause != null) {
                val causeTrace = cause.stackTrace
                appendThrowable(
                    cause,
                    builder,
                    depth,
                    "Caused by: ",
                    causeTrace,
                    countCommonFrames(stackTrace, causeTrace),
                    visited
                )
            }
        }

        @JvmStatic
        fun createHelper(base: QueryBase, orientation: Int): SharedIdentityUtils {
            // Only orientations 0 and 1 are accepted, and any other value throws
            // IllegalArgumentException.
            if (orientation != 0) {
                if (orientation == 1) {
                    return LayoutOrientationHelper(base, orientation)
                }
                throw IllegalArgumentException("invalid orientation")
            }
            return LayoutOrientationHelper(base, orientation)
        }

        /** Encodes [value] shifted left by one with the low bit set. */
        @JvmStatic
        fun encodeTagged(value: Long): Long {
            // For example, 5 becomes 11. The top bit of value is lost in the shift.
            return (value shl 1) + 1L
        }

        @JvmStatic
        fun clearIdentity(context: Context) {
            // commit writes synchronously, and check throws IllegalStateException if a write
            // fails. In that case the later steps, including the key deletion, do not run.
            context.getSharedPreferences(storeName, Context.MODE_PRIVATE)
                .edit().clear().commit().also { identityCleared -> check(identityCleared) }
            context.getSharedPreferences(unavailableStoreName, Context.MODE_PRIVATE)
                .edit().clear().commit().also { unavailableCleared -> check(unavailableCleared) }
            // The AndroidKeyStore must be loaded before its aliases can be queried.
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            if (keyStore.containsAlias(keyAlias)) {
                keyStore.deleteEntry(keyAlias)
            }
        }

        /**
         * Builds a [Client]; bits 4, 8 and 0x10 of [defaults] select the default retry policy,
         * the default backoff policy and turn the enabled flag off.
         */
        @JvmStatic
        fun createClient(
            name: String,
            config: ClientConfig,
            retryPolicy: RetryPolicy?,
            backoffPolicy: BackoffPolicy?,
            defaults: Int
        ): Client {
            // For example, defaults 0x14 selects DefaultRetryPolicy(19), keeps the given backoff
            // policy and sets enabled to false.
            val resolvedRetryPolicy = if ((defaults and 4) != 0) DefaultRetryPolicy(19) else retryPolicy
            val resolvedBackoffPolicy = if ((defaults and 8) != 0) DefaultBackoffPolicy(1) else backoffPolicy
            val enabled = (defaults and 0x10) == 0
            // Each call creates a new scope on the shared IO dispatcher.
            val scope = Launcher.create(IoDispatcher.shared)
            // If bit 8 is clear, backoffPolicy must be non-null, otherwise the !! throws
            // NullPointerException.
            return Client(name, config, resolvedRetryPolicy, resolvedBackoffPolicy!!, enabled, scope)
        }

        /** Counts the trailing frames that [stackTrace] and [other] have in common. */
        @JvmStatic
        fun countCommonFrames(stackTrace: Array<StackTraceElement>, other: Array<StackTraceElement>): Int {
            var index = stackTrace.size - 1
            var otherIndex = other.size - 1
            // The walk goes backward from both ends. For [a,b,c,d] against [x,c,d], index stops at
            // 1, so 4-1-1 = 2 frames are common.
            while (index >= 0 && otherIndex >= 0 && stackTrace[index] == other[otherIndex]) {
                index--
                otherIndex--
            }
            return stackTrace.size - 1 - index
        }

        @JvmStatic
        fun callerInfo(request: CallerRequest): CallerInfo {
            // This returns the uid and pid of the binder caller of the current incoming
            // transaction. Outside a transaction, Binder reports this process's own ids.
            return CallerInfo(Binder.getCallingUid(), Binder.getCallingPid())
        }

        @JvmStatic
        fun readOrDefault(store: DataStore, key: StoreKey, fallback: Serializable): Any {
            // A null read yields the fallback, and a stored value is returned as is.
            return store.read(key) ?: fallback
        }

        @JvmStatic
        fun parseInviteToken(intent: Intent): String? {
            val data = intent.data ?: return null
            // For an https link on that host, the token is the path segment after "invite". For
            // the custom scheme with host "invite", it is the first segment. Any other URI, or a
            // missing segment, gives null.
            return when {
                data.scheme == "https" && data.host == "links.example" && data.pathSegments.firstOrNull() == "invite" ->
                    data.pathSegments.getOrNull(1)

                data.scheme == "obvovex" && data.host == "invite" ->
                    data.pathSegments.firstOrNull()

                else -> null
            }
        }

        @JvmStatic
        fun getIdentityKey(create: Boolean): SecretKey {
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            // An existing key is always reused. With create false and no key, error throws
            // IllegalStateException.
            if (keyStore.containsAlias(keyAlias)) {
                return keyStore.getKey(keyAlias, null) as SecretKey
            }
            if (!create) {
                error("Identity key is unavailable")
            }
            val generator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                "AndroidKeyStore"
            )
            // The key is AES-256 for GCM without padding, usable to encrypt and decrypt, and is
            // stored in the keystore under keyAlias when generated.
            generator.init(
                KeyGenParameterSpec.Builder(
                    keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(AES_KEY_SIZE_BITS)
                    .build()
            )
            return generator.generateKey()
        }

        @JvmStatic
        fun loadIdentity(context: Context): String? {
            val preferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE)
            // Nothing saved yields null rather than an exception.
            val ciphertext = preferences.getString(ciphertextKey, null) ?: return null
            val iv = preferences.getString(ivKey, null)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // create is false, so preferences that outlive a deleted key make this throw instead
            // of silently creating a new key.
            cipher.init(
                Cipher.DECRYPT_MODE,
                getIdentityKey(create = false),
                GCMParameterSpec(GCM_TAG_LENGTH_BITS, Base64.decode(iv, Base64.NO_WRAP))
            )
            // GCM verifies the tag in doFinal, so altered data or the wrong key throws
            // AEADBadTagException instead of returning text.
            return String(
                cipher.doFinal(Base64.decode(ciphertext, Base64.NO_WRAP)),
                StandardCharsets.UTF_8
            )
        }

        @JvmStatic
        fun saveIdentity(context: Context, identity: String) {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // With no parameters given, the cipher picks a fresh IV. cipher.iv reads that IV back
            // so it can be stored next to the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, getIdentityKey(create = true))
            // The ciphertext and IV are written in one commit, so each save replaces both entries
            // together.
            context.getSharedPreferences(storeName, Context.MODE_PRIVATE).edit()
                .putString(
                    ciphertextKey,
                    Base64.encodeToString(cipher.doFinal(identity.toByteArray(StandardCharsets.UTF_8)), Base64.NO_WRAP)
                )
                .putString(ivKey, Base64.encodeToString(cipher.iv, Base64.NO_WRAP))
                .commit().also { saved -> check(saved) }
        }

        @JvmStatic
        fun checkIndex(index: Int, size: Int) {
            // For example, index 3 with size 3 fails with "index (3) must be less than size (3)".
            if (index >= 0 && index < size) {
                return
            }
            // A non-negative index with a negative size throws IllegalArgumentException instead of
            // IndexOutOfBoundsException.
            val message = if (index >= 0) {
                if (size < 0) {
                    throw IllegalArgumentException(StringBuilder("negative size: ").append(size).toString())
                }
                QueryBase.formatTemplate("%s (%s) must be less than size (%s)", "index", index, size)
            } else {
                QueryBase.formatTemplate("%s (%s) must not be negative", "index", index)
            }
            throw IndexOutOfBoundsException(message)
        }

        @JvmStatic
        fun checkFromToIndex(start: Int, end: Int, size: Int) {
            // The message blames start first, then end, then their order. For example, start 6 and
            // size 5 blames start, while start 2, end 1 and size 5 reports that end is less than
            // start.
            if (start < 0 || end < start || end > size) {
                throw IndexOutOfBoundsException(
                    if (start >= 0 && start <= size) {
                        if (end >= 0 && end <= size) {
                            QueryBase.formatTemplate("end index (%s) must not be less than start index (%s)", end, start)
                        } else {
                            boundsMessage(end, size, "end index")
                        }
                    } else {
                        boundsMessage(start, size, "start index")
                    }
                )
            }
        }

        @JvmStatic
        fun boundsMessage(index: Int, size: Int, description: String): String {
            // A negative index is reported before size is checked, so a negative size goes
            // unnoticed in that case.
            if (index < 0) {
                return QueryBase.formatTemplate("%s (%s) must not be negative", description, index)
            }
            if (size < 0) {
                throw IllegalArgumentException(StringBuilder("negative size: ").append(size).toString())
            }
            return QueryBase.formatTemplate("%s (%s) must not be greater than size (%s)", description, index, size)
        }
    }
}
