/*
 * Stand-in for the zxing scanning screen of an outside library that no registry serves: it shows
 * the app's QRCodeReaderView and finishes with the text it reads as the String extra "result".
 */
package com.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.widget.Toast;

import com.mellatix.scan.view.QRCodeReaderView;

public class CaptureActivity extends Activity implements QRCodeReaderView.OnQRCodeReadListener {
	private QRCodeReaderView readerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readerView = new QRCodeReaderView(this);
		readerView.setOnQRCodeReadListener(this);
		setContentView(readerView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		readerView.getCameraManager().startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		readerView.getCameraManager().stopPreview();
	}

	@Override
	public void onQRCodeRead(String text, PointF[] points) {
		readerView.getCameraManager().stopPreview();
		setResult(RESULT_OK, new Intent().putExtra("result", text));
		finish();
	}

	@Override
	public void cameraNotFound() {
		Toast.makeText(this, "相机没找到!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void QRCodeNotFoundOnCamImage() {
	}
}
