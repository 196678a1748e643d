/*
 * Lets any menu item it is set on expand and collapse freely by returning true from both
 * callbacks.
 */
package com.quasavel.activities

import android.view.MenuItem

internal class SearchExpandListener : MenuItem.OnActionExpandListener {
    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        return true
    }

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        return true
    }
}
