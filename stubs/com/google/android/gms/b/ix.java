// Stand-in for the ad library's parcelable ix (an ad slot carried in the ad request rb; short name kept
// as used by rb and rc). The ad library's data is not rebuilt: it parcels the Bundle it holds.
package com.google.android.gms.b;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ix extends com.google.android.gms.common.internal.safeparcel.a {

    public static final Parcelable.Creator<ix> CREATOR = new Parcelable.Creator<ix>() {
        @Override
        public ix createFromParcel(Parcel parcel) {
            return new ix(parcel.readBundle(ix.class.getClassLoader()));
        }

        @Override
        public ix[] newArray(int size) {
            return new ix[size];
        }
    };

    public final Bundle a;

    public ix(Bundle a) {
        this.a = a;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(a);
    }
}
