/*
 * Checks the recordings tab of a number's call details: it lists only that number's recordings,
 * newest first, plays them, and deletes them one at a time or as a selection. The recordings are
 * small files made by the shared recorder helper. Each one is registered with the shadow media
 * player as a 65-second clip, so play, pause and the seek bar have a real duration. Every click is
 * followed by an idle, and list checks wait until the asynchronous loads settle.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.CallLog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.autocallrecorder.model.CallRecord;
import com.obvorio.apps.R;
import com.obvorio.apps.StartApp;
import com.quasavel.activities.CallDetailsActivity;
import com.quasavel.activities.CallDetailsActivityTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordDetailListFragmentTest {
    /** A call recording as the recorder names it; the player knows it as a 65 s clip. */
    private static File record(String number) throws Exception {
        File file = RecordingListFragmentTest.record(number, false);
        // MediaInfo takes a duration in milliseconds and a preparation delay, here none, so the
        // player is ready at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.toString()), new ShadowMediaPlayer.MediaInfo(65_000, 0));
        return file;
    }

    private static List<File> rows(ListView list) {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) files.add(((CallRecord) list.getAdapter().getItem(i)).file);
        return files;
    }

    /** The list's rows once its loads have settled on the expected ones. */
    private static void assertRows(List<File> expected, ListView list) throws Exception {
        // The wait's result is ignored; the assertion after it is what fails, and its message
        // shows the actual rows.
        com.quasavel.BlockTests.waitFor(() -> expected.equals(rows(list)));
        assertEquals(expected, rows(list));
    }

    private static void click(View view) throws Exception {
        view.performClick();
        CallDetailsActivityTest.idle();
    }

    @Test
    public void theRecordingsTabPlaysAndDeletesOnlyThisNumbersRecordings() throws Exception {
        StartApp.installPhone();
        StartApp.addCall("+15550100", CallLog.Calls.INCOMING_TYPE, 60);
        // Each record call sleeps a few milliseconds first, so the creation order a1, other, a2,
        // a3, a4 is also the order of their ages.
        File a1 = record("+15550100"), other = record("+15550177"), a2 = record("+15550100"),
                a3 = record("+15550100"), a4 = record("+15550100");
        // the player refuses calls in a state a phone's would refuse
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        CallDetailsActivity details = CallDetailsActivityTest.open("+15550100", "+15550100");
        click(details.findViewById(R.id.recording_page));
        View page = details.getSupportFragmentManager().findFragmentById(R.id.record_container).requireView();
        ListView list = page.findViewById(R.id.recordList);
        // newest first, the other number's left out
        assertRows(List.of(a4, a3, a2, a1), list);

        // play, pause, resume, then another row; the seek bar follows the clip
        click(list.getChildAt(0).findViewById(R.id.select_icon));
        View play = page.findViewById(R.id.playButton), pause = page.findViewById(R.id.pauseButton);
        click(play);
        assertTrue(pause.isShown());
        // 65,000 ms is one minute and five seconds, shown as "01:05"; the seek bar's maximum is
        // kept in milliseconds.
        assertEquals("01:05", ((TextView) page.findViewById(R.id.durationTime)).getText().toString());
        assertEquals(65_000, ((SeekBar) page.findViewById(R.id.seekBar)).getMax());
        click(pause);
        assertTrue(play.isShown());
        click(play);
        assertTrue(pause.isShown());
        click(list.getChildAt(1).findViewById(R.id.select_icon));
        click(play);
        assertTrue(pause.isShown());
        click(page.findViewById(R.id.stopButton));

        // one row through its delete button
        click(list.getChildAt(1).findViewById(R.id.action_button));
        // Row 1 was a3, the second newest, so a3 alone is deleted once the deletion is confirmed.
        CallDetailsActivityTest.confirm(R.id.confirmButton);
        assertFalse(a3.exists());
        assertRows(List.of(a4, a2, a1), list);

        // several: a long press starts the selection, a tap adds a row
        AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
        // The long-press listener is called directly with row 0, which is a4. The item click on
        // position 2 then adds a1, since the remaining list is a4, a2, a1.
        longClick.onItemLongClick(list, list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(page.findViewById(R.id.deleteSelected).isShown());
        click(page.findViewById(R.id.deleteSelected));
        CallDetailsActivityTest.confirm(R.id.confirmButton);
        assertRows(List.of(a2), list);
        assertFalse(a4.exists());
        assertFalse(a1.exists());
        // The other number's file was never listed, and it survives both deletions.
        assertTrue(other.exists());
    }
}
