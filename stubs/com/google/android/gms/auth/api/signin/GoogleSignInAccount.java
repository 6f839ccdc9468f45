// Stand-in for Google Play services' GoogleSignInAccount: the signed-in account (id, email,
// display name, photo URL). Sign-in is not rebuilt: the sign-in screen's result intent carries
// the account as the Serializable extra "googleSignInAccount" (see Auth.GoogleSignInApi).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.io.Serializable;

/**
 * Serializable so an intent extra can carry it; the library's account is Parcelable.
 */
public class GoogleSignInAccount implements Serializable {

    private final String id;
    private final String email;
    private final String displayName;
    private final String photoUrl;

    public GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl == null ? null : photoUrl.toString();
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
