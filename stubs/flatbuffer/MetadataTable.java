/* Stand-in for emoji2's flatbuffer metadata table (AAR-only): the buffer and the table and vtable positions. */
package flatbuffer;

import java.nio.ByteBuffer;

public final class MetadataTable {
  public ByteBuffer buffer;
  public int tablePosition;
  public int vtableStart;
  public int vtableSize;
}
