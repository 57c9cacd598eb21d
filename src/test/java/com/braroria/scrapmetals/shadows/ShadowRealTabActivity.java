package com.braroria.scrapmetals.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Declares nothing, so the real TabActivity runs instead of Robolectric's fake. */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowActivity {
}
