// Stand-in for the ad library's parcelable lr (a location carried in the ad request rb; short name kept
// as used by rb and rc). The ad library's data is not rebuilt: it parcels the Bundle it holds.
package com.google.android.gms.b;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class lr extends com.google.android.gms.common.internal.safeparcel.a {

    public static final Parcelable.Creator<lr> CREATOR = new Parcelable.Creator<lr>() {
        @Override
        public lr createFromParcel(Parcel parcel) {
            return new lr(parcel.readBundle(lr.class.getClassLoader()));
        }

        @Override
        public lr[] newArray(int size) {
            return new lr[size];
        }
    };

    public final Bundle a;

    public lr(Bundle a) {
        this.a = a;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(a);
    }
}
