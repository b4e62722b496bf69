package formatting;

/** Text forms of the metrics SDK's values. */
public final class TextFormat {
    private TextFormat() {
    }

    /** The text form of an event uuid. */
    public static String describe(String uuid) {
        return "Uuid(value=" + uuid + ")";
    }
}
