package app.settings;

/** The settings a client connects with. */
public interface ConnectionSettings {
}
