package settings;

/** A setting of the metrics SDK, identified by its number. */
public final class Setting {
    public Setting(int id) {
    }
}
