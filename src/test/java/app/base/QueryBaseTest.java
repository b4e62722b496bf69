/*
 * Tests QueryBase's static helpers and its base behaviour through Query, a minimal subclass whose
 * parameters come from a map and whose logger appends to a list. The cases cover statement
 * building and toString for kind 9, lenient template formatting, string and file helpers, reading
 * list style attributes from an AttributeSet, finding a metadata table in a memory-mapped font
 * directory, and the title and body chosen for a shared-wallet event.
 */
package app.base;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.AttributeSet;

import app.audio.SharedPushText;

import builders.ListBuilder;

import flatbuffer.MetadataTable;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import recyclerview.StyleAttributes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.obvovex.family_budget.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QueryBaseTest {
  /** An operation over a parameter map, logging into a list. */
  static final class Query extends QueryBase {
    final Map<String, Object> params = new HashMap<>();
    final List<Object> log = new ArrayList<>();

    /**
     * The kind is handed to QueryBase; here only kind 9 prints as "operation sql arguments".
     */
    Query(int kind) { super(kind); }
    @Override public QueryLog getLogger() {
      return new QueryLog() {
        @Override public void logWarning(Object message, String severity) { log.add(severity + ":" + message); }
        @Override public void logInfo(Object message) { log.add(message); }
      };
    }
    @Override public boolean isReadOnly() { return true; }
    @Override public String getOperation() { return "query"; }
    @Override public Object getParam(String key) { return params.get(key); }
    @Override public QueryBase bind(String key, Function1 value) { return this; }
    @Override public Object execute() { return null; }
  }

  @Test
  public void queryBuildsStatementAndPrintsKind9() {
    Query q = new Query(9);
    q.params.put("sql", "SELECT ?");
    q.params.put("arguments", Arrays.asList(1));
    assertEquals("SELECT ?", q.toStatement().sql);
    assertEquals(Arrays.asList(1), q.toStatement().arguments);
    assertEquals("query SELECT ? [1]", q.toString());
    // Another kind prints differently for the same parameters.
    assertNotEquals("query SELECT ? [1]", new Query(1).toString());
    assertFalse(q.hasNoResult());
    q.params.put("noResult", "true");
    // Only a Boolean true counts as no-result; the string "true" does not.
    assertFalse(q.hasNoResult());
    q.params.put("noResult", true);
    assertTrue(q.hasNoResult());
    q.logWarning("busy", "E");
    q.logInfo(7);
    // Warnings arrive as "severity:message", while info messages are stored unchanged, so the log
    // holds the Integer 7 itself.
    assertEquals(Arrays.asList("E:busy", 7), q.log);
  }

  @Test
  public void formatsLeniently() {
    // Arguments left over after the placeholders are appended in brackets, which gives "a 1 b
    // [2]".
    assertEquals("a 1 b [2]", QueryBase.formatTemplate("a %s b", 1, 2));
    // Only %s is replaced: %d stays as written, the null argument prints as "null", and a %s with
    // no argument left stays literal.
    assertEquals("%d null %s", QueryBase.formatTemplate("%d %s %s", (Object) null));
    Object bad = new Object() { @Override public String toString() { throw new IllegalStateException(); } };
    // A toString that throws is caught and described by its exception class rather than breaking
    // the format.
    assertTrue(QueryBase.safeToString(bad).endsWith(" threw java.lang.IllegalStateException>"));
  }

  @Test
  public void stringHelpers() {
    // Characters alternate, starting with the first string; when the lengths do not fit that
    // pattern, as with "a" against "bcd", the result is null.
    assertEquals("abcde", QueryBase.interleave("ace", "bd"));
    assertNull(QueryBase.interleave("a", "bcd"));
    // The field between the first two colons of the second value is appended as the version, "x"
    // with no such field gives 0, and two nulls give ":".
    assertEquals("a:12", QueryBase.makeVersionedKey("a", "x:12:y"));
    assertEquals("a:0", QueryBase.makeVersionedKey("a", "x"));
    assertEquals(":", QueryBase.makeVersionedKey(null, null));
  }

  @Test
  public void smallHelpers() {
    ListBuilder done = new ListBuilder(2);
    // markDone returns the same builder and makes it immutable; an empty builder is swapped for
    // the shared EMPTY.
    assertSame(done, QueryBase.markDone(done));
    assertThrows(UnsupportedOperationException.class, done::checkMutable);
    assertSame(ListBuilder.EMPTY, QueryBase.markDone(new ListBuilder(0)));
    QueryBase.checkNotNull("x", "x");
    assertThrows(NullPointerException.class, () -> QueryBase.checkNotNull(null, "missing"));
    assertTrue(QueryBase.safeExists(new File("/")));
    // A SecurityException from exists() is turned into false.
    assertFalse(QueryBase.safeExists(new File("/") { @Override public boolean exists() { throw new SecurityException(); } }));
    assertEquals(Arrays.asList("x"), QueryBase.singletonOf("x"));
    Context context = RuntimeEnvironment.getApplication();
    assertEquals(new File(context.getFilesDir(), "datastore/settings.preferences_pb"), QueryBase.getDataStoreFile(context, "settings"));
  }

  @Test
  public void readsListStyle() {
    Context context = RuntimeEnvironment.getApplication();
    AttributeSet set = Robolectric.buildAttributeSet()
        .addAttribute(android.R.attr.orientation, "vertical").addAttribute(R.attr.spanCount, "3")
        .addAttribute(R.attr.stackFromEnd, "true").build();
    StyleAttributes style = QueryBase.readStyle(context, set, 0, 0);
    // "vertical" maps to orientation 1; reverseLayout was not set, so it is false.
    assertEquals(1, style.orientation);
    assertEquals(3, style.spanCount);
    assertTrue(style.stackFromEnd);
    assertFalse(style.reverseLayout);
  }

  /** A font directory with a 'head' and a 'meta' table; 'meta' lists 'xxxx' and then 'emji'. */
  private static MappedByteBuffer font(int metaTag) throws IOException {
    ByteBuffer b = ByteBuffer.allocate(100);
    b.putInt(0x00010000).putShort((short) 2).position(12);
    b.putInt(0x68656164).putInt(0).putInt(0).putInt(0);
    b.putInt(metaTag).putInt(0).putInt(44).putInt(56);
    b.position(56);
    b.putInt(2).putInt(0x78787878).putInt(0).putInt(0).putInt(0x656d6a69).putInt(40).putInt(16);
    // The tail is written little-endian, as flatbuffer data is laid out.
    b.order(ByteOrder.LITTLE_ENDIAN).putInt(84, 8).putShort(88, (short) 6).putInt(92, 4);
    Path file = Files.createTempFile("font", ".ttf");
    Files.write(file, b.array());
    try (FileChannel channel = FileChannel.open(file)) {
      return channel.map(FileChannel.MapMode.READ_ONLY, 0, 100);
    }
  }

  @Test
  public void readsEmojiMetadataTable() throws IOException {
    // The meta table's offset is 44, so its map count of 2 lands at 56, and the emji entry's
    // offset 40 puts the metadata at 84. The root offset 8 there leads to the table at 92, whose
    // value 4 points back to the vtable at 88, which holds the size 6.
    MetadataTable table = QueryBase.readTableMetadata(font(0x6d657461));
    assertEquals(92, table.tablePosition);
    assertEquals(88, table.vtableStart);
    assertEquals(6, table.vtableSize);
    // With another tag in place of the meta tag, no meta table is found and an IOException is
    // thrown.
    assertThrows(IOException.class, () -> QueryBase.readTableMetadata(font(0x6e616d65)));
  }

  @Test
  public void buildsEventMessage() {
    // A known event type picks its own title; the wallet name is trimmed before it is quoted into
    // the body.
    SharedPushText known = QueryBase.buildEventMessage("addMember", "finance", " Дом ");
    assertEquals("Добавлен участник кошелька", known.title);
    assertEquals("Кошелёк «Дом». Откройте кошелёк, чтобы посмотреть подробности.", known.body);
    // For an unknown type the title comes from the area, and a blank wallet name gives the generic
    // shared-wallet body.
    SharedPushText byArea = QueryBase.buildEventMessage("newCommand", "members", " ");
    assertEquals("Изменился состав участников", byArea.title);
    assertEquals("Общий кошелёк. Откройте кошелёк, чтобы посмотреть подробности.", byArea.body);
    // With every input null, a general update title is used.
    assertEquals("Обновлён общий кошелёк", QueryBase.buildEventMessage(null, null, null).title);
  }
}
