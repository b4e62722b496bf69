/* Stand-in for androidx.datastore's mutable preferences (AAR-only): a key-value map with a snapshot view. */
package prefs;

import java.util.HashMap;
import java.util.Map;

public final class DataStore {
  private final Map<StoreKey, Object> values = new HashMap<>();

  public Object read(StoreKey key) {
    return values.get(key);
  }

  public void set(StoreKey key, Object value) {
    values.put(key, value);
  }

  public void remove(StoreKey key) {
    values.remove(key);
  }

  /** A copy, so callers may change the store while they walk it. */
  public Map<StoreKey, Object> asMap() {
    return new HashMap<>(values);
  }
}
