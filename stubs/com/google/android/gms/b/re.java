// Stand-in for the ad library's event re (short name kept as used by rd): an ad event passed from
// rl.a to a qy.a listener. Its content is not rebuilt.
package com.google.android.gms.b;

public class re {
}
