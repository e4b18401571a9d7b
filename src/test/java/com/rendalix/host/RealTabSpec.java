package com.rendalix.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's fake TabSpec shadow, so that tab indicators are really made.
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
