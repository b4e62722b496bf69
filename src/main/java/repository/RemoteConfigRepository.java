package repository;

import source.RemoteConfigSource;

/** Remote config, from its source. */
public final class RemoteConfigRepository {
    public RemoteConfigRepository(RemoteConfigSource source) {
    }
}
