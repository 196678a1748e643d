package app.recordings.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragment.RecordingListFragment;
import app.fragment.RecordingSettingsFragment;

/**
 * Both fragments are created once here, and the same instances are returned on every getItem call.
 */
public class RecordingPagerAdapter extends FragmentPagerAdapter {
    private String[] titles; // Titles for the tabs
    private RecordingListFragment recordingsFragment;
    private RecordingSettingsFragment secondFragment;

    public RecordingPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
        recordingsFragment = new RecordingListFragment();
        secondFragment = new RecordingSettingsFragment();
    }

    @Override
    public int getCount() {
        // The tab count comes from titles, while getItem maps only positions 0 and 2 to fragments.
        return titles.length; // Number of tabs
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return recordingsFragment;
            // Position 1 and any position above 2 get no fragment.
            case 1:
                return null;
            case 2:
                return secondFragment;
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position]; // Tab titles
    }
}
