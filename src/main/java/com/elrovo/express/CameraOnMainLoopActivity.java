package com.elrovo.express;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.elrovo.express.data.MImage;
import com.elrovo.express.device.OnCameraEventListener;
import com.elrovo.express.logger.Log;
import com.elrovo.express.utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one photo with the device camera. The camera is opened on the main thread, so its
 * callbacks arrive on the main loop. The JPEG goes to the MediaStore.EXTRA_OUTPUT file, else to a
 * new media file, and its absolute path is returned in the "FilePath" extra with RESULT_OK. Back
 * or any failure returns RESULT_CANCELED.
 */
public class CameraOnMainLoopActivity extends BaseActivity implements SurfaceHolder.Callback,
        OnCameraEventListener, Camera.PictureCallback {
    static final String TAG = "CameraOnMainLoopActivity";

    private Camera mCamera;
    private SurfaceHolder mHolder;
    private boolean mSurfaceReady = false;
    private View mShootBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview);
        mHolder = preview.getHolder();
        mHolder.addCallback(this);

        mShootBtn = findViewById(R.id.shoot_btn);
        mShootBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCamera != null) {
                    // Disabled until the result, so one photo is taken per screen.
                    mShootBtn.setEnabled(false);
                    try {
                        mCamera.takePicture(null, null, CameraOnMainLoopActivity.this);
                    } catch (RuntimeException e) {
                        Log.d(TAG, "takePicture failed: " + e);
                        cancel();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera 0 is the back camera on most devices.
        try {
            Camera camera = Camera.open(0);
            if (camera != null) {
                onCameraInitialized(camera, 0);
            } else {
                onCameraInitializedFailed();
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "Camera.open failed: " + e);
            onCameraInitializedFailed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is shared with other apps, so it is released whenever this screen leaves the
        // front.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCameraInitializedFailed() {
        Toast.makeText(this, R.string.camera_error_unavailable, Toast.LENGTH_SHORT).show();
        cancel();
    }

    @Override
    public void onCameraInitialized(Camera camera, int id) {
        mCamera = camera;
        if (mSurfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d(TAG, "startPreview failed: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        MImage image = savePicture(data);
        if (image == null) {
            Toast.makeText(this, R.string.camera_error_save_failed, Toast.LENGTH_SHORT).show();
            cancel();
        } else {
            Intent result = new Intent();
            result.putExtra("FilePath", image.mImgPath);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * Returns the saved image with its path set, or null when no file could be written.
     */
    private MImage savePicture(byte[] data) {
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = output != null ? new File(output.getPath()) : StorageUtil.getOutputMediaFile(1);
        if (file == null) {
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
        } catch (IOException e) {
            Log.d(TAG, "savePicture failed: " + e);
            return null;
        }
        MImage image = new MImage();
        image.mImgPath = file.getAbsolutePath();
        return image;
    }
}
