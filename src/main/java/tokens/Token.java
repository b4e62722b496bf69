package tokens;

/** An access token with its issue time and lifetime, in seconds. */
public final class Token {
    public final String token;
    public final long issuedAt;
    public final long expiresIn;

    public Token(String token, long issuedAt, long expiresIn) {
        this.token = token;
        this.issuedAt = issuedAt;
        this.expiresIn = expiresIn;
    }
}
