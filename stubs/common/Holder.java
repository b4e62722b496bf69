// Stand-in for the Flutter engine's event channel parts (not served): the stream handler (second: the
// active sink, third: the channel) and the channel itself (first: messenger, second: name, third: codec).
package common;

public final class Holder {
    public final Object first;
    public final Object second;
    public final Object third;

    public Holder(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
