/*
 * Carries a test push's title, body, image URL and string data map across a Parcel, with value
 * equality and hashing over all four fields.
 */
package com.vk.push.core.test;

import android.os.Parcel;
import android.os.Parcelable;

import payload.TestPushPayloadCreator;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class TestPushPayload implements Parcelable {
    /**
     * Android looks up this static CREATOR to rebuild instances, so it must read fields in the
     * order writeToParcel writes them.
     */
    public static final TestPushPayloadCreator CREATOR = new TestPushPayloadCreator();

    public final String title;

    public final String body;

    public final String imgUrl;

    public final LinkedHashMap data;

    public TestPushPayload(String str, String str2, String str3, LinkedHashMap linkedHashMap) {
        this.title = str;
        this.body = str2;
        this.imgUrl = str3;
        this.data = linkedHashMap;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof TestPushPayload) {
                TestPushPayload testPushPayload = (TestPushPayload) obj;
                // Calls equals on this instance's own fields, so a null title, body, imgUrl or
                // data throws NullPointerException instead of comparing.
                if (this.title.equals(testPushPayload.title) && this.body.equals(testPushPayload.body) && this.imgUrl.equals(testPushPayload.imgUrl) && this.data.equals(testPushPayload.data)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Chains the four field hashes with multiplier 31, matching the fields equals compares.
        int hashCode = this.title.hashCode() * 31;
        int hashCode2 = (this.body.hashCode() + hashCode) * 31;
        int hashCode3 = (this.imgUrl.hashCode() + hashCode2) * 31;
        return this.data.hashCode() + hashCode3;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "TestPushPayload(title=" + this.title + ", body=" + this.body + ", imgUrl=" + this.imgUrl + ", data=" + this.data + ")";
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // getClass makes a null parcel throw before anything is written.
        parcel.getClass();
        parcel.writeString(this.title);
        parcel.writeString(this.body);
        parcel.writeString(this.imgUrl);
        LinkedHashMap linkedHashMap = this.data;
        // The map is written as its size, then alternating key and value strings in insertion
        // order; for example one entry a=1 writes 1, "a", "1". Keys or values that are not Strings
        // throw ClassCastException.
        parcel.writeInt(linkedHashMap.size());
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            parcel.writeString((String) entry.getKey());
            parcel.writeString((String) entry.getValue());
        }
    }
}
