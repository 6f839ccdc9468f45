/*
 * Base for screens that need a Google account. proceedWithMode starts the Google sign-in screen,
 * and onActivityResult takes its result back under RC_SIGN_IN. A success goes with mode to
 * ChatRegistrationHelper.register, and a failure shows a toast. Neither mode nor apiClient is set
 * here, so a subclass must set both before calling proceedWithMode.
 */
package gk.hindi.offline;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import gk.hindi.offline.ChatModule.Controller.ChatRegistrationHelper;

/**
 * Base activity: signs the user in with Google and registers the account for chat, then opens
 * the screen chosen by mode.
 */
public class MainActivity2 extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Picks out the sign-in result in onActivityResult; results with other request codes go only
     * to super.
     */
    private static final int RC_SIGN_IN = 9001;

    LaunchTarget mode;
    GoogleApiClient apiClient;

    protected void proceedWithMode() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // mode decides which screen register opens once it is done.
                new ChatRegistrationHelper(this).register(result.getSignInAccount(), mode);
            } else {
                Toast.makeText(this, "Sign in failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only reports the failure; nothing retries the connection.
        Toast.makeText(this, "Connection failed", Toast.LENGTH_SHORT).show();
    }
}
