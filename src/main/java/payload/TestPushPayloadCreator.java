/*
 * Parcelable creator that rebuilds a TestPushPayload: three strings, then an entry count followed
 * by that many key and value strings.
 */
package payload;

import android.os.Parcel;
import android.os.Parcelable;

import com.vk.push.core.test.TestPushPayload;

import java.util.LinkedHashMap;

/** Reads a TestPushPayload in the order its writeToParcel writes it. */
public final class TestPushPayloadCreator implements Parcelable.Creator<TestPushPayload> {
    @Override
    public TestPushPayload createFromParcel(Parcel parcel) {
        String title = parcel.readString();
        String body = parcel.readString();
        String imgUrl = parcel.readString();
        int size = parcel.readInt();
        // A negative count makes this constructor throw IllegalArgumentException.
        LinkedHashMap<String, String> data = new LinkedHashMap<>(size);
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the key is read before its value;
            // LinkedHashMap keeps the parcel's order.
            data.put(parcel.readString(), parcel.readString());
        }
        return new TestPushPayload(title, body, imgUrl, data);
    }

    @Override
    public TestPushPayload[] newArray(int size) {
        return new TestPushPayload[size];
    }
}
