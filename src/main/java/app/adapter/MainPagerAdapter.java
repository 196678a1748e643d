/*
 * Supplies the fragments for a ViewPager and keeps references to them so the screen can forward
 * search text, ask about selection mode or the call-log list, and hand over bottom navigation
 * layouts. The fragments for the first three pages are built in the constructor, and the
 * recordings page is built only when getItem asks for it. instantiateItem replaces the stored
 * references with the fragments the FragmentManager actually attaches, so those calls reach the
 * pages on screen.
 */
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
 * Page 0 is the CallLogFragment in callLogFragment, 1 the BlockFragment in blockFragment and 2 the
 * NumberTrackFragment. Any higher position gets a RecordingListFragment.
 */
public final class MainPagerAdapter extends FragmentStatePagerAdapter {
    private final int pageCount;
    private RecordingListFragment recordingListFragment;
    private NumberTrackFragment numberTrackFragment;
    private BlockFragment blockFragment;
    private CallLogFragment callLogFragment;

    public MainPagerAdapter(FragmentManager fragmentManager, int pageCount) {
        super(fragmentManager, pageCount);
        this.pageCount = pageCount;
        this.blockFragment = new BlockFragment();
        this.callLogFragment = new CallLogFragment();
        this.numberTrackFragment = new NumberTrackFragment();
        new ArrayList<>();
    }

    public final boolean hasBlockedItems() {
        // Answers from the call-log page, true when that fragment reports that its list is not
        // empty.
        return this.callLogFragment.isListNotEmpty();
    }

    /**
     * Whether rows of the recordings page are being selected; false until getItem has built it.
     */
    public final boolean isSelectionMode() {
        return this.recordingListFragment != null && this.recordingListFragment.isSelectionMode();
    }

    public final void setBottomNavLayouts(RelativeLayout callLogLayout, RelativeLayout quasaVelLayout) {
        Log.d("TAG", "callBottomNav  true:1");
        RecordingListFragment recordingListFragment = this.recordingListFragment;
        // Does nothing until the recordings page exists, because the layouts are handed only to
        // that fragment.
        if (recordingListFragment != null) {
            recordingListFragment.logBottomNav(callLogLayout, quasaVelLayout);
        }
    }

    public final void loadDataFor(int index, String str) {
        // Index 0 searches the call-log page and 1 the block page, each in a new background task
        // with str as the query; other indexes are ignored.
        if (index == 0) {
            new CallLogFragment.SearchTask(this.callLogFragment, str).execute(new Void[0]);
        } else if (index == 1) {
            new BlockFragment.SearchTask(this.blockFragment, str).execute(new Void[0]);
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
        if (page instanceof CallLogFragment) callLogFragment = (CallLogFragment) page;
        else if (page instanceof BlockFragment) blockFragment = (BlockFragment) page;
        else if (page instanceof RecordingListFragment) recordingListFragment = (RecordingListFragment) page;
        return page;
    }

    @Override
    public Fragment getItem(int position) {

        // Pages 0 to 2 return the same instances on every call, while each call for a higher
        // position builds a new RecordingListFragment with argument 0 and replaces the stored one.
        if (position == 0) {
            return this.callLogFragment;
        } else if (position == 1) {
            return this.blockFragment;
        } else if (position != 2) {
            this.recordingListFragment = RecordingListFragment.newInstance(0);
            return this.recordingListFragment;
        } else {
            return this.numberTrackFragment;
        }
    }
}
