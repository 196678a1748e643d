/*
 * Gson-mapped holder for a set of feature keys, one string per KEY_ field in the JSON; the JSON
 * names differ from the Java names, so a field's @SerializedName, not its Java name, decides what
 * it reads.
 */
package engine.app.dashboard.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DashboardFeatures {
    @Expose
    @SerializedName("KEY_JUNK")
    public String junkKey;
    @Expose
    @SerializedName("KEY_CACHE")
    public String cacheKey;
    @Expose
    @SerializedName("KEY_IMAGEDUPLICATE")
    public String imageDuplicateKey;
    @Expose
    @SerializedName("KEY_RAM")
    public String ramKey;
    @Expose
    @SerializedName("KEY_TEMP")
    public String tempKey;
    @Expose
    @SerializedName("KEY_STORAGE")
    public String storageKey;
    @Expose
    @SerializedName("KEY_BATTERY")
    public String batteryKey;
}
