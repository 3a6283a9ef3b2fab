/*
 * Scans a QR code with the camera and hands its text back to the calling activity, or lets the
 * user return a penalty result or look up a resident by licence plate. onCreate limits the scanner
 * to QR codes and checks camera permission. The permission flag, set by askForCameraPermission or
 * onRequestPermissionsResult, decides whether onResume and onPause start and stop the camera. A
 * decoded code reaches handleResult, which finishes with RESULT_TICKET. Plates read by OcrActivity
 * come back through onActivityResult, where AppStorage resolves them to a resident id.
 */
package cz.fenviren.ecoparkingcz.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.microsoft.appcenter.crashes.Crashes

import cz.fenviren.ecoparkingcz.R
import cz.fenviren.ecoparkingcz.core.database.AppStorage
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik
import cz.fenviren.ecoparkingcz.ui.activity.Customers.CustomerDetailAtivity

import me.dm7.barcodescanner.zxing.ZXingScannerView

class QRcodeActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {

    private var toolbar: ActionBar? = null
    private var scannerView: ZXingScannerView? = null
    /**
     * Null until the permission state is known. Every check compares with == true, so null and
     * false both leave the camera off.
     */
    private var isCameraPermissionGranted: Boolean? = null
    private lateinit var penalty: Button
    private lateinit var rezident: Button

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request 333 the returned plate is written onto the customer from
        // CustomerDetailAtivity.getZakaznik(), and this activity stays open.
        if (requestCode == 333 && resultCode == Activity.RESULT_OK) {
            val spz = data?.getStringExtra("spz")
            val zakaznik: Zakaznik = CustomerDetailAtivity.getZakaznik()
            zakaznik.spz = spz
        } else if (requestCode == 444 && resultCode == Activity.RESULT_OK) {
            // licence plate read by OcrActivity, look up the resident for it
            val spz = data?.getStringExtra("spz")

            // Any exception from the lookup is printed, reported to App Center Crashes and leaves
            // reader empty, so the lookup ends in the not-found branch.
            var reader = ""
            try {
                val rezident: Zakaznik = AppStorage.RezidentHandler.getRezidentBySPZ(spz)
                reader = rezident.id.toString()
            } catch (ex: Exception) {
                ex.printStackTrace();
                Crashes.trackError(ex)
                reader = ""
            }

            if (reader.isNotEmpty()) {
                // The intent returned by OcrActivity is passed on to the caller, still holding its
                // spz extra, with the resident id added under "reader".
                data?.putExtra("reader", reader)
                setResult(ParkingActivity.RESULT_RESIDENT, data)
                finish()
            } else {
                Toast.makeText(this, getString(R.string.spz_not_exist), Toast.LENGTH_LONG).show()
                // An unmatched plate shows a toast and finishes with the plain result code 4, so
                // the caller must handle that code separately from the ParkingActivity constants.
                setResult(4, data)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanner)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        toolbar = supportActionBar
        toolbar?.setDisplayHomeAsUpEnabled(true)
        toolbar?.setDisplayShowHomeEnabled(true)
        toolbar?.setTitle(R.string.please_scan_qr)
        scannerView = findViewById(R.id.ZXingScannerView) as ZXingScannerView?
        scannerView?.setFormats(mutableListOf(BarcodeFormat.QR_CODE))
        scannerView?.setAspectTolerance(0.5f)
        // This must run before the check below, because it sets the flag at once only when
        // permission is already held. A request started here answers later.
        askForCameraPermission()
        // The camera is started in onResume once permission is held, including a grant through
        // the request dialog.
        if (isCameraPermissionGranted == true) {
            scannerView?.setResultHandler(this)
        }
        penalty = findViewById(R.id.penalty)
        penalty.setOnClickListener {
            val data = Intent()
            setResult(ParkingActivity.RESULT_PENALTY, data)
            finish()
        }

        rezident = findViewById(R.id.rezident)
        rezident.setOnClickListener {
            val intent: Intent = Intent(this, OcrActivity::class.java)
            startActivityForResult(intent, 444)
        }

        // Callers that pass isResident get a scan-only screen, with both alternative exits hidden.
        if (intent.getBooleanExtra("isResident", false)){
            penalty.visibility = android.view.View.GONE
            rezident.visibility = android.view.View.GONE
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                val data = Intent()
                // The up arrow ends the activity as cancelled, with an empty intent and no reader
                // value.
                setResult(Activity.RESULT_CANCELED, data)
                finish()
                true
            }
            else -> false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The reference is cleared after the camera stops, so later calls through scannerView?. do
        // nothing.
        if (scannerView != null) {
            scannerView?.stopCameraPreview()
            scannerView?.stopCamera()
            scannerView = null
        }
    }

    override fun onResume() {
        super.onResume()
        // The handler is set again on every resume before the camera starts, so a scan after
        // returning from OcrActivity or the permission dialog still reaches handleResult.
        if (isCameraPermissionGranted == true) {
            scannerView?.setResultHandler(this)
            scannerView?.startCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        if (isCameraPermissionGranted == true) {
            scannerView?.stopCamera()
        }
    }

    /**
     * The first decoded QR code ends the activity. Its text is returned unchanged under "reader".
     */
    override fun handleResult(rawResult: Result) {
        val data = Intent()
        data.putExtra("reader", rawResult.text)
        setResult(ParkingActivity.RESULT_TICKET, data)
        finish()
    }

    private fun askForCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Android reports a rationale when the user has denied the permission before.
            // Confirming the dialog repeats the request, and cancelling finishes the activity as
            // cancelled.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                MaterialDialog.Builder(this)
                        .content(getString(R.string.need_camera_permission_explanation))
                        .positiveText(R.string.ok)
                        .onPositive { dialog, _ ->
                            dialog.dismiss()
                            ActivityCompat.requestPermissions(this,
                                    arrayOf(Manifest.permission.CAMERA),
                                    PERMISSION_REQUEST_CAMERA)
                        }
                        .negativeText(R.string.cancel)
                        .onNegative { dialog, _ ->
                            dialog.dismiss()
                            setResult(Activity.RESULT_CANCELED, Intent())
                            finish()
                        }
                        .show()
            } else {
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.CAMERA),
                        PERMISSION_REQUEST_CAMERA)
            }
        } else {
            // Setting the flag here, during onCreate, lets onCreate register the result handler at
            // once.
            isCameraPermissionGranted = true
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // An empty grantResults array counts as denied. Only index 0 is read, because only
            // CAMERA is requested. When permission is denied the camera never starts, but the
            // buttons still work.
            isCameraPermissionGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        }
    }

    companion object {
        /**
         * This code matches the camera request in onRequestPermissionsResult. It is separate from
         * the activity request codes 333 and 444.
         */
        val PERMISSION_REQUEST_CAMERA = 2
    }
}
