package app.binding;

/** A cleanup action, run after a migration has been applied. */
public interface Binding {
    void execute();
}
