// Stand-in for the Calldorado SDK's dp converter (ads.mopub.DpConverter).
package ads.mopub;

import android.content.res.Resources;

public final class DpConverter {
    public static int toPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
