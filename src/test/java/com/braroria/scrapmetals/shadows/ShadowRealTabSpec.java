package com.braroria.scrapmetals.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Declares nothing, so the real TabSpec carries its indicator and content. */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
