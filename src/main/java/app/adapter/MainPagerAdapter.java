package app.adapter;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.fragment.NumberTrackFragment;
import app.fragment.RecordingListFragment;

import com.quasavel.fragments.BlockFragment;
import com.quasavel.fragments.CallLogFragment;

import java.util.ArrayList;

/**
 * Page 0 is the CallLogFragment in blockedFragment, 1 the BlockFragment in callsFragment and 2 the
 * NumberTrackFragment. Any higher position gets a RecordingListFragment.
 */
public final class MainPagerAdapter extends FragmentStatePagerAdapter {
    private final int pageCount;
    private RecordingListFragment recordedFragment;
    private NumberTrackFragment mediaFragment;
    private BlockFragment callsFragment;
    private CallLogFragment blockedFragment;

    /**
     * The first three fragments are made once here and returned by every getItem call, so they
     * last as long as the adapter.
     */
    public MainPagerAdapter(FragmentManager fragmentManager, int pageCount) {
        super(fragmentManager, pageCount);
        this.pageCount = pageCount;
        this.callsFragment = new BlockFragment();
        this.blockedFragment = new CallLogFragment();
        this.mediaFragment = new NumberTrackFragment();
        new ArrayList<>();
    }

    public final boolean hasBlockedItems() {
        return this.blockedFragment.isListNotEmpty();
    }

    /**
     * Whether rows of the recordings page are being selected; false until getItem has built it.
     */
    public final boolean isSelectionMode() {
        return this.recordedFragment != null && this.recordedFragment.isSelectionMode();
    }

    /**
     * Has no effect until getItem has built a RecordingListFragment for a page past 2.
     */
    public final void setBottomNavLayouts(RelativeLayout relativeLayout1, RelativeLayout relativeLayout2) {
        Log.d("TAG", "callBottomNav  true:1");
        RecordingListFragment recordingListFragment = this.recordedFragment;
        if (recordingListFragment != null) {
            recordingListFragment.logBottomNav(relativeLayout1, relativeLayout2);
        }
    }

    /**
     * Index 0 searches the call log page and 1 the block page. Any other index does nothing.
     */
    public final void loadDataFor(int index, String str) {
        if (index == 0) {
            new CallLogFragment.SearchTask(this.blockedFragment, str).execute(new Void[0]);
        } else if (index == 1) {
            new BlockFragment.SearchTask(this.callsFragment, str).execute(new Void[0]);
        }
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    /**
     * After the activity is made again the pager shows the fragments that the FragmentManager
     * restored, without getItem, so the pages kept here are the ones shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        if (page instanceof CallLogFragment) blockedFragment = (CallLogFragment) page;
        else if (page instanceof BlockFragment) callsFragment = (BlockFragment) page;
        else if (page instanceof RecordingListFragment) recordedFragment = (RecordingListFragment) page;
        return page;
    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            return this.blockedFragment;
        } else if (position == 1) {
            return this.callsFragment;
        } else if (position != 2) {
            // Built fresh on each call and kept, so setBottomNavLayouts reaches the one made most
            // recently.
            RecordingListFragment recordingListFragmentnew = RecordingListFragment.newInstance(0);
            this.recordedFragment = recordingListFragmentnew;
            return recordingListFragmentnew;
        } else {
            return this.mediaFragment;
        }
    }
}
