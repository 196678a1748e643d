package app.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.app.autocallrecorder.constants.Constants;
import com.app.autocallrecorder.model.CallRecord;
import com.app.autocallrecorder.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.recording.callback.ItemsCallback;
import app.recording.callback.RecordingBase;
import app.recording.model.RecordingInfo;

@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {

    private static File write(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    @Test
    public void findsSavedRecordingsAndParsesTheirNames() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // As CallRecordService names its files: an incoming call, then an outgoing one.
        long before = System.currentTimeMillis();
        File incoming = write(AppUtils.createRecordingFile(context, "+1 555-123-4567", Constants.PRIMARY_MODE_NAME, 3));
        Thread.sleep(5);
        File outgoing = write(AppUtils.createRecordingFile(context, "0987654321", null, 3));
        File audio = write(new File(AppUtils.getRecordingDir(context), "memo.wav"));
        audio.setLastModified(before - 60_000);

        final List<RecordingBase> loaded = new ArrayList<>();
        RecordManager.getInstance().load(context);
        RecordManager.getInstance().addCallback(new ItemsCallback() {
            @Override
            public void onItemsLoaded(List<RecordingBase> items) {
                loaded.addAll(items);
                RecordManager.getInstance().removeCallback(this);
            }
        });
        for (int i = 0; i < 500 && loaded.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(3, loaded.size());
        // Newest first: the outgoing call, the incoming call, then the older audio file.
        CallRecord first = (CallRecord) loaded.get(0);
        CallRecord second = (CallRecord) loaded.get(1);
        assertEquals(outgoing, first.file);
        assertEquals(incoming, second.file);
        assertEquals("memo.wav", ((RecordingInfo) loaded.get(2)).getName());

        // As the list's search does before it filters by direction.
        AppUtils.loadCallDetails(context, second);
        AppUtils.loadCallDetails(context, first);
        assertEquals("+15551234567", second.number);
        assertTrue(second.incoming);
        assertEquals("0987654321", first.number);
        assertFalse(first.incoming);
        assertTrue(second.time >= before && second.time < first.time);
        assertEquals(AppUtils.formatDate(second.time), second.date);
        assertNotNull(first.date);
    }
}
