// Stand-in for the ad library's safe-parcel base class (short name kept as used by
// com.google.android.gms.b.rb): a Parcelable whose fields are written by c and read by b.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public abstract class a implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
