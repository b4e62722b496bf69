package token;

import component.AppComponent;
import settings.CredentialsStore;

/** Manages the push token. */
public final class TokenManager {
    public final AppComponent appComponent;
    public final CredentialsStore credentials;

    public TokenManager(AppComponent appComponent, CredentialsStore credentials) {
        this.appComponent = appComponent;
        this.credentials = credentials;
    }

    public static final Object Companion = new Object();
}
