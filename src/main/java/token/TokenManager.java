/*
 * Token manager built from the app component and a CredentialsStore, plus a static Companion
 * object.
 */
package token;

import component.AppComponent;
import settings.CredentialsStore;

/** Manages the push token. */
public final class TokenManager {
    public TokenManager(AppComponent appComponent, CredentialsStore credentials) {
    }

    public static final Object Companion = new Object();
}
