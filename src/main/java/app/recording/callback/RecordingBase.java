/*
 * Common supertype for recording list items; it adds nothing to BaseModel.
 */
package app.recording.callback;

import com.app.autocallrecorder.model.BaseModel;

public class RecordingBase extends BaseModel {

}
