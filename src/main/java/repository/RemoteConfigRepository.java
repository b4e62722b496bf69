package repository;

import source.RemoteConfigSource;

/** Remote config, from its source. */
public final class RemoteConfigRepository {
    public final RemoteConfigSource source;

    public RemoteConfigRepository(RemoteConfigSource source) {
        this.source = source;
    }
}
