/*
 * Holds the four parts of a version as public final fields; the constructor stores each argument
 * as given and parses nothing.
 */
package altavel;

/** A parsed "major.minor.build[-preRelease]" version. */
public final class Version {
    public final int major;
    public final int minor;
    public final int build;
    public final String preRelease;

    public Version(int major, int minor, int build, String preRelease) {
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.preRelease = preRelease;
    }
}
