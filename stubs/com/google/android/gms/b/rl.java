// Stand-in for the ad library's rl (short name kept as used by rd): the side that receives re
// events; rl.a is its abstract implementation base.
package com.google.android.gms.b;

public interface rl {

    void a(re event);

    abstract class a implements rl {
    }
}
