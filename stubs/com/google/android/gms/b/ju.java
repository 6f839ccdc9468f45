// Stand-in for the ad library's parcelable ju (video info carried in the ad request rb; short name kept
// as used by rb and rc). The ad library's data is not rebuilt: it parcels the Bundle it holds.
package com.google.android.gms.b;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ju extends com.google.android.gms.common.internal.safeparcel.a {

    public static final Parcelable.Creator<ju> CREATOR = new Parcelable.Creator<ju>() {
        @Override
        public ju createFromParcel(Parcel parcel) {
            return new ju(parcel.readBundle(ju.class.getClassLoader()));
        }

        @Override
        public ju[] newArray(int size) {
            return new ju[size];
        }
    };

    public final Bundle a;

    public ju(Bundle a) {
        this.a = a;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(a);
    }
}
