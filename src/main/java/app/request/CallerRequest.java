package app.request;

/** A request whose caller is looked up. */
public interface CallerRequest {
}
