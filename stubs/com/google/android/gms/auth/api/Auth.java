// Stand-in for Google Play services' Auth entry point. Sign-in is not rebuilt: the sign-in intent
// has the action "com.google.android.gms.auth.GOOGLE_SIGN_IN" (nothing in the app handles it), and
// the result intent that comes back carries the account as the Serializable extra
// "googleSignInAccount"; without it the result fails. No account is made up.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API =
            new Api<GoogleSignInOptions>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            Object account = data == null ? null : data.getSerializableExtra("googleSignInAccount");
            return new GoogleSignInResult(account instanceof GoogleSignInAccount
                    ? (GoogleSignInAccount) account : null);
        }
    };

    private Auth() {
    }
}
