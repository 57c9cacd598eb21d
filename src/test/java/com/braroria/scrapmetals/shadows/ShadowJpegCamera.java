/*
 * A Robolectric shadow for Camera. takePicture ignores the shutter and raw callbacks and calls the
 * jpeg callback at once, on the calling thread, with TestSupport's JPEG bytes and a null camera.
 * An IOException while getting the bytes fails the test.
 */
package com.braroria.scrapmetals.shadows;

import android.hardware.Camera;

import com.braroria.scrapmetals.TestSupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;

/** The camera device's stand-in: a picture taken is a small real JPEG. */
@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		try {
			jpeg.onPictureTaken(TestSupport.jpeg(), null);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
