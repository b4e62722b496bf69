package app.remote;

/** A client handed to its builder once it is made. */
public interface ApiClient {
}
