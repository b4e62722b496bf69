package notification;

import repository.RemoteConfigRepository;

/** Builds push notifications using the remote config. */
public final class NotificationFactory {
    public final RemoteConfigRepository repository;

    public NotificationFactory(RemoteConfigRepository repository) {
        this.repository = repository;
    }
}
