/* Stand-in for androidx.datastore's preferences key (AAR-only): equal when the names are equal. */
package prefs;

public final class StoreKey {
  public final String name;

  public StoreKey(String name) {
    this.name = name;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof StoreKey && name.equals(((StoreKey) o).name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }
}
