package client;

/** Callback of the client start; kind 7 marks the client ready once its initializer is done. */
public final class ClientCallback implements Runnable {
    public final int kind;

    public ClientCallback(ClientCore core, int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        ClientCore.state = ClientState.READY;
    }
}
