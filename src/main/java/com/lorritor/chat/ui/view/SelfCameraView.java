/*
 * A SurfaceView that follows its surface's life. When the surface appears it opens the camera with
 * the requested facing and attaches the preview to it. When the surface gets a size it starts the
 * preview and reports the camera's preview size, not the view's, to RandomReadyActivity. When the
 * surface is destroyed it releases the camera.
 */
package com.lorritor.chat.ui.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorritor.chat.ui.RandomReadyActivity;

/**
 * The preview of the front camera (p_Facing 1) or the back one (0); it reports the preview size
 * to RandomReadyActivity so the window keeps the camera's aspect ratio.
 */
public class SelfCameraView extends SurfaceView implements SurfaceHolder.Callback {

	private final int m_Facing;
	private Camera m_Camera;

	public SelfCameraView(Context p_context, int p_Facing) {
		super(p_context);
		// Any value other than 1 selects the back camera.
		m_Facing = p_Facing == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder p_holder) {
		try {
			m_Camera = Camera.open(findCamera());
			m_Camera.setPreviewDisplay(p_holder);
		} catch (Exception e) {
			// A failed open or display hookup leaves m_Camera null, so surfaceChanged then returns
			// without starting anything.
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder p_holder, int p_format, int p_width, int p_height) {
		if (m_Camera == null) {
			return;
		}
		// The size is read from the camera parameters, so the width and height passed in here are
		// not used.
		Camera.Size w_size = m_Camera.getParameters().getPreviewSize();
		m_Camera.startPreview();
		RandomReadyActivity.func_PreViewSize(w_size.width, w_size.height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder p_holder) {
		releaseCamera();
	}

	private int findCamera() {
		Camera.CameraInfo w_info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, w_info);
			if (w_info.facing == m_Facing) {
				return i;
			}
		}
		// If no camera has the wanted facing, camera 0 is opened instead.
		return 0;
	}

	private void releaseCamera() {
		if (m_Camera != null) {
			m_Camera.stopPreview();
			m_Camera.release();
			m_Camera = null;
		}
	}
}
