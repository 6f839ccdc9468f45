// Stand-in for the ad library's marker annotation qv (short name kept as used by rb and rd): marks
// ad-library classes; it carries no data.
package com.google.android.gms.b;

public @interface qv {
}
