package com.selterix.dag.en;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric, whose default shadow of it keeps the tabs
 * in a list and has no tab widget, so that the CHAO input panel's tabs are the real ones.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Lets TabSpec run its own code too, so that its indicators are built. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
