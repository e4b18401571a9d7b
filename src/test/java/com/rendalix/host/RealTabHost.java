package com.rendalix.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's fake TabHost shadow, so that FragmentTabHost runs for real.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
