// Stand-in for the ad library's parcelable ri (ad size data carried in the ad request rb; short name kept
// as used by rb and rc). The ad library's data is not rebuilt: it parcels the Bundle it holds.
package com.google.android.gms.b;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ri extends com.google.android.gms.common.internal.safeparcel.a {

    public static final Parcelable.Creator<ri> CREATOR = new Parcelable.Creator<ri>() {
        @Override
        public ri createFromParcel(Parcel parcel) {
            return new ri(parcel.readBundle(ri.class.getClassLoader()));
        }

        @Override
        public ri[] newArray(int size) {
            return new ri[size];
        }
    };

    public final Bundle a;

    public ri(Bundle a) {
        this.a = a;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(a);
    }
}
