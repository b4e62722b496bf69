package client;

/** Where the SDK client's start-up stands. */
public enum ClientState {
    IDLE, STARTING, READY
}
