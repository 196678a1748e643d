// Stand-in for the ad engine's ads.view.BannerAdLayout: a plain holder for a banner view
// (the banner's result is reported by AdManager.getBannerView).
package ads.view;

import android.content.Context;
import android.widget.LinearLayout;

import engine.app.listener.BannerAdListener;

public class BannerAdLayout extends LinearLayout {

    public BannerAdLayout(Context context, BannerAdListener listener) {
        super(context);
    }
}
