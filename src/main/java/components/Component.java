package components;

/** A named part of the SDK; its tag names it in the log. */
public final class Component {
    private final String name;

    public Component(String name) {
        this.name = name;
    }

    public String tag() {
        return name;
    }
}
