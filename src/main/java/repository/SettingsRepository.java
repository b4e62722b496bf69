/*
 * Settings repository whose only construction input is a SettingsStore.
 */
package repository;

import persist.SettingsStore;

/** SDK settings. */
public final class SettingsRepository {
    public SettingsRepository(SettingsStore store) {
    }
}
