// Stand-in for the ad library's qy (short name kept as used by rd): qy.a is a listener of re
// events.
package com.google.android.gms.b;

public final class qy {

    public interface a {
        void a(re event);
    }
}
