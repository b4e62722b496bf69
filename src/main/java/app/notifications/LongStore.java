/*
 * Writes the fixed long value into the data store under the scheduler's timestamp key when
 * applied, returning null.
 */
package app.notifications;

import functions.Binding;
import prefs.DataStore;

public final class LongStore implements Binding {
  public final long value;

  public LongStore(long param) { this.value = param; }

  @Override
  public Object apply(Object data) {
    ((DataStore) data).set(ReminderScheduler.timestampKey, this.value);
    return null;
  }
}
