/*
 * Owns one legacy Camera and a full-size SurfaceView that it inserts as the parent's first child.
 * The preview starts only once the camera is open and the surface exists; onResume and
 * surfaceCreated both call startPreview, and whichever runs second succeeds. takePicture hands the
 * JPEG bytes to save, which writes through the MediaStore first and falls back to the app's
 * external Pictures folder. onPause releases the camera and onResume reopens it.
 */
package cn.selnorex.common.camera;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cn.selnorex.presenter.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 相机预览和拍照（照片存入系统相册，不行时存到应用的图片目录）
 */
public class Preview implements SurfaceHolder.Callback {
    private static final String TAG = "Preview";
    private final Activity activity;
    private final SurfaceView surfaceView;
    private final CameraControllerManager cameraControllerManager = new CameraControllerManager();
    private Camera camera;
    /**
     * The index given to Camera.open. switchCamera keeps it in 0..n-1, and onPause keeps its
     * value, so a resume reopens the last chosen camera.
     */
    private int cameraId = 0;
    private boolean surfaceReady;
    /**
     * Blocks a second takePicture while one is pending; it is cleared in the JPEG callback, when
     * starting the capture throws, and in onPause.
     */
    private boolean takingPicture;

    public Preview(Activity activity, ViewGroup parent) {
        this.activity = activity;
        surfaceView = new SurfaceView(activity);
        surfaceView.getHolder().addCallback(this);
        parent.addView(surfaceView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public CameraControllerManager getCameraControllerManager() {
        return cameraControllerManager;
    }

    public void onResume() {
        // Returns early when a camera is already open, so the back-to-back calls from the
        // activity's onResume and its permission result open it once; it also returns when the
        // permission is missing.
        if (camera != null || activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return;
        try {
            // Camera.open throws when the camera is busy or absent; the failure is logged and
            // camera stays null, so startPreview and takePicture then do nothing.
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            LogUtil.e(TAG, "open camera: " + e);
            camera = null;
        }
        startPreview();
    }

    public void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        takingPicture = false;
    }

    public void switchCamera() {
        int n = cameraControllerManager.getNumberOfCameras();
        if (n < 2) return;
        // Cycles through ids, e.g. with 2 cameras 0 goes to 1 and 1 back to 0; with fewer than 2
        // the method returned above.
        cameraId = (cameraId + 1) % n;
        // The current camera is released before the next one opens; onPause also clears
        // takingPicture, so a capture pending on the old camera no longer blocks the new one.
        onPause();
        onResume();
    }

    /** 拍照，返回是否开始拍 */
    public boolean takePicture() {
        if (camera == null || takingPicture) return false;
        takingPicture = true;
        try {
            // Only the JPEG callback is supplied; the shutter and raw callbacks are null.
            camera.takePicture(null, null, (data, cam) -> {
                save(data);
                // The flag is cleared after saving, and the preview is restarted because the
                // legacy API stops it after a capture.
                takingPicture = false;
                cam.startPreview();
            });
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "takePicture: " + e);
            takingPicture = false;
            return false;
        }
        return true;
    }

    private void startPreview() {
        // Called from both onResume and surfaceCreated; whichever comes first returns here until
        // the other condition is also true.
        if (camera == null || !surfaceReady) return;
        try {
            // A fixed 90-degree rotation, whichever camera is open.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            LogUtil.e(TAG, "startPreview: " + e);
        }
    }

    private void save(byte[] jpeg) {
        // The name is IMG_, then the local time as yyyyMMdd_HHmmss, then .jpg; two shots within
        // the same second get the same name.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".jpg";
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Places the image in the shared Pictures folder of the media store.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                    out.write(jpeg);
                    // Returning here skips the fallback; a null uri, or any exception during the
                    // insert, the open or the write, falls through to the app-specific file below.
                    return;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "save to gallery: " + e);
        }
        // The fallback is the app's own external Pictures directory; a failure here is only
        // logged, and the bytes are not written anywhere else.
        try (OutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name))) {
            out.write(jpeg);
        } catch (Exception e) {
            LogUtil.e(TAG, "save: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Either this or onResume can come first; startPreview proceeds only when both the surface
        // and the camera are ready.
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // The preview stops before the surface goes away, but the camera stays open until onPause.
        if (camera != null) camera.stopPreview();
    }
}
