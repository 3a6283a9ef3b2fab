/*
 * Runs a live camera preview and feeds its frames to TextRecognitionProcessor. The processor scans
 * only while its static scanning flag is set, and only inside the detectionArea that the Box
 * overlay computes on each draw. The confirm button returns whatever text is in the output field,
 * whether or not scanning ran. When Google Play services report an error, the camera is never set
 * up, and through hasGMS onPause and onDestroy skip their camera work. Once permission is granted
 * the camera source is created; it is started from onResume, stopped in onPause and released in
 * onDestroy.
 */
package cz.fenviren.ecoparkingcz.ui.activity;

import android.Manifest;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.ocr.CameraSource;
import cz.fenviren.ecoparkingcz.core.ocr.CameraSourcePreview;
import cz.fenviren.ecoparkingcz.core.ocr.GraphicOverlay;
import cz.fenviren.ecoparkingcz.core.ocr.TextRecognitionProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Recognizes text from the camera preview and returns the confirmed text as the "spz" result. */
public class OcrActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

	private static final String TAG = "live-preview";

	private static final int PERMISSION_REQUESTS = 1;

	/**
	 * Null until createCameraSource runs, which needs camera permission, and reset to null when
	 * starting fails, so later resumes skip the camera.
	 */
	private CameraSource cameraSource = null;
	private CameraSourcePreview preview;
	private GraphicOverlay graphicOverlay;
	/**
	 * Only reaches the log message in createCameraSource; text recognition is the only processor
	 * set up.
	 */
	private String selectedModel = TEXT_DETECTION;
	private static final String TEXT_DETECTION = "Text Detection";

	/**
	 * Local mirror of TextRecognitionProcessor.scanning, flipped by the start/stop button.
	 */
	private boolean scanning = true;
	/**
	 * Cleared when Play services report anything but SUCCESS; onPause and onDestroy then return
	 * early.
	 */
	private boolean hasGMS = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");

		setContentView(R.layout.activity_ocr);

		final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		final int result = googleAPI.isGooglePlayServicesAvailable(this);

		findViewById(R.id.ocr_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the field's current text, so the user can correct the recognised text
				// before confirming; an empty field returns an empty string.
				String spz = ((EditText) findViewById(R.id.output)).getText().toString();
				Intent returnIntent = new Intent();
				returnIntent.putExtra("spz", spz);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});

		if (result != ConnectionResult.SUCCESS) {
			hasGMS = false;
			// Only for errors the user can resolve does the start/stop button become a trigger for
			// the Play services error dialog, with request code 9000; other errors leave the
			// button as laid out.
			if (googleAPI.isUserResolvableError(result)) {
				((Button) findViewById(R.id.ocr_startstop)).setText(getString(R.string.scan_not_available));

				((Button) findViewById(R.id.ocr_startstop)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						googleAPI.getErrorDialog(OcrActivity.this, result, 9000).show();
					}
				});
			}
		}

		if (hasGMS) {
			preview = findViewById(R.id.firePreview);
			if (preview == null) {
				Log.d(TAG, "Preview is null");
			}
			graphicOverlay = findViewById(R.id.fireFaceOverlay);
			if (graphicOverlay == null) {
				Log.d(TAG, "graphicOverlay is null");
			}

			// The Box overlay is added over the layout to mark the target area and to hand its
			// detection rectangle to the processor.
			Box box = new Box(OcrActivity.this);
			addContentView(box, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)); //setzt voreingestellt alles Nötige

			// Without permission, the source is created later in onRequestPermissionsResult.
			if (allPermissionsGranted()) {
				createCameraSource(selectedModel);
			} else {
				getRuntimePermissions();
			}

			// Scan state
			TextRecognitionProcessor.scanning = true;

			// The static flag was just set to true, so each new screen starts scanning. The button
			// then toggles both flags together, and its label offers the opposite action.
			findViewById(R.id.ocr_startstop).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// true -> scan
					// false -> skip to don't-miss results
					scanning = !scanning;

					if (scanning) {
						TextRecognitionProcessor.scanning = true;
						((Button) findViewById(R.id.ocr_startstop)).setText(getString(R.string.ocr_stop_scan));
					} else {
						TextRecognitionProcessor.scanning = false;
						((Button) findViewById(R.id.ocr_startstop)).setText(getString(R.string.ocr_start_scan));
					}
				}
			});
		}
	}



	private void createCameraSource(String model) {
		// Reuses an existing source and only sets a new frame processor on it, so a second call
		// keeps the same source.
		if (cameraSource == null) {
			cameraSource = new CameraSource(this, graphicOverlay);
		}

		try {
			Log.i(TAG, "Using Text Detector Processor");
			cameraSource.setMachineLearningFrameProcessor(new TextRecognitionProcessor(this));
		} catch (Exception e) {
			Log.e(TAG, "can not create camera source: " + model);
		}
	}

	private void startCameraSource() {
		// Does nothing until a source exists; an IOException on start releases the source and
		// clears the field.
		if (cameraSource != null) {
			try {
				if (preview == null) {
					Log.d(TAG, "resume: Preview is null");
				}
				if (graphicOverlay == null) {
					Log.d(TAG, "resume: graphOverlay is null");
				}
				preview.start(cameraSource, graphicOverlay);
			} catch (IOException e) {
				Log.e(TAG, "Unable to start camera source.", e);
				cameraSource.release();
				cameraSource = null;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(TAG, "onResume");
		// The camera starts only from here, so a source created after a permission grant starts at
		// the next resume.
		startCameraSource();
	}

	/** Stops the camera. */
	@Override
	protected void onPause() {
		super.onPause();


		if (!hasGMS) {
			return;
		}

		// Stops only when permission is held, because without it no source was created or started.
		if (allPermissionsGranted()) {
			preview.stop();
			if (cameraSource != null) {
				cameraSource.stop();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (!hasGMS) {
			return;
		}

		// Stops and releases the preview before the source and nulls both, so a repeated call
		// skips them.
		if (preview != null) {
			preview.stop();
			preview.release();
			preview = null;
		}

		if (cameraSource != null) {
			cameraSource.stop();
			cameraSource.release();
			cameraSource = null;
		}
	}

	private String[] getRequiredPermissions() {
		return new String[]{Manifest.permission.CAMERA};
	}

	/**
	 * True only when every permission from getRequiredPermissions, here just CAMERA, is granted.
	 */
	private boolean allPermissionsGranted() {
		for (String permission : getRequiredPermissions()) {
			if (!isPermissionGranted(this, permission)) {
				return false;
			}
		}
		return true;
	}

	private void getRuntimePermissions() {
		List<String> allNeededPermissions = new ArrayList<>();
		for (String permission : getRequiredPermissions()) {
			if (!isPermissionGranted(this, permission)) {
				allNeededPermissions.add(permission);
			}
		}

		// Requests only the missing permissions, under PERMISSION_REQUESTS; when all are held,
		// nothing is asked.
		if (!allNeededPermissions.isEmpty()) {
			ActivityCompat.requestPermissions(this, allNeededPermissions.toArray(new String[0]), PERMISSION_REQUESTS);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// The log text is fixed and the request code and results go unchecked; the grant is
		// verified again through allPermissionsGranted.
		Log.i(TAG, "Permission granted!");
		if (allPermissionsGranted()) {
			createCameraSource(selectedModel);
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private static boolean isPermissionGranted(Context context, String permission) {
		// Logs the outcome for each permission checked.
		if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
			Log.i(TAG, "Permission granted: " + permission);
			return true;
		}
		Log.i(TAG, "Permission NOT granted: " + permission);
		return false;
	}

	/**
	 * Overlay view that draws a translucent yellow band and publishes the area the text processor
	 * reads from.
	 */
	public class Box extends View {
		private Paint paint = new Paint();

		Box(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.parseColor("#fad42a"));

			// Alpha 30 out of 255 keeps the camera image visible through the band.
			paint.setAlpha(30);

			int centerX = canvas.getWidth() / 2;
			int centerY = canvas.getHeight() / 2;
			// Both sizes derive from the height: on a 1080 x 1920 canvas, centerX is 540, centerY
			// 960, sizeX 640 and sizeY 960.
			int sizeX = canvas.getHeight() / 3;
			int sizeY = canvas.getHeight() / 2;

			// tato cast vytvara stvorcek priamo v kodu
			canvas.drawRect(centerX - sizeX, centerY - (sizeY / 3), centerX + sizeX, centerY, paint); //lavy horny roh x, y | pravy dolny roh x, y

			// With those numbers, the drawn band spans x -100 to 1180 and y 640 to 960. The
			// detection area spans the same x range but y 823 to 1152, so it extends below the
			// centre line where the band stops. It is reassigned on every draw.
			TextRecognitionProcessor.detectionArea = new Rect(centerX - sizeX, centerY - (sizeY / 7), centerX + sizeX, centerY + (sizeY / 5));
		}
	}

}
