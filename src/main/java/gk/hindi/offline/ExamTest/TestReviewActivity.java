/*
 * Lets the user page through the last exam's questions, one ReviewQuestionFragment per index of
 * the static reviewItems list that TestQuesActivity fills. A page-change counter triggers an
 * interstitial from the tenth change on, and each new ad request sets the counter back to zero.
 */
package gk.hindi.offline.ExamTest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import gk.hindi.offline.QuestionPagerAdapter;
import gk.hindi.offline.R;

import java.util.List;
import java.util.Vector;

public class TestReviewActivity extends AppCompatActivity {
    /**
     * Shared with TestQuesActivity, which replaces it before each exam. It must be non-null when
     * this activity is created, because onCreate reads its size.
     */
    public static List<ReviewState> reviewItems;
    private InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * Static, so the count carries across instances until onDestroy or a new ad request sets it to
     * 0.
     */
    private static int pageChangeCount;

    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }else{
            // If a request is already loading, nothing starts and the counter keeps rising, so the
            // next page change tries again.
            loadInterstitial();
        }
    }

    private void loadInterstitial() {
        // Only starts a request when no ad is loading or loaded, and only then does the page
        // counter restart.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            pageChangeCount = 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_review);

        adView = (AdView) findViewById(R.id.QTRAdView);
        // The interstitial is created only when the banner view is found in the layout.
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitial();
                }
            });
            loadInterstitial();
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.myTRpager);

        List<Fragment> fragments = new Vector<Fragment>();

        for (int i = 0; i < reviewItems.size(); i++) {
            // Each page receives only its index into reviewItems.
            fragments.add(ReviewQuestionFragment.newInstance(i));
        }

        QuestionPagerAdapter adapter = new QuestionPagerAdapter(getSupportFragmentManager(), fragments);
        if (viewPager != null) {
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new PageChangeListener());
        }
    }

    @Override
    public void onDestroy() {
        // The counter is static, so it is cleared here to keep it from carrying into the next
        // review screen.
        pageChangeCount = 0;
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            pageChangeCount++;
            // From the tenth change on, each change shows the ad or requests one; a new request
            // resets the count.
            if (pageChangeCount >= 10) {
                showInterstitial();
            }
        }
    }
}
