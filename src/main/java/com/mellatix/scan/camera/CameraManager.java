/*
 * Opens the camera on the first startPreview, attaches the SurfaceHolder it was last given, and
 * feeds preview frames to the callback until stopPreview or closeDriver. The camera and previewing
 * fields make each step run only on a change, so repeated calls do nothing, and closeDriver nulls
 * the camera so the next startPreview opens it again.
 */
package com.mellatix.scan.camera;

import java.io.IOException;

import android.hardware.Camera;
import android.view.SurfaceHolder;

/**
 * Opens the camera (through OpenCameraInterface) when the preview starts, shows the preview on
 * the surface once there is one, and hands each preview frame to the callback.
 */
public final class CameraManager {
	private final OpenCameraInterface openCameraInterface = new DefaultOpenCameraInterface();
	private final Camera.PreviewCallback previewCallback;
	private final Runnable onCameraNotFound;
	private Camera camera;
	private SurfaceHolder holder;
	private boolean previewing;

	public CameraManager(Camera.PreviewCallback previewCallback, Runnable onCameraNotFound) {
		this.previewCallback = previewCallback;
		this.onCameraNotFound = onCameraNotFound;
	}

	public void setPreviewDisplay(SurfaceHolder holder) {
		this.holder = holder;
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public Camera getCamera() {
		return camera;
	}

	public void startPreview() {
		if (camera == null) {
			try {
				camera = openCameraInterface.open();
			} catch (RuntimeException e) {
				// Opening that throws or returns null leaves camera null and runs
				// onCameraNotFound; a later startPreview tries again.
				camera = null;
			}
			if (camera == null) {
				onCameraNotFound.run();
				return;
			}
			// Attaches a surface that arrived before the camera was open.
			setPreviewDisplay(holder);
		}
		if (!previewing) {
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	public void closeDriver() {
		stopPreview();
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
}
