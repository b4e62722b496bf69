package values;

/** A string value with its kind. */
public final class StringValue {
    public final String value;
    public final int kind;

    public StringValue(String value, int kind) {
        this.value = value;
        this.kind = kind;
    }
}
