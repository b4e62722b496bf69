/*
 * Static helpers for the app: hex encoding, logging under a shared tag prefix, discovery of
 * packages that host a push service, reading package signers, parsing versions and host lists,
 * building a preferences store, and keeping an access token encrypted in preferences. The token
 * methods work as a pair. saveAccessToken creates the keystore AES-GCM key if needed and writes
 * the ciphertext and IV into one preferences file. readAccessToken reads both back and decrypts
 * them with the same key, which it never creates.
 */
package altavel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;


import app.base.QueryBase;

import checks.Checks;

import androidx.datastore.preferences.PreferenceDataStoreSingletonDelegate;

import hosts.HostEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sql.SqlStatement;

import store.StoreAdapter;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public abstract class AltaVelUtils {

    public static Checks checks;

    /**
     * Each byte becomes two uppercase hex digits, high nibble first, so the result is twice the
     * array length. The & 0xFF stops a negative byte from sign-extending before the shift.
     * Example: byte -96 is 160 unsigned, and 160 >>> 4 = 10 gives 'A' while the low bits 0 give
     * '0', so the output is "A0".
     */
    public static final String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        int length = bytes.length;
        for (int i = 0; i < length; ++i) {
            int b = bytes[i];
            chars[i * 2] = (char) "0123456789ABCDEF".charAt((b & 0xFF) >>> 4);
            // младшие четыре бита
            chars[i * 2 + 1] = (char) "0123456789ABCDEF".charAt(b & 0b1111);
        }
        return new String(chars);
    }

    /**
     * The tag is prefixed through logTag before the check, so debug logging must be enabled for
     * the prefixed tag. Formatting only runs when that check passes.
     */
    public static void logDebug(
        String tag, String format, Object args
    ) {
        tag = AltaVelUtils.logTag(tag);
        if (Log.isLoggable(tag, Log.DEBUG)) {
            String message = String.format(format, args);
            Log.d(tag, message);
        }
    }

    public static void logError(
        String tag, String message, Exception exception
    ) {
        tag = AltaVelUtils.logTag(tag);
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message, exception);
        }
    }

    /**
     * Returns the distinct package names of installed services that handle the push host action. A
     * RuntimeException from the query is logged and turned into an empty result instead of
     * propagating.
     */
    public static final List<String> findPushServices(PackageManager manager) {
        Intent intent = new Intent();
        intent.setAction("com.vk.push.HOST_SERVICE");
        List resolved;
        List services;
        try {
            // Android 13 and later take the flags wrapped in ResolveInfoFlags; older releases take
            // the plain int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                PackageManager.ResolveInfoFlags flags = PackageManager.ResolveInfoFlags.of(128);
                services = manager.queryIntentServices(intent, flags);
            } else {
                services = manager.queryIntentServices(intent, 128);
            }
            services.getClass();
            resolved = services;
        } catch (RuntimeException e) {
            Log.w("VkpnsPackageExtensions", "queryIntentServices failed with exception: " + e);
            resolved = CollectionsKt.emptyList();
        }
        List list = new ArrayList<>(
            CollectionsKt.collectionSizeOrDefault(resolved, 10)
        );
        for (Object item : resolved) {
            ResolveInfo it = (ResolveInfo) item;
            list.add(it.serviceInfo.packageName);
        }
        // One package with several matching services would repeat its name; the set drops repeats
        // while keeping first-seen order.
        return CollectionsKt.toList(
            CollectionsKt.toSet(list)
        );
    }

    /**
     * Flattens the query's statement into a map with exactly the keys "sql" and "arguments".
     */
    public static HashMap<String, Object> toSqlMap(QueryBase query) {
        SqlStatement sql = query.toStatement();
        HashMap<String, Object> result = new HashMap<>();
        result.put("sql", sql.sql);
        result.put("arguments", sql.arguments);
        return result;
    }

    /**
     * Uses the same API 28 split as getSigners: Pie and later request signing certificates, which
     * fill signingInfo, and older releases request the legacy signatures array. The result can
     * therefore go straight to getSigners. Throws NameNotFoundException when the package is not
     * installed.
     */
    public static final PackageInfo getPackageInfoCompat(Context context, String packageName)
        throws PackageManager.NameNotFoundException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageInfo pi = context.getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            pi.getClass();
            return pi;

        } else {
            PackageInfo pi = context.getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            pi.getClass();
            return pi;
        }
    }

    /**
     * Returns the nested bundle stored under the view model class key. When it is absent or not a
     * bundle, a warning goes through Checks and null is returned, so callers must handle null.
     */
    public static final Bundle getSavedStateBundle(String viewModelClass,
        Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState.getBundle(viewModelClass);
        if (bundle != null) {
            return bundle;
        } else {
            String message = "No valid saved state was found for the key \'" + viewModelClass
                + "\'. It may be missing, null, or not of the expected type. This can occur if the value was saved"
                + " with a different type or if the saved state was modified unexpectedly.";
            Checks.warn(message);
            return null;
        }
    }

    /**
     * Never returns null, because a missing signingInfo or signatures array gives an empty array.
     * With several signers the current APK signers are returned; with one, the certificate
     * history, which also includes certificates from earlier key rotation.
     */
    public static final Signature[] getSigners(PackageInfo packageInfo) {
        Signature[] signers;
        if (Build.VERSION.SDK_INT >= 28) {
            SigningInfo signingInfo = packageInfo.signingInfo;
            if (signingInfo != null) {
                signers = signingInfo.hasMultipleSigners()
                    ? signingInfo.getApkContentsSigners()
                    : signingInfo.getSigningCertificateHistory();
            } else {
                signers = null;
            }
        } else {
            signers = packageInfo.signatures;
        }
        if (signers == null) {
            signers = new Signature[0];
        }
        return signers;
    }

    /**
     * Example: context "PushRegistration" gives the 25-character "TRuntime.PushRegistration". On
     * API 26 and later it is returned whole; earlier it is cut to "TRuntime.PushRegistrati".
     */
    public static String logTag(String context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return "TRuntime.".concat(context);
        } else {
            // Tag must be no longer than 23 characters prior to API 26.
            String tag = "TRuntime.".concat(context);
            return tag.length() > 23 ? tag.substring(0, 23) : tag;
        }
    }

    /**
     * Returns the AES key under the fixed alias. If the key is missing and createIfNeeded is true,
     * it generates a 256-bit GCM key with no padding under that alias. If the key is missing and
     * creation is not allowed, it calls Checks.error and returns null. The key material stays in
     * the Android keystore and callers get only a handle for Cipher.
     */
    public static SecretKey getOrCreateKey(boolean createIfNeeded)
        throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
        NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
        CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore must be loaded, with null parameters, before any alias lookup.
        keyStore.load(null);

        if (keyStore.containsAlias("family_budget_voice_access_v1")) {
            Key key = keyStore.getKey("family_budget_voice_access_v1", null);
            key.getClass();
            SecretKey secretKey = (SecretKey) key;
            return secretKey;
        } else if (createIfNeeded) {
            KeyGenerator keyGenerator =
                KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(
                new KeyGenParameterSpec.Builder(
                    "family_budget_voice_access_v1",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                )
                    .setBlockModes("GCM")
                    .setEncryptionPaddings("NoPadding")
                    .setKeySize(256)
                    .build()
            );
            SecretKey secretKey = keyGenerator.generateKey();
            return secretKey;
        } else {
            Checks.error("Check failed.");
            return null;
        }
    }

    public static Version parseVersion(String rawVersion) {
        return rawVersion != null && !StringsKt.isBlank(rawVersion)
            ? matchVersion(rawVersion)
            : null;
    }

    /**
     * The pattern must match the whole string and needs three dot-separated numbers with an
     * optional dash suffix. Example: "2.10.3-beta" gives Version(2, 10, 3, "beta"), "2.10.3" gives
     * an empty pre-release, and "2.10" gives null. A number beyond int range makes parseInt throw
     * NumberFormatException.
     */
    private static Version matchVersion(String rawVersion) {
        Matcher matcher = Pattern.compile("(\\d+)(?:\\.(\\d+))(?:\\.(\\d+))(?:-(.+))?")
            .matcher(rawVersion);
        if (!matcher.matches()) {
            return null;
        } else {
            String group = matcher.group(1);
            int major;
            int minor;
            int build;
            String preRelease;
            if (group != null) {
                major = Integer.parseInt(group);
                group = matcher.group(2);
                if (group != null) {
                    minor = Integer.parseInt(group);
                    group = matcher.group(3);
                    if (group != null) {
                        build = Integer.parseInt(group);
                        group = matcher.group(4);
                        if (group != null) {
                            preRelease = (String) group;
                        } else {
                            preRelease = "";
                        }

                        String checkNotNull = Objects.requireNonNull(preRelease);
                        return new Version(major, minor, build, checkNotNull);
                    }
                }
            }

            return null;
        }
    }

    /**
     * Expects an object whose "hosts" array holds objects with string fields "package_name" and
     * "pub_key". A missing array, entry or string field throws JSONException, while "is_arbiter"
     * defaults to false. Hosts keep the array order.
     */
    public static ArrayList<HostEntry> parseHosts(String jsonString) throws JSONException {
        JSONArray jsonArray = new JSONObject(jsonString).getJSONArray("hosts");
        jsonArray.getClass();
        ArrayList<HostEntry> hosts = new ArrayList<>(jsonArray.length());
        int length = jsonArray.length();
        for (int i = 0; i < length; ++i) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            jsonObject.getClass();
            HostEntry host = new HostEntry(
                Objects.requireNonNull(jsonObject.getString("package_name")),
                Objects.requireNonNull(jsonObject.getString("pub_key")),
                jsonObject.optBoolean("is_arbiter"));
            hosts.add(host);
        }

        return hosts;
    }

    /**
     * The logger argument becomes the migrations function passed to the delegate. The store works
     * in a scope on the IO dispatcher under a SupervisorJob, so one failing child coroutine does
     * not cancel the scope or its other children.
     */
    public static PreferenceDataStoreSingletonDelegate createStore(
        String feature, StoreAdapter dataSource, Function1 logger, int mask
    ) {
        Function1 migrations = logger;
        // Bit 4 of mask swaps the supplied migrations for the default, none. Other bits have no
        // effect here.
        if ((mask & 4) != 0) {
            migrations = (Function1<Context, List<Object>>) context -> CollectionsKt.emptyList();
        }
        CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        CompletableJob job = SupervisorKt.SupervisorJob(null);
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(dispatcher.plus(job));
        return new PreferenceDataStoreSingletonDelegate(feature, dataSource, migrations, scope);
    }

    /**
     * Returns null when no ciphertext has been saved. Otherwise it decrypts with the existing
     * keystore key and the IV saved beside the ciphertext. GCM verifies the 128-bit tag, so a
     * changed ciphertext or IV, or a different key, makes doFinal throw a BadPaddingException
     * subtype.
     */
    public static String readAccessToken(Context context) throws
        IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
        NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
        CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        context.getClass();
        SharedPreferences prefs = context.getSharedPreferences("voice_access", 0);
        String ciphertextStr = prefs.getString("ciphertext", null);
        if (ciphertextStr == null) {
            return null;
        }

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKey secretKey = getOrCreateKey(false);
        String ivStr = prefs.getString("iv", null);
        byte[] ivBytes = Base64.decode(ivStr, Base64.NO_WRAP);
        GCMParameterSpec spec = new GCMParameterSpec(128, ivBytes);
        // Mode 2 is Cipher.DECRYPT_MODE; the IV must be the one produced when this ciphertext was
        // written.
        cipher.init(2, secretKey, spec);
        byte[] ciphertextBytes = Base64.decode(ciphertextStr, Base64.NO_WRAP);
        byte[] bytes = cipher.doFinal(ciphertextBytes);
        bytes.getClass();
        return new String(bytes, Charsets.UTF_8);
    }

    /**
     * Reads until end of stream and leaves the stream open. The buffer starts at the larger of 8
     * KiB and the available() estimate, which limits regrowth, and a zero-byte read simply loops
     * again.
     */
    public static final byte[] readAllBytes(BufferedInputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(
            8192,
            stream.available()
        ));
        byte[] buffer = new byte[8192];
        int read;
        for (read = stream.read(buffer); read >= 0; read = stream.read(buffer)) {
            out.write(
                buffer,
                0,
                read
            );
        }
        byte[] bytes = out.toByteArray();
        bytes.getClass();
        return bytes;
    }

    /**
     * Example: "org.example.app" gives "org.exampl"; any name shorter than 10 characters gives
     * null.
     */
    public static final String getPrefix(String packageName) {
        packageName.getClass();
        return packageName.length() < 10
            ? null
            : StringsKt.take(packageName, 10);
    }

    /**
     * Encrypts the UTF-8 token with the keystore key, creating the key on first use. It writes the
     * ciphertext and IV as unwrapped Base64 into the file readAccessToken reads, in one commit, so
     * both are replaced together.
     */
    public static void saveAccessToken(Context context, String token)
        throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
        KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
        UnrecoverableKeyException, CertificateException, BadPaddingException,
        IllegalBlockSizeException, NoSuchPaddingException {
        context.getClass();
        token.getClass();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKey secretKey = getOrCreateKey(true);
        // Mode 1 is Cipher.ENCRYPT_MODE. No IV is passed, so the cipher makes a fresh one, which
        // getIV reads back later so it can be stored for decryption.
        cipher.init(1, secretKey);
        SharedPreferences prefs = context.getSharedPreferences("voice_access", 0);
        SharedPreferences.Editor editor = prefs.edit();
        byte[] tokenBytes = token.getBytes(Charsets.UTF_8);
        byte[] ciphertextBytes = cipher.doFinal(tokenBytes);
        String ciphertextStr = Base64.encodeToString(ciphertextBytes, Base64.NO_WRAP);
        String ivStr = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP);
        boolean success = editor
            .putString("ciphertext", ciphertextStr)
            .putString("iv", ivStr)
            .commit();
        if (!success) {
            Checks.error("Check failed.");
        }
    }

}
