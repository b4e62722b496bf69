package a1;

/** A parsed "major.minor.build[-preRelease]" version. */
public final class i_2 {
    public final int major;
    public final int minor;
    public final int build;
    public final String preRelease;

    public i_2(int major, int minor, int build, String preRelease) {
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.preRelease = preRelease;
    }
}
