/*
 * Shows a live camera preview, takes one JPEG, scales it to the requested size, writes it at the
 * requested quality to a file and returns that file's path to the caller. onCreate reads the
 * optional "src", "width", "height" and "quality" extras and binds the views. onResume posts
 * mOpenCamera, which opens the camera and starts the preview, and onPause stops the preview and
 * releases the camera. mIsPreview records whether the preview runs: initCamera starts a preview
 * only when it is false, takePicture acts only when it is true, and resetCamera clears it. After a
 * shot the saved image replaces the preview until the user saves, deletes or cancels.
 */
package com.braroria.widgets;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.scrapmetals.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MyCameraPic extends Activity implements SurfaceHolder.Callback {
	private static String TAG = "MyCamera";

	private SurfaceHolder mSurfaceHolder;
	private SurfaceView mSurfaceView;

	private LinearLayout mSurLayout;
	private LinearLayout mImgLayout;
	private TextView mShootPic;
	private TextView mSavePic;
	private TextView mDeletePic;
	private TextView mCancel;

	private ImageView mImageView;

	private Camera mCamera;
	/**
	 * True only between startPreview in initCamera and stopPreview in resetCamera.
	 */
	private boolean mIsPreview = false;

	private String mTempPicSrc = null;
	/**
	 * Output size in pixels. The decoded shot is scaled to exactly this size, so a capture whose
	 * aspect ratio differs from 320x240 is stretched.
	 */
	private int mPicWidth = 320;
	private int mPicHeight = 240;
	/**
	 * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
	 */
	private int mPicQuality = 65;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);

		// Only a toast is shown here and the activity still opens; the shoot button checks storage
		// again before each shot.
		if (!checkSDCard()) {
			this.showMsg("存储卡不存在");
		}

		Intent intent = this.getIntent();
		if (intent != null) {
			if (intent.hasExtra("src")) {
				mTempPicSrc = intent.getStringExtra("src");
			}
			// With no usable "src" the file goes to the external storage root. If storage is not
			// mounted, getSDPath returns "" and the path is just the bare relative file name.
			if(mTempPicSrc == null || mTempPicSrc.length() <= 0){
				mTempPicSrc = this.getSDPath() + "camera_temp.jpg";
			}

			if (intent.hasExtra("width")) {
				mPicWidth = intent.getIntExtra("width", mPicWidth);
			}

			if (intent.hasExtra("height")) {
				mPicHeight = intent.getIntExtra("height", mPicHeight);
			}

			if (intent.hasExtra("quality")) {
				mPicQuality = intent.getIntExtra("quality", mPicQuality);
			}
		}

		// The views must be bound here, before onResume posts mOpenCamera, because that runnable
		// enables mShootPic.
		this.setCameraPriview();
		this.setCamareControl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is opened on every resume, since onPause releases it.
		mHandler.postDelayed(mOpenCamera, 200);
	}

	@Override
	protected void onPause() {
		// A camera not yet opened is not opened while paused.
		mHandler.removeCallbacks(mOpenCamera);
		try {
			this.resetCamera();
			// Nulling the field lets the next resume open the camera again, since initCamera opens
			// one only when mCamera is null.
			mCamera.release();
			mCamera = null;
		} catch (Exception ex) {
			Log.e(TAG, "onPause->" + ex.getMessage());
		}
		super.onPause();
	}

	private final Handler mHandler = new Handler();

	private final Runnable mOpenCamera = new Runnable() {
		public void run() {
			// The button is enabled even if opening failed; takePicture then ignores clicks
			// because mCamera is null.
			MyCameraPic.this.initCamera();
			MyCameraPic.this.mShootPic.setEnabled(true);
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void setCameraPriview() {
		mImageView = (ImageView) this.findViewById(R.id.imgPriveiw);
		mSurLayout = (LinearLayout) this.findViewById(R.id.llSurfaceView);
		mImgLayout = (LinearLayout) this.findViewById(R.id.llImageView);
		mSurfaceView = (SurfaceView) this.findViewById(R.id.mSurfaceView);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private void setCamareControl() {
		mShootPic = (TextView) this.findViewById(R.id.tvShoot);
		mSavePic = (TextView) this.findViewById(R.id.tvSave);
		mDeletePic = (TextView) this.findViewById(R.id.tvDelete);
		mCancel = (TextView) this.findViewById(R.id.tvCancel);

		mShootPic.setOnClickListener(mControlCameraClickListener);
		mSavePic.setOnClickListener(mControlCameraClickListener);
		mDeletePic.setOnClickListener(mControlCameraClickListener);
		mCancel.setOnClickListener(mControlCameraClickListener);
	}

	/**
	 * Opens the camera only when none is held and no preview runs, then sets JPEG output, attaches
	 * the surface and starts the preview. A second call while a preview runs does nothing. If
	 * setup fails, the camera is released and nulled so that a later call opens it fresh.
	 */
	private void initCamera() {
		if (!this.mIsPreview) {
			try {
				if (mCamera == null) {
					mCamera = Camera.open();
				}
			} catch (Exception ex) {
				Log.e(TAG, "initCamera->open->" + ex.getMessage());
			}
		}

		if (mCamera != null) {
			if (!this.mIsPreview) {
				try {
					Log.i(TAG, "initCamera->inside the camera");
					mCamera.setPreviewDisplay(mSurfaceHolder);
					Parameters parameters = mCamera.getParameters();
					parameters.setPictureFormat(ImageFormat.JPEG);
					mCamera.setParameters(parameters);
					mCamera.setPreviewDisplay(mSurfaceHolder);
					mCamera.startPreview();
					mIsPreview = true;
					Log.i(TAG, "initCamera->startPreview");
				} catch (Exception ex) {
					mCamera.release();
					mCamera = null;
					Log.e(TAG, "initCamera->startPreview->" + ex.getMessage());
				}
			}
		}
	}

	private void takePicture() {
		if (mCamera != null) {
			if (mIsPreview) {
				// The camera stops its own preview after taking a picture, which is why
				// jpegCallback restarts it.
				mCamera.takePicture(shutterCallback, rawCallback,
						jpegCallback);
			}
		}
	}

	/**
	 * Only the preview stops; the camera stays open, so initCamera can restart the preview without
	 * reopening it.
	 */
	private void resetCamera() {
		if (mCamera != null) {
			if (mIsPreview) {
				mCamera.stopPreview();
				Log.i(TAG, "resetCamera->stopPreview");
				this.mIsPreview = false;
			}
		}
	}

	/**
	 * Both this callback and rawCallback are empty; only jpegCallback handles the picture data.
	 */
	private ShutterCallback shutterCallback = new ShutterCallback() {
		@Override
		public void onShutter() {

		}
	};

	private PictureCallback rawCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] _data, Camera _camera) {

		}
	};

	private PictureCallback jpegCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] _data, Camera _camera) {
			try {
				Bitmap bm = null;
				if (_data != null && _data.length > 0) {
					Log.i(TAG, "准备获取照片");
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// RGB_565 stores 2 bytes per pixel, so a 2048x1536 shot decodes to about 6.3
					// MB, half of what 4-byte pixels would need.
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					bm = BitmapFactory.decodeByteArray(_data, 0,
							_data.length, opt);

					bm = Bitmap
							.createScaledBitmap(bm, mPicWidth,
									mPicHeight, true);

					Log.i(TAG, "Bitmap对象创建完成");

					File myCaptureFile = new File(mTempPicSrc);
					Log.i(TAG, "File对象创建完成");

					// Any existing file at this path is overwritten.
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
					try {
						bm.compress(Bitmap.CompressFormat.JPEG, mPicQuality,
								bos);

						bos.flush();
					} finally {
						// Closing in finally releases the file even when compress or flush throws.
						bos.close();
					}

					Log.i(TAG, "BufferedOutputStream对象创建完成");

					mImageView.setImageBitmap(bm);

					Log.i(TAG, "ImageView预览完成");

					// mIsPreview is still true after the camera stopped its own preview.
					// resetCamera clears it, so initCamera can restart the preview behind the
					// shown image.
					MyCameraPic.this.resetCamera();
					MyCameraPic.this.initCamera();

					MyCameraPic.this.mSurLayout.setVisibility(View.INVISIBLE);
					MyCameraPic.this.mImgLayout.setVisibility(View.VISIBLE);
					MyCameraPic.this.mSavePic.setVisibility(View.VISIBLE);
					MyCameraPic.this.mDeletePic.setVisibility(View.VISIBLE);
				}
			} catch (Exception ex) {
				Log.e(TAG, "onPictureTaken->" + ex.getMessage());
				// The preview is started again and the shoot button shown, so the photo can be retaken.
				MyCameraPic.this.resetCamera();
				MyCameraPic.this.initCamera();
				MyCameraPic.this.mShootPic.setVisibility(View.VISIBLE);
			} finally {
				Log.i(TAG, "完成获取照片");
			}
		}
	};

	private final OnClickListener mControlCameraClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks that come too soon after the last accepted click are dropped for all four
			// buttons.
			if (isFastDoubleClick()) {
				return;
			}
			int id = v.getId();
			if (mShootPic.getId() == id) {
				try {
					if (MyCameraPic.this.checkSDCard()) {
						// The button stays hidden until the picture is handled, so a second
						// takePicture cannot start while one is pending.
						MyCameraPic.this.mShootPic.setVisibility(View.INVISIBLE);
						MyCameraPic.this.takePicture();
					} else {
						MyCameraPic.this.showMsg("存储卡不存在");
					}
				} catch (Exception ex) {
					Log.e(TAG, "mControlCameraClickListener->mShootPic->"
							+ ex.getMessage());
				}
			} else if (mSavePic.getId() == id) {
				Intent intent = new Intent();
				// The caller reads the path from "src", the same key it may pass in.
				intent.putExtra("src", MyCameraPic.this.mTempPicSrc);
				MyCameraPic.this.setResult(RESULT_OK, intent);
				MyCameraPic.this.finish();
			} else if (mDeletePic.getId() == id) {
				// Only the layouts switch back; the file stays on disk and the next shot
				// overwrites it.
				MyCameraPic.this.mSurLayout.setVisibility(View.VISIBLE);
				MyCameraPic.this.mImgLayout.setVisibility(View.INVISIBLE);
				MyCameraPic.this.mShootPic.setVisibility(View.VISIBLE);
				MyCameraPic.this.mSavePic.setVisibility(View.INVISIBLE);
				MyCameraPic.this.mDeletePic.setVisibility(View.INVISIBLE);
			} else if (mCancel.getId() == id) {
				MyCameraPic.this.setResult(RESULT_CANCELED);
				MyCameraPic.this.finish();
			}
		}
	};

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w,
			int h) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Stops the preview but keeps the camera open; onPause is what releases it.
		this.resetCamera();
	}

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	private boolean checkSDCard() {
		// Storage mounted read-only reports a different state, so this returns false in that case.
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	private String getSDPath() {
		if (!this.checkSDCard()) {
			return "";
		}
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	/**
	 * Static, so every instance of this activity shares the same time.
	 */
	private static long lastClickTime;

	private static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Example: after a click accepted at 1000 ms, a click at 1500 gives a gap of 500 and is
		// dropped without updating the time. A click at 1900 then gives 900 and is accepted. A
		// zero or negative gap is also accepted.
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
