// Stand-in for Google Play services' ConnectionResult: the type handed to
// GoogleApiClient.OnConnectionFailedListener. Play services are not rebuilt.
package com.google.android.gms.common;

/**
 * Empty here, unlike Play services' ConnectionResult, which carries an error code.
 */
public final class ConnectionResult {
}
