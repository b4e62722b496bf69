package notification;

import repository.RemoteConfigRepository;

/** Builds push notifications using the remote config. */
public final class NotificationFactory {
    public NotificationFactory(RemoteConfigRepository repository) {
    }
}
