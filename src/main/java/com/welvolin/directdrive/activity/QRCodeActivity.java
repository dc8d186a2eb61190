/*
 * Renders the policy number from the intent as a 400-by-400 black-and-white QR bitmap in an image
 * view, and closes when the action bar's home button is pressed.
 */
package com.welvolin.directdrive.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.welvolin.directdrive.R;
import com.welvolin.directdrive.util.Log;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import roboguice.inject.InjectView;

/**
 * Shows the policy number (extra "policynumber") as a QR code.
 */
public class QRCodeActivity extends RoboSherlockActivity {

	private static final String TAG = QRCodeActivity.class.getSimpleName();
	public static final String EXTRA_POLICY_NUMBER = "policynumber";
	private static final int QR_CODE_SIZE = 400;

	@InjectView(R.id.qrcodeview)
	private ImageView mQRCodeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode);

		try {
			// Width and height are the requested pixel size; the writer fills the matrix with one
			// boolean per pixel, set where the code is dark.
			BitMatrix matrix = new QRCodeWriter().encode(getIntent().getStringExtra(EXTRA_POLICY_NUMBER),
					BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE);
			Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
			// Copies the matrix pixel by pixel: a set bit becomes black, a clear one white.
			for (int x = 0; x < matrix.getWidth(); x++) {
				for (int y = 0; y < matrix.getHeight(); y++) {
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			mQRCodeView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			// When encoding fails, the image view gets no bitmap and the screen stays open.
			Log.e(TAG, "QR code not encoded: " + e.getMessage());
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// The home arrow closes this screen instead of navigating up a hierarchy.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
