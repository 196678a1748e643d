package app.recordings.list;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragment.RecordingListFragment;
import app.fragment.RecordingSettingsFragment;

/**
 * The fragments are created once here, and the same instances are returned on every getItem call.
 */
public class RecordingPagerAdapter extends FragmentPagerAdapter {
    private String[] titles; // Titles for the tabs
    private RecordingListFragment recordingsFragment;
    private RecordingSettingsFragment settingsFragment;
    private com.app.autocallrecorder.recordings.MoreFragment moreFragment;

    public RecordingPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
        recordingsFragment = new RecordingListFragment();
        settingsFragment = new RecordingSettingsFragment();
        moreFragment = new com.app.autocallrecorder.recordings.MoreFragment();
    }

    @Override
    public int getCount() {
        // The tab count comes from titles, while getItem maps only positions 0 to 2 to fragments.
        return titles.length; // Number of tabs
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return recordingsFragment;
            // Any position above 2 gets no fragment.
            case 1:
                return moreFragment;
            case 2:
                return settingsFragment;
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position]; // Tab titles
    }
}
