/*
 * Shows the camera preview on this view's surface and runs each preview frame through the ZXing QR
 * reader, reporting to the listener either the decoded text with its points or a miss. The
 * CameraManager owns the camera: the surface callbacks only attach the surface and, when it goes
 * away, release the camera, so the preview starts only when a caller runs
 * getCameraManager().startPreview(), and again after each new surface. A failed camera open
 * reaches the listener through the Runnable built in the constructor.
 */
package com.mellatix.scan.view;

import java.util.EnumMap;
import java.util.Map;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mellatix.scan.camera.CameraManager;

/**
 * The camera preview, whose frames are searched for a QR code; what it reads goes to the
 * listener.
 */
public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public interface OnQRCodeReadListener {
		void onQRCodeRead(String text, PointF[] points);

		void cameraNotFound();

		void QRCodeNotFoundOnCamImage();
	}

	private final QRCodeReader reader = new QRCodeReader();
	/**
	 * The constructor puts TRY_HARDER here, which makes ZXing spend more time on each frame in
	 * favour of accuracy.
	 */
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	private final CameraManager cameraManager;
	private OnQRCodeReadListener listener;

	public QRCodeReaderView(Context context) {
		this(context, null);
	}

	public QRCodeReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		// The Runnable reads listener when it runs, so a listener set after construction still
		// hears cameraNotFound; with none set the event is dropped.
		cameraManager = new CameraManager(this, new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.cameraNotFound();
				}
			}
		});
		getHolder().addCallback(this);
	}

	public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
		this.listener = listener;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		cameraManager.setPreviewDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		cameraManager.closeDriver();
	}

	/** Each preview frame (NV21: its first width*height bytes are the brightness) is searched for a QR code. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// A frame that arrives before a listener is set is skipped without decoding.
		if (listener == null || data == null) {
			return;
		}
		// The size is read from the camera on every frame, so the luminance source always matches
		// the current preview size.
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			ResultPoint[] found = result.getResultPoints();
			// A null result-points array gives an empty points array, never null.
			PointF[] points = new PointF[found == null ? 0 : found.length];
			for (int i = 0; i < points.length; i++) {
				points[i] = new PointF(found[i].getX(), found[i].getY());
			}
			listener.onQRCodeRead(result.getText(), points);
		} catch (ReaderException e) {
			listener.QRCodeNotFoundOnCamImage();
		} catch (IllegalArgumentException e) {
			listener.QRCodeNotFoundOnCamImage();
		} finally {
			// The reader is reset after every frame, whether a code was found or not, so nothing
			// carries over to the next frame.
			reader.reset();
		}
	}
}
