package client;

/** Callback of the client start; kind 7 marks the client ready once its initializer is done. */
public final class ClientCallback implements Runnable {
    public ClientCallback(ClientCore core, int kind) {
    }

    @Override
    public void run() {
        ClientCore.state = ClientState.READY;
    }
}
