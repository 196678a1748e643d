/*
 * Turns dashboard entries into views for an Activity through one process-wide instance. getView
 * checks an item's type. "ADS" items become ad views fetched from AdManager by their addId, and
 * every other item becomes an inflated image tile whose tap goes to the ActionHandler as a URL or
 * deep-link action. The dashboard response and the item list are held as shared state, which
 * getItems and isStatic read back.
 */
package engine.app.dashboard;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import engine.app.R;
import engine.app.adshandler.AdManager;
import engine.app.dashboard.model.DashboardItem;
import engine.app.dashboard.model.DashboardResponse;

import java.util.ArrayList;

public final class DashboardManager {
    private DashboardResponse response;
    private ArrayList<DashboardItem> items;
    private LayoutInflater inflater;
    private ActionHandler actionHandler;

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static DashboardManager instance = new DashboardManager();

    private DashboardManager() {
    }

    public static synchronized DashboardManager getInstance() {
        return instance;
    }

    /**
     * Maps addId, ignoring case, to an AdManager view; N_M and N_S both give the medium native
     * view, and an unknown id returns null, so callers of getView must handle null.
     */
    private View createAdView(final Activity context, DashboardItem item) {
        System.out.println("0621 dashboard " + item.addId);
        if (item.addId.equalsIgnoreCase("BANNER")) {
            return AdManager.getInstance().getBannerView(context);
        } else if (item.addId.equalsIgnoreCase("N_L")) {
            return AdManager.getInstance().getNativeLarge(context);
        } else if (item.addId.equalsIgnoreCase("N_M")) {
            return AdManager.getInstance().getNativeMedium(context);
        } else if (item.addId.equalsIgnoreCase("N_S")) {
            return AdManager.getInstance().getNativeMedium(context);
        } else {
            return null;
        }
    }

    private View createItemView(final Activity context, final DashboardItem item) {
        // The inflater is created from the first Activity passed in and reused after that.
        if (inflater == null) inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dashboard_item, null);
        ImageView imageView = view.findViewById(R.id.iv_dashboard_image);

        // A null or empty imageUrl leaves the tile without a loaded picture.
        if (item.imageUrl != null && !item.imageUrl.equalsIgnoreCase("")) loadImage(context, item.imageUrl, imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any type other than URL or DEEPLINK makes the tap do nothing.
                if (item.type.equalsIgnoreCase("URL")) {
                    actionHandler.openUrl(context, item.clickUrl);
                } else if (item.type.equalsIgnoreCase("DEEPLINK")) {
                    actionHandler.openDeepLink(context, item.pageId);
                }
            }
        });
        return view;
    }

    public View getView(final Activity context, int pos) {
        // pos indexes the stored item list; the comparison ignores case, so "ads" also yields an
        // ad view.
        if (items.get(pos).type.equalsIgnoreCase("ADS")) {
            return createAdView(context, items.get(pos));

        } else
            return createItemView(context, items.get(pos));
    }

    /**
     * Returns true when there is no response or no isStatic value; otherwise only the string
     * "true", in any letter case, gives true.
     */
    public boolean isStatic() {
        try {
            if (response != null && response.isStatic != null)
                return response.isStatic.equalsIgnoreCase("true");
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * An empty list is reported as null, so callers should test for null rather than for size.
     */
    public ArrayList<DashboardItem> getItems() {
        if (items != null && items.size() > 0)
            return items;
        return null;
    }

    /**
     * fit and centerCrop scale the picture to the ImageView's measured size and crop what
     * overflows.
     */
    private void loadImage(Context context, String url, ImageView iv) {
        Picasso.get().load(url).fit().centerCrop().into(iv);
    }
}
