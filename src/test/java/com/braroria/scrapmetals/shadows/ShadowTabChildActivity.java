package com.braroria.scrapmetals.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Gives a tab's activity its real parent, the TabActivity that hosts it. */
@Implements(Activity.class)
public class ShadowTabChildActivity extends ShadowActivity {

	@Implementation
	@Override
	public Activity getParent() {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(this, "realActivity"), "mParent");
	}
}
