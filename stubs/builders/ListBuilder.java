/* Stand-in for kotlin's list builder (its members are private in kotlin-stdlib): a result that freezes once done. */
package builders;

public final class ListBuilder {
  public static final ListBuilder EMPTY = new ListBuilder(0);

  static {
    EMPTY.readOnly = true;
  }

  public boolean readOnly;
  public int size;

  public ListBuilder(int size) {
    this.size = size;
  }

  public void checkMutable() {
    if (readOnly) {
      throw new UnsupportedOperationException();
    }
  }
}
