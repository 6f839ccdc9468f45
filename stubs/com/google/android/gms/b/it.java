// Stand-in for the ad library's parcelable it (an ad size carried in the ad request rb; short name kept
// as used by rb and rc). The ad library's data is not rebuilt: it parcels the Bundle it holds.
package com.google.android.gms.b;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class it extends com.google.android.gms.common.internal.safeparcel.a {

    public static final Parcelable.Creator<it> CREATOR = new Parcelable.Creator<it>() {
        @Override
        public it createFromParcel(Parcel parcel) {
            return new it(parcel.readBundle(it.class.getClassLoader()));
        }

        @Override
        public it[] newArray(int size) {
            return new it[size];
        }
    };

    public final Bundle a;

    public it(Bundle a) {
        this.a = a;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(a);
    }
}
