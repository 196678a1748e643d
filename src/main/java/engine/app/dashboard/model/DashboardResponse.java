/*
 * Gson-mapped top-level dashboard reply: a status and message, the static flag, the feature keys
 * and the list of dashboard items.
 */
package engine.app.dashboard.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DashboardResponse {
    @Expose
    @SerializedName("status")
    public int status;
    @Expose
    @SerializedName("message")
    public String message;
    /**
     * Kept as a string; DashboardManager.isStatic treats only "true", ignoring case, as true.
     */
    @SerializedName("isStatic")
    public String isStatic;

    /**
     * Initialised so that a response whose JSON lacks these keys still has empty, non-null values,
     * as long as Gson builds it through the no-argument constructor.
     */
    @Expose
    @SerializedName("features")
    public DashboardFeatures features = new DashboardFeatures();
    @Expose
    @SerializedName("response")
    public List<DashboardItem> responses = new ArrayList<DashboardItem>();
    @Expose
    @SerializedName("icons")
    public List<Object> icons = new ArrayList<>();
    @Expose
    @SerializedName("pageconfig")
    public List<Object> pageConfig = new ArrayList<>();
}
