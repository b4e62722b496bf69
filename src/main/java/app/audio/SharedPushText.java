/*
 * Holds the title and body of a shared-wallet notification, with value equality over both fields.
 */
package app.audio;

public final class SharedPushText {

    public final String title;

    public final String body;

    public SharedPushText(String title, String body) {
        this.title = title;
        this.body = body;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SharedPushText)) {
            return false;
        }
        SharedPushText sharedPushText = (SharedPushText) obj;
        // Both fields are dereferenced here and in hashCode, so neither may be null.
        return this.title.equals(sharedPushText.title) && this.body.equals(sharedPushText.body);
    }

    @Override
    public final int hashCode() {
        // With multiplier 31, equal pairs always hash alike, while swapping title and body usually
        // gives a different hash.
        return (this.title.hashCode() * 31) + this.body.hashCode();
    }

    @Override
    public final String toString() {
        return "SharedPushText(title=" + this.title + ", body=" + this.body + ")";
    }
}
