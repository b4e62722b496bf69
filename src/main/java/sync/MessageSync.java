package sync;

import clock.TimeSource;
import dao.MessageDao;
import remote.RemoteApi;
import repository.PushRepository;

/** Syncs stored messages with the server. */
public final class MessageSync {
    public MessageSync(MessageDao dao, PushRepository pushRepository, TimeSource timeSource, RemoteApi remoteApi) {
    }
}
