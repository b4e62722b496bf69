package remoteconfig;

/** A remote-config entry's key: its namespace and name. */
public final class ConfigKey {
    public final String namespace;
    public final String name;

    public ConfigKey(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }
}
