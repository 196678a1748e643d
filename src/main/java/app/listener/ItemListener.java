/*
 * Receives click and long-click events for a list item by position.
 */
package app.listener;

import android.view.View;

public interface ItemListener {

    void onItemClick(View view,int pos);
    boolean onItemLongClick(View view,int pos);
}
