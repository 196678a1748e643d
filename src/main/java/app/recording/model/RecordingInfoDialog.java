/*
 * Shows one recording's details in a dialog. Name and path appear as stored, the last-modified
 * time as local date and time, and duration and size through AppApplication's formatters. All
 * views are filled once in the constructor, so later changes to the object do not show.
 */
package app.recording.model;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.app.autocallrecorder.AppApplication;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.ViewIds;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordingInfoDialog extends Dialog {
    public RecordingInfoDialog(Context context, RecordingInfo now) {
        super(context);
        setContentView(LayoutIds.dialogRecordingInfo);
        ((TextView) findViewById(ViewIds.nameText)).setText(now.getName());
        // Uses the device's default locale and time zone, so the same file shows different clock
        // times on devices set to different zones.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ((TextView) findViewById(ViewIds.dateText)).setText(dateFormat.format(new Date(now.getLastModified())));
        ((TextView) findViewById(ViewIds.durationText)).setText(AppApplication.formatDuration(context, now.getDuration()));
        ((TextView) findViewById(ViewIds.sizeText)).setText(AppApplication.formatSize(context, now.getSize()));
        ((TextView) findViewById(ViewIds.pathText)).setText(now.getPath());
    }
}
