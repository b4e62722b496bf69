/*
 * Pins down the SharedIdentityUtils helpers under Robolectric: invite-token parsing from VIEW
 * intents, index-check messages, stack-trace text rendering, store reads with a fallback, the
 * client and orientation-helper factories, caller identity, and cleanup handling around
 * migrations. Each test calls the helpers directly with inputs it builds itself, so no test
 * depends on another test's state. The migration test runs the suspend helper inside runBlocking
 * so that it gets a real continuation.
 */
package app.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import app.backoff.BackoffPolicy;
import app.backoff.DefaultBackoffPolicy;
import app.base.QueryBase;
import app.base.QueryLog;
import app.callback.ConnectionCallback;
import app.client.Client;
import app.client.ClientConfig;
import app.connection.ConnectionListener;
import app.connection.FailureListener;
import app.defaults.DefaultRetryPolicy;
import app.layout.LayoutOrientationHelper;
import app.producer.CleanupCollector;
import app.producer.Producer;
import app.request.CallerRequest;
import app.retry.RetryPolicy;
import app.settings.ConnectionSettings;

import io.flutter.plugin.editing.CallerInfo;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.DataStore;
import prefs.StoreKey;


@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class SharedIdentityUtilsTest {
  /**
   * Wraps the link in an ACTION_VIEW intent, with a null data Uri when the link is null, so the
   * parser sees it the way an incoming deep link would arrive.
   */
  private static String invite(String link) {
    return SharedIdentityUtils.parseInviteToken(new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link)));
  }

  @Test
  public void inviteLinkRules() {
    // Only https links to the invite host whose first segment is invite yield a token, and the
    // token is the segment right after it, so trailing segments are ignored. A missing token,
    // another host, another first segment or plain http all give null.
    assertEquals("t1", invite("https://links.example/invite/t1"));
    assertEquals("t1", invite("https://links.example/invite/t1/more"));
    assertNull(invite("https://links.example/invite"));
    assertNull(invite("https://other.example/invite/t1"));
    assertNull(invite("https://links.example/join/t1"));
    assertNull(invite("http://links.example/invite/t1"));
    // In the custom scheme, invite sits in the host position and the token is the first path
    // segment. Without a token, or with another host, the result is null.
    assertEquals("t2", invite("obvovex://invite/t2"));
    assertNull(invite("obvovex://invite"));
    assertNull(invite("obvovex://join/t2"));
    // A null data Uri yields null instead of throwing.
    assertNull(invite(null));
  }

  /**
   * Expects any RuntimeException and returns its message, so the assertions compare the exact
   * wording that the helpers build.
   */
  private static String failure(Runnable check) {
    return assertThrows(RuntimeException.class, check::run).getMessage();
  }

  @Test
  public void indexCheckMessages() {
    // Boundary cases that must pass: 2 is the last valid index for size 3, and a range may end at
    // the size because the end is exclusive.
    SharedIdentityUtils.checkIndex(2, 3);
    SharedIdentityUtils.checkFromToIndex(1, 3, 3);
    assertEquals("index (3) must be less than size (3)", failure(() -> SharedIdentityUtils.checkIndex(3, 3)));
    // With index -1 and size -5, the negative index is reported rather than the size, so the index
    // is checked before the size.
    assertEquals("index (-1) must not be negative", failure(() -> SharedIdentityUtils.checkIndex(-1, -5)));
    // A negative size with an otherwise valid index is reported as IllegalArgumentException, not
    // as an out-of-range index.
    assertThrows(IllegalArgumentException.class, () -> SharedIdentityUtils.checkIndex(0, -1));
    // Range problems are reported in this order: negative start, start past size, end past size,
    // then end before start. For (6, 7, 5) the message names the start because the start is
    // checked first.
    assertEquals("start index (-1) must not be negative", failure(() -> SharedIdentityUtils.checkFromToIndex(-1, 2, 5)));
    assertEquals("start index (6) must not be greater than size (5)",
        failure(() -> SharedIdentityUtils.checkFromToIndex(6, 7, 5)));
    assertEquals("end index (6) must not be greater than size (5)",
        failure(() -> SharedIdentityUtils.checkFromToIndex(1, 6, 5)));
    assertEquals("end index (1) must not be less than start index (2)",
        failure(() -> SharedIdentityUtils.checkFromToIndex(2, 1, 5)));
  }

  /**
   * Class, file and line are fixed, so two frames are equal exactly when their method names match.
   */
  private static StackTraceElement frame(String method) {
    return new StackTraceElement("a.B", method, "B.java", 7);
  }

  /**
   * Replaces the real trace with frames named in order, top frame first, so the rendering test
   * gets a deterministic trace.
   */
  private static <T extends Throwable> T traced(T t, String... methods) {
    StackTraceElement[] trace = new StackTraceElement[methods.length];
    for (int i = 0; i < methods.length; i++) trace[i] = frame(methods[i]);
    t.setStackTrace(trace);
    return t;
  }

  @Test
  public void stackTraceText() {
    // outer and cause share the bottom frames mid and main, while suppressed shares only main. The
    // expected text shows this as "... 2 more" and "... 1 more".
    RuntimeException outer = traced(new RuntimeException("outer"), "top", "mid", "main");
    IllegalStateException cause = traced(new IllegalStateException("cause"), "deep", "mid", "main");
    Exception suppressed = traced(new Exception("sup"), "side", "main");
    outer.initCause(cause);
    outer.addSuppressed(suppressed);
    // Making outer a suppressed exception of its own cause creates a cycle. The identity map
    // records each throwable already printed, so the second visit prints a CIRCULAR REFERENCE
    // marker instead of recursing.
    cause.addSuppressed(outer);
    StringBuilder text = new StringBuilder();
    // Starts at depth 0 with an empty prefix and outer's own trace as the enclosing trace, so the
    // top throwable prints no elided-frame line. Suppressed entries are printed one tab deeper and
    // come before the cause.
    SharedIdentityUtils.appendThrowable(outer, text, 0, "", outer.getStackTrace(), 0, new IdentityHashMap<>());
    assertEquals("java.lang.RuntimeException: outer\n"
        + "\tat a.B.top(B.java:7)\n\tat a.B.mid(B.java:7)\n\tat a.B.main(B.java:7)\n"
        + "\tSuppressed: java.lang.Exception: sup\n\t\tat a.B.side(B.java:7)\n\t\t... 1 more\n"
        + "Caused by: java.lang.IllegalStateException: cause\n\tat a.B.deep(B.java:7)\n\t... 2 more\n"
        + "\t[CIRCULAR REFERENCE: java.lang.RuntimeException: outer]\n", text.toString());
    // Frames are compared from the ends of both traces: main matches main, mid matches mid, then
    // top and deep differ, giving 2.
    assertEquals(2, SharedIdentityUtils.countCommonFrames(outer.getStackTrace(), cause.getStackTrace()));
    StringBuilder indent = new StringBuilder();
    // A negative depth appends nothing and does not fail.
    SharedIdentityUtils.appendIndent(-1, indent);
    assertEquals("", indent.toString());
  }

  @Test
  public void readOrDefaultAndEncodeTagged() {
    DataStore store = new DataStore();
    StoreKey key = new StoreKey("last");
    // A missing key returns the given default. The value is later set under a different but equal
    // StoreKey instance and is still found, so keys match by value, not identity.
    assertEquals("none", SharedIdentityUtils.readOrDefault(store, key, "none"));
    store.set(new StoreKey("last"), "2024-01-02");
    assertEquals("2024-01-02", SharedIdentityUtils.readOrDefault(store, key, "none"));
    // Both expected values fit a shift left by one with the low bit set: 5 gives 10 | 1 = 11, and
    // -1 gives -2 | 1 = -1.
    assertEquals(11L, SharedIdentityUtils.encodeTagged(5L));
    assertEquals(-1L, SharedIdentityUtils.encodeTagged(-1L));
  }

  @Test
  public void createClientDefaults() {
    RetryPolicy retry = new RetryPolicy() {};
    BackoffPolicy backoff = new BackoffPolicy() {};
    ClientConfig config = new ClientConfig() {};
    // With flags 4 | 8 = 12, both policies come back as defaults even though a retry policy was
    // passed, and the client is enabled. With 0x10 alone, the given instances are kept and the
    // client is disabled.
    Client defaults = SharedIdentityUtils.createClient("c", config, retry, null, 4 | 8);
    assertTrue(defaults.retryPolicy instanceof DefaultRetryPolicy);
    assertTrue(defaults.backoffPolicy instanceof DefaultBackoffPolicy);
    assertTrue(defaults.enabled);
    Client given = SharedIdentityUtils.createClient("c", config, retry, backoff, 0x10);
    assertSame(retry, given.retryPolicy);
    assertSame(backoff, given.backoffPolicy);
    assertFalse(given.enabled);
    // With no flag bits set, a null backoff policy is not replaced by a default and leads to a
    // NullPointerException.
    assertThrows(NullPointerException.class, () -> SharedIdentityUtils.createClient("c", config, retry, null, 0));
  }

  @Test
  public void orientationHelperClientBuilderAndCaller() {
    // A QueryBase whose members do nothing; the helper factories only store it.
    QueryBase base = new QueryBase(0) {
      @Override public QueryLog getLogger() { return null; }
      @Override public boolean isReadOnly() { return true; }
      @Override public String getOperation() { return null; }
      @Override public Object getParam(String key) { return null; }
      @Override public QueryBase bind(String key, Function1 value) { return this; }
      @Override public Object execute() { return null; }
    };
    // Orientations 0 and 1 each give a LayoutOrientationHelper that holds the same base and the
    // given orientation; 2 is rejected.
    LayoutOrientationHelper horizontal = (LayoutOrientationHelper) SharedIdentityUtils.createHelper(base, 0);
    LayoutOrientationHelper vertical = (LayoutOrientationHelper) SharedIdentityUtils.createHelper(base, 1);
    assertSame(base, horizontal.base);
    assertSame(base, vertical.base);
    assertEquals(0, horizontal.orientation);
    assertEquals(1, vertical.orientation);
    assertThrows(IllegalArgumentException.class, () -> SharedIdentityUtils.createHelper(base, 2));
    // LayoutOrientationHelper is itself a SharedIdentityUtils, so buildClient can be called on an
    // instance of it.
    SharedIdentityUtils builder = new LayoutOrientationHelper(base, 0);
    Context context = RuntimeEnvironment.getApplication();
    ConnectionSettings settings = new ConnectionSettings() {};
    ConnectionCallback both = new ConnectionCallback() {};
    // Passing one object as both the connection listener and the failure listener ends in
    // UnsupportedOperationException. Passing a plain ConnectionListener together with the callback
    // ends in ClassCastException instead.
    assertThrows(UnsupportedOperationException.class, () -> builder.buildClient(
        context, Looper.getMainLooper(), settings, null, (ConnectionListener) both, (FailureListener) both));
    assertThrows(ClassCastException.class, () -> builder.buildClient(
        context, Looper.getMainLooper(), settings, null, new ConnectionListener() {}, both));
    // callerInfo reports the pid and uid of the calling process, which in a test is this process.
    CallerInfo caller = SharedIdentityUtils.callerInfo(new CallerRequest() {});
    assertEquals(Process.myPid(), caller.pid);
    assertEquals(Process.myUid(), caller.uid);
  }

  /**
   * The migration's shouldMigrate answer is fixed, migrate appends the tag to the data, and
   * cleanUp logs the tag and then always throws. This lets the test see which cleanups ran and how
   * their failures are combined.
   */
  private static CleanupCollector.Migration migration(String tag, boolean applies, List<String> log) {
    return new CleanupCollector.Migration() {
      @Override public boolean shouldMigrate(Object data) { return applies; }
      @Override public Object migrate(Object data) { return data + tag; }
      @Override public void cleanUp() {
        log.add(tag);
        throw new IllegalStateException(tag);
      }
    };
  }

  @Test
  public void runWithCleanupsRunsEveryCleanupAndThrowsTheFirst() {
    List<String> log = new ArrayList<>();
    Producer producer = new Producer("v");
    // Migrations 1 and 3 apply and 2 does not, so the data goes from v to v1 to v13.
    List<Object> items = List.of(migration("1", true, log), migration("2", false, log), migration("3", true, log));
    // runWithCleanups is a suspend function, so it is called inside runBlocking with the
    // coroutine's continuation.
    IllegalStateException error = assertThrows(IllegalStateException.class, () -> BuildersKt.runBlocking(
        EmptyCoroutineContext.INSTANCE, (scope, continuation) -> SharedIdentityUtils.runWithCleanups(items, producer, continuation)));
    assertEquals("v13", producer.data);
    // Only the cleanups of applied migrations run, and all of them run even after the first one
    // throws. The first failure is rethrown and later failures are attached to it as suppressed.
    assertEquals(List.of("1", "3"), log);
    assertEquals("1", error.getMessage());
    assertEquals("3", error.getSuppressed()[0].getMessage());
  }
}
