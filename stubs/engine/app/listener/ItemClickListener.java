// Stand-in for the ad engine's engine.app.listener.ItemClickListener (row click on the billing page).
package engine.app.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
