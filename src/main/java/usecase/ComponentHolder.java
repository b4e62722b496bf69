package usecase;

import android.content.Context;
import chain.ChainedCallback;
import logging.Logger;
import network.JsonConverter;
import repository.RemoteConfigRepository;

/** Use-case holder (callback, converter, config, logger), or a named store of a context. */
public final class ComponentHolder {
    public ChainedCallback callback;
    public JsonConverter converter;
    public RemoteConfigRepository configRepository;
    public Logger logger;

    public ComponentHolder() {
    }

    public ComponentHolder(Context context, String storeName) {
    }
}
