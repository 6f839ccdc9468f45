package gk.hindi.offline;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a list of fragments; getItem returns the list's own fragment, so callers can read
 * state back from it.
 */
public class QuestionPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public QuestionPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The list's own instance is shown, so the list must keep its order: default item ids are
        // positions, and a fragment already added is reused by position.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
