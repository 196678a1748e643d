/*
 * Gson-mapped description of one dashboard entry. DashboardManager reads type, imageUrl, clickUrl,
 * pageId and addId, and the remaining fields hold texts, colours and layout hints as raw strings.
 */
package engine.app.dashboard.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DashboardItem {
    /**
     * DashboardManager compares this, ignoring case, with "ADS", "URL" and "DEEPLINK".
     */
    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("priority")
    public String priority;

    @Expose
    @SerializedName("imageUrl")
    public String imageUrl;

    /**
     * The JSON key is the all-lowercase "clickurl".
     */
    @Expose
    @SerializedName("clickurl")
    public String clickUrl;

    @Expose
    @SerializedName("is_large")
    public boolean isLarge;

    @Expose
    @SerializedName("format")
    public String format;
    @Expose
    @SerializedName("header_text")
    public String headerText;
    @Expose
    @SerializedName("footer_text")
    public String footerText;
    @Expose
    @SerializedName("header_text_color")
    public String headerTextColor;
    @Expose
    @SerializedName("footer_text_color")
    public String footerTextColor;
    @Expose
    @SerializedName("btton_color")
    public String buttonColor;
    @Expose
    @SerializedName("btton_text_color")
    public String buttonTextColor;
    @Expose
    @SerializedName("button_text")
    public String buttonText;
    @Expose
    @SerializedName("layout_bgcolor")
    public String layoutBgColor;

    @Expose
    @SerializedName("pageId")
    public String pageId;
    /**
     * Ad slot code for ADS items; DashboardManager recognises BANNER, N_L, N_M and N_S.
     */
    @Expose
    @SerializedName("addId")
    public String addId;

}
