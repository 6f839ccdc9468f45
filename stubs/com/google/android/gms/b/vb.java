// Stand-in for the ad library's parcelable vb (a mediation config carried in the ad request rb; short name kept
// as used by rb and rc). The ad library's data is not rebuilt: it parcels the Bundle it holds.
package com.google.android.gms.b;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class vb extends com.google.android.gms.common.internal.safeparcel.a {

    public static final Parcelable.Creator<vb> CREATOR = new Parcelable.Creator<vb>() {
        @Override
        public vb createFromParcel(Parcel parcel) {
            return new vb(parcel.readBundle(vb.class.getClassLoader()));
        }

        @Override
        public vb[] newArray(int size) {
            return new vb[size];
        }
    };

    public final Bundle a;

    public vb(Bundle a) {
        this.a = a;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeBundle(a);
    }
}
