// Stand-in for the ad engine's engine.app.listener.AppHostListener (the home screen the engine talks to).
package engine.app.listener;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

public interface AppHostListener {
    ViewPager getViewPager();

    DrawerLayout getDrawerLayout();

    void onUpdateAvailable();

    void onUpdateNotAvailable();
}
