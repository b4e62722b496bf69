/* Stand-in for kotlin's list builder (its members are private in kotlin-stdlib): a result that freezes once done. */
package f7;

public final class ResultSet {
  public static final ResultSet EMPTY = new ResultSet(0);

  static {
    EMPTY.readOnly = true;
  }

  public boolean readOnly;
  public int size;

  public ResultSet(int size) {
    this.size = size;
  }

  public void checkMutable() {
    if (readOnly) {
      throw new UnsupportedOperationException();
    }
  }
}
