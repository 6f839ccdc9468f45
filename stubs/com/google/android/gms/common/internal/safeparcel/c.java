// Stand-in for the ad library's safe-parcel writer (short name kept as used by
// com.google.android.gms.b.rc). Format, read back by b: an object header, then each field under a
// header int holding its id (low 16 bits) and its size in bytes (high 16 bits). A size that is not
// known in advance or does not fit is written as 0xFFFF and given in the next int, patched in once
// the field or object is written. A null value with writeNull false is left out.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class c {

    /** Starts an object; returns the position that a(parcel, start) patches the size for. */
    public static int a(Parcel parcel) {
        return begin(parcel, b.OBJECT_ID);
    }

    /** Ends the object or field begun at start by writing its size. */
    public static void a(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void a(Parcel parcel, int id, int value) {
        parcel.writeInt(4 << 16 | id);
        parcel.writeInt(value);
    }

    public static void a(Parcel parcel, int id, boolean value) {
        a(parcel, id, value ? 1 : 0);
    }

    public static void a(Parcel parcel, int id, long value) {
        parcel.writeInt(8 << 16 | id);
        parcel.writeLong(value);
    }

    public static void a(Parcel parcel, int id, float value) {
        parcel.writeInt(4 << 16 | id);
        parcel.writeFloat(value);
    }

    public static void a(Parcel parcel, int id, String value, boolean writeNull) {
        if (absent(parcel, id, value, writeNull)) return;
        int start = begin(parcel, id);
        parcel.writeString(value);
        a(parcel, start);
    }

    public static void a(Parcel parcel, int id, Bundle value, boolean writeNull) {
        if (absent(parcel, id, value, writeNull)) return;
        int start = begin(parcel, id);
        parcel.writeBundle(value);
        a(parcel, start);
    }

    public static void a(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (absent(parcel, id, value, writeNull)) return;
        int start = begin(parcel, id);
        value.writeToParcel(parcel, flags);
        a(parcel, start);
    }

    public static void b(Parcel parcel, int id, List<String> value, boolean writeNull) {
        if (absent(parcel, id, value, writeNull)) return;
        int start = begin(parcel, id);
        parcel.writeStringList(value);
        a(parcel, start);
    }

    private static int begin(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF << 16 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** True when value is null: the field is then left out, or written empty when writeNull. */
    private static boolean absent(Parcel parcel, int id, Object value, boolean writeNull) {
        if (value == null && writeNull) {
            parcel.writeInt(id);
        }
        return value == null;
    }
}
