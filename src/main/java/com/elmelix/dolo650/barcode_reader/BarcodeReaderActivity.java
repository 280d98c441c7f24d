/*
 * Checks the camera permission, builds a detector for all barcode formats and a back-camera source
 * that feeds it, and starts the camera only once the preview surface exists. Detections arrive off
 * the main thread and are posted to the UI thread, where deliver sets the result and finishes. The
 * delivered flag keeps it to one result. The surface callback stops the camera when the surface
 * goes away, and onDestroy releases the source and detector. Both are null-checked there because
 * the early cancel paths return before either is built.
 */
package com.elmelix.dolo650.barcode_reader;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.elmelix.dolo650.R;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

/**
 * Camera preview with the play-services barcode detector. The first barcode read is returned as a
 * Barcode extra under KEY_CAPTURED_BARCODE with RESULT_OK. Without the camera permission, or when
 * the detector is not operational, it says so and finishes with RESULT_CANCELED.
 */
public class BarcodeReaderActivity extends AppCompatActivity {
    private static final String TAG = "BarcodeReader";

    public static final String KEY_CAPTURED_BARCODE = "key_captured_barcode";
    /**
     * Read with a default of true, so auto focus stays on when a caller leaves the extra out.
     */
    private static final String KEY_AUTO_FOCUS = "key_auto_focus";
    /**
     * Kept with the launch options; the play-services CameraSource offers no flash setting, so
     * the preview runs without flash.
     */
    private static final String KEY_USE_FLASH = "key_use_flash";

    private BarcodeDetector barcodeDetector;
    private CameraSource cameraSource;
    /**
     * Only read and written on the UI thread. The detector can report several frames before finish
     * takes effect, and this flag stops a second barcode from replacing the first result.
     */
    private boolean delivered = false;

    public static Intent getLaunchIntent(Context context, boolean autoFocus, boolean useFlash) {
        Intent intent = new Intent(context, BarcodeReaderActivity.class);
        intent.putExtra(KEY_AUTO_FOCUS, autoFocus);
        intent.putExtra(KEY_USE_FLASH, useFlash);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_reader);

        // The permission is only checked here, never requested. The launching screen must already
        // hold it, or the reader cancels at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cancel("Camera permission is required to scan");
            return;
        }

        barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build();
        if (!barcodeDetector.isOperational()) {
            cancel("Barcode scanner is not available on this device");
            return;
        }
        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Only the first entry of the frame's SparseArray is used, so other barcodes seen
                // in the same frame are dropped.
                SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() > 0) {
                    final Barcode barcode = barcodes.valueAt(0);
                    // Posting to the UI thread keeps setResult, finish and the delivered
                    // check-and-set on one thread, so two quick detections cannot both pass the
                    // check.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deliver(barcode);
                        }
                    });
                }
            }
        });

        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(getIntent().getBooleanExtra(KEY_AUTO_FOCUS, true))
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f)
                .build();

        SurfaceView surfaceView = findViewById(R.id.preview);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Starting needs a ready surface, which is why this waits for surfaceCreated
                    // rather than running in onCreate.
                    cameraSource.start(holder);
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "surfaceCreated: " + e.getMessage());
                    cancel("Could not start the camera");
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Frees the camera whenever the surface goes away. If the surface is created
                // again, surfaceCreated starts the camera anew.
                cameraSource.stop();
            }
        });
    }

    /**
     * Returns the first barcode read; later reads are ignored.
     */
    private void deliver(Barcode barcode) {
        // isFinishing also drops detections still queued after cancel or an earlier delivery has
        // called finish.
        if (delivered || isFinishing()) {
            return;
        }
        delivered = true;
        Intent data = new Intent();
        data.putExtra(KEY_CAPTURED_BARCODE, barcode);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * finish does not stop onCreate, so every caller returns right after calling this.
     */
    private void cancel(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate cancelled before the source was built.
        if (cameraSource != null) {
            cameraSource.release();
        }
        if (barcodeDetector != null) {
            barcodeDetector.release();
        }
    }
}
