/*
 * Scans codes while the screen is resumed: it holds the camera, shows its preview and gives each
 * preview frame to a ZXing reader until one decodes. Camera and surface become ready in either
 * order, so openCamera and surfaceCreated each start the preview once the other exists, using
 * mCamera and mHasSurface. A decoded web address opens the in-app web view and closes the scanner;
 * other text is shown on screen.
 */
package com.android.xwtech.o2o.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.android.xwtech.o2o.R;
import com.android.xwtech.o2o.activity.BaseTitleActivity;
import com.android.xwtech.o2o.activity.WebViewActivity;
import com.android.xwtech.o2o.utils.Logger;
import com.android.xwtech.o2o.utils.ToastUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Locale;

/**
 * 扫一扫：从相机预览帧(NV21)中识别二维码/条形码。
 * 网址用内嵌网页打开，其它内容直接显示。
 */
public class MipcaActivityCapture extends BaseTitleActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceHolder mHolder;
	private boolean mHasSurface = false;
	private Camera mCamera;
	private MultiFormatReader mReader = new MultiFormatReader();
	private TextView mTvResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		initTitleBar(null, R.drawable.btn_back_selector, null, NO_RES_ID);
		mTvResult = (TextView) findViewById(R.id.tv_scan_result);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		// Releasing before the pause frees the camera while the screen is hidden; onResume opens
		// it afresh.
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		try {
			// Camera.open throws RuntimeException when the camera is busy or not permitted;
			// mCamera then stays null, so surfaceCreated and closeCamera skip it.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			Logger.e(this, e);
			ToastUtils.showToast(this, "无法打开相机，请检查相机权限");
			return;
		}
		// Only the on-screen preview turns 90 degrees; frames passed to onPreviewFrame keep the
		// sensor's orientation.
		mCamera.setDisplayOrientation(90);
		mCamera.setPreviewCallback(this);
		if (mHasSurface) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			Logger.e(this, e);
			return;
		}
		mCamera.startPreview();
	}

	private void closeCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// NV21 frames begin with width×height luminance bytes, the only part the source reads; a
		// 640×480 preview gives the first 307200 bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			// 这一帧里没有码，等下一帧
			return;
		} finally {
			// Reset in finally so reader state from one frame, decoded or not, does not carry into
			// the next.
			mReader.reset();
		}
		// 识别成功后不再处理预览帧
		camera.setPreviewCallback(null);
		handleResult(result.getText());
	}

	private void handleResult(String text) {
		Logger.i(this, "扫描结果：" + text);
		// Lowercased with Locale.US only for the scheme check, so the device locale cannot change
		// how "HTTP" folds; the untouched text is what is opened or shown.
		String lower = text.toLowerCase(Locale.US);
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra(WebViewActivity.EXTRA_KEY_TITLE, "扫描结果");
			intent.putExtra(WebViewActivity.EXTRA_KEY_URL, text);
			startActivity(intent);
			finish();
		} else {
			// The frame callback was cleared, so this text stays until the screen is paused and
			// resumed, when openCamera sets the callback again.
			mTvResult.setText(text);
			mTvResult.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String getCustomTitle() {
		return "扫一扫";
	}

	@Override
	protected void titleLeftButtonEvent() {
		finish();
	}

	@Override
	protected void titleRightButtonEvent() {
	}
}
