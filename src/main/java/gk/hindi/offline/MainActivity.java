/*
 * Home screen that, on each create, counts launches to show a one-time rating popup, requests
 * storage and camera permissions, arms a repeating alarm on first launch, and sets up Google
 * Sign-In, whose button starts the chat flow. isSharedTrue shows a share dialog until the stored
 * share count is non-zero, and after that opens ExamActivity with the clicked view's tag. Ratings
 * below five are sent as feedback through ChatApi, for which this activity is the ChatCallback via
 * onResult and onError. The default SharedPreferences keys "openCount", "numberoflaunches" and
 * "isShared" carry this state between launches.
 */
package gk.hindi.offline;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;

import gk.hindi.offline.ChatModule.network.ChatApi;
import gk.hindi.offline.ChatModule.network.ChatSession;

import java.util.Calendar;

public class MainActivity extends MainActivity2
        implements ChatApi.ChatCallback {

    /**
     * Built with this activity, which implements ChatApi.ChatCallback; the rating popup's feedback
     * goes out through it.
     */
    ChatApi chatHelper = new ChatApi(this);

    /**
     * Checked and requested together in onCreate, under request code 1.
     */
    static final String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private PendingIntent alarmIntent;
    /**
     * Mirrors the "isShared" preference: it is loaded in onCreate and isSharedTrue and raised by
     * the share dialog.
     */
    private int shareCount;

    private void showShareDialog(final View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage("\nThis is locked content\n\nTo unlock it, Please share this app with your friends\n\n")
                .setCancelable(true)
                .setPositiveButton("Share Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        final String SHARE_FOOTER_CONTENT = getString(R.string.ShareFooterContent);
                        // labelRes is non-zero only when the manifest label is a string resource,
                        // which getString here needs; the app name becomes the share subject.
                        int stringId = view.getContext().getApplicationInfo().labelRes;
                        String appName = view.getContext().getString(stringId);

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = "\n\n" + SHARE_FOOTER_CONTENT;
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(view.getContext());
                        SharedPreferences.Editor editor = pref.edit();
                        // The counter is raised and committed when Share Now is pressed, before
                        // the chooser opens, so the next isSharedTrue call goes straight to the
                        // exams.
                        shareCount++;
                        editor.putInt("isShared", shareCount); // Storing share count
                        editor.commit(); // commit changes
                        startActivity(Intent.createChooser(sharingIntent,"Share via"));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void getExamView(View view){
        // The view must carry a String tag; ExamActivity splits it on dots to pick which assets to
        // list.
        String tag = (String) view.getTag();
        Intent intent = new Intent(view.getContext(),ExamActivity.class);
        intent.putExtra("Tag" ,tag);
        startActivity(intent);
    }

    public void getRankerExam(View view){
        // mode is set before every proceedWithMode call in this class, here and in the chat button
        // handler.
        mode = LaunchTarget.Ranker;
        proceedWithMode();
    }

    public void isSharedTrue(final View view){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        shareCount = pref.getInt("isShared", 0); //Getting value

        // Zero means Share Now was never pressed; any positive count opens the exams directly.
        if(shareCount == 0){
            showShareDialog(view);
        } else {
            getExamView(view);
        }
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // Check permissions on device with SDK 23+ (Android 6+)
        if (Build.VERSION.SDK_INT >= 23) {
            // Below API 23 permissions are granted at install, and a null context or list also
            // counts as granted; otherwise the first missing permission returns false.
            if (context != null && perms != null) {
                for (String permission : perms) {
                    if ((ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void showRatingPopup(final View view){

        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        final View popupView = inflater.inflate(R.layout.ratingpopup, null);
        final PopupWindow popup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background lets the focusable popup close on an outside touch or Back on
        // older platform versions.
        popup.setBackgroundDrawable(new BitmapDrawable());
        Button buttonRatingSubmit = (Button) popupView.findViewById(R.id.buttonSubmit);
        // Posting defers showAtLocation until the view is attached, because onCreate calls this
        // with the decor view before the window has a token.
        view.post(new Runnable() {
            @Override
            public void run() {
                popup.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
        });
        buttonRatingSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RatingBar ratingBar = (RatingBar) popupView.findViewById(R.id.ratingBar);

                // A one-element array carries the rating read at Submit into the Done listener
                // below; later changes to the stars are not seen there.
                final float[] rating = {0};

                rating[0] = ratingBar.getRating();

                // Only a full five stars goes to the store page; anything lower reveals the
                // comment field and Done button instead.
                if (rating[0] == 5) {
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        // The market: link needs a store app; without one,
                        // ActivityNotFoundException falls back to the web page, and the finally
                        // block closes the popup either way.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                        stars.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);

                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    } finally {
                        popup.dismiss();
                    }
                } else {
                    TextView commentHeading = (TextView) popupView.findViewById(R.id.textViewCommentHeading);
                    final EditText comment = (EditText) popupView.findViewById(R.id.editTextRatingComment);
                    Button buttonDone = (Button) popupView.findViewById(R.id.buttonDone);

                    commentHeading.setVisibility(View.VISIBLE);
                    comment.setVisibility(View.VISIBLE);
                    buttonDone.setVisibility(View.VISIBLE);

                    buttonDone.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(comment.getText())) {
                                Toast.makeText(getBaseContext(), "Please enter your comment. ", Toast.LENGTH_SHORT).show();
                            } else {
                                // Rating and comment are joined with no separator, so 3.0 and
                                // "Nice" give "3.0Nice".
                                String msg = String.valueOf(rating[0]) + comment.getText();
                                String userName = "GK Hindi: " + ChatSession.getUserName();
                                // "FBCon" is the action that onResult checks for.
                                chatHelper.dispatch("FBCon", msg, userName, "feedback");
                                Toast.makeText(getBaseContext(), "Thank you for rating.. ", Toast.LENGTH_SHORT).show();
                                popup.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    private void scheduleDailyAlarm() {
        Intent intent = new Intent(this, AlarmReceiverTask.class);
        intent.putExtra("id",125647);

        AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

        // Kept in alarmIntent; the first firing is tomorrow with minutes and seconds zeroed, then
        // every twelve hours.
        alarmIntent = PendingIntent.getBroadcast(this, 125647, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar today = Calendar.getInstance();
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MINUTE, 00);
        today.set(Calendar.HOUR, 07);
        today.add(Calendar.DATE, 1);

        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, today.getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_DAY
                , alarmIntent);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        String enablerating = getResources().getString(R.string.enablerating);
        // Defaults to 1, so the first launch passes the check below, stores 2 and never arms the
        // alarm from here again; after a reboot AlarmReceiverTask re-arms it.
        int numberoflaunches = sharedPref.getInt("numberoflaunches", 1);
        // Starts at 1 and rises on each onCreate while rating is enabled, recreations included: 2,
        // 3, then 4 on the third launch, the only value that shows the popup.
        int openCount = sharedPref.getInt("openCount", 1);

        shareCount = sharedPref.getInt("isShared", 0);
        // The rating flag is a string resource; any value containing "1" enables the counter and
        // popup.
        if(enablerating.contains("1")) {
            openCount++;
            editor.putInt("openCount", openCount);
            editor.commit();

            if (openCount == 4) {
                showRatingPopup(getWindow().getDecorView());
            }
        }

        if(!hasPermissions(this, permissions)){
            // Requests all three whenever any one of them is missing.
            ActivityCompat.requestPermissions(this, permissions, 1);
        }

        // schedule the daily alarm on first app usage
        if (numberoflaunches < 2)
        {
            scheduleDailyAlarm();
            editor.putInt("numberoflaunches", ++numberoflaunches); // Storing integer
            editor.commit(); // commit changes
        }

        // Configure sign-in options
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();




        // Chat Button
        SignInButton signInButton = (SignInButton) findViewById(R.id.btnChat);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        signInButton.setScopes(gso.getScopeArray());

        // The chat button only switches mode and calls proceedWithMode; apiClient, built above
        // with auto-manage, reports connection failures to onConnectionFailed.
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = LaunchTarget.Chat;
                proceedWithMode();
            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    // onConnectionFailed for sign in
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Connection failed", Toast.LENGTH_SHORT).show();
    }

    // message respose
    @Override
    public void onResult(String action, Object... result) {
        // Only the feedback action is matched, and its result is not used; any other action falls
        // through silently.
        switch (action) {
            case "FBCon":
                break;
        }
    }

    // methos for error
    @Override
    public void onError(String action, Object... errMsg) {
        // Any chat error, whatever its action, is shown as a connectivity message.
        Toast.makeText(getBaseContext(), "Please check your Internet connection. ", Toast.LENGTH_SHORT).show();
    }
}
