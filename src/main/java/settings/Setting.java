package settings;

/** A setting of the metrics SDK, identified by its number. */
public final class Setting {
    public final int id;

    public Setting(int id) {
        this.id = id;
    }
}
