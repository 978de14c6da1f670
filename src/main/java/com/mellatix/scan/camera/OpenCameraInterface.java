package com.mellatix.scan.camera;

import android.hardware.Camera;

/**
 * Abstraction over obtaining a Camera, so the opening strategy can be swapped.
 */
public interface OpenCameraInterface {

	/**
	 * @return a {@link Camera} instance
	 */
	Camera open();

}
