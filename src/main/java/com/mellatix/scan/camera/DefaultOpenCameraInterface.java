/*
 * Supplies cameras by passing open() straight through to the no-argument Camera.open().
 */
package com.mellatix.scan.camera;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {
	@Override
    public Camera open() {
		return Camera.open();
	}
}
