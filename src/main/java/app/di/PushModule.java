package app.di;

import logging.Logger;

/** The push module's logger. */
public final class PushModule {
    public static final Logger logger = SdkGlobals.logger.withTag("PushModule");
}
