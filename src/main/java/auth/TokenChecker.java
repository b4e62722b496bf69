/*
 * Decides from a token's issue time and lifetime whether it needs renewal, and holds a pattern for
 * the expected token shape.
 */
package auth;

import android.text.TextUtils;

import tokens.Token;

import clock.TimeSource;

import java.util.regex.Pattern;

public final class TokenChecker {

    public static TokenChecker instance;

    public final TimeSource timeSource;

    /**
     * Matches only a whole string of 39 characters: 'A' followed by 38 letters, digits,
     * underscores or hyphens.
     */
    public static final Pattern TOKEN_PATTERN = Pattern.compile("\\AA[\\w-]{38}\\z");

    public TokenChecker(TimeSource timeSource) {
        this.timeSource = timeSource;
    }

    // A token counts as expired when it is missing or runs out within the next hour.
    public final boolean isExpired(Token token) {
        String tokenString = token.token;
        if (!TextUtils.isEmpty(tokenString)) {
            long expiration = token.issuedAt + token.expiresIn;
            timeSource.getClass();
            // Times are in seconds. Example: issuedAt 1000 plus expiresIn 5000 gives 6000, and at
            // now = 3000 the limit is 6600, so the token counts as expired.
            if (expiration >= (System.currentTimeMillis() / 1000L) + 3600L) {
                return false;
            }
        }
        return true;
    }
}
