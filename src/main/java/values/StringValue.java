package values;

/** A string value with its kind. */
public final class StringValue {
    public StringValue(String value, int kind) {
    }
}
