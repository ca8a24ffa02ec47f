/*
 * The preview starts only once the camera is open and the surface exists, so surfaceCreated and
 * startCamera may come in either order. Each frame is decoded on a new thread; an empty result
 * asks for one more frame, while a found text clears the spotting flag before the delegate hears
 * of it. stopCamera clears the flag too, so a result that arrives later is dropped.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Replacement for BGAQRCode (not served by a registry): a back-camera preview with a scan frame.
 * While spotting, preview frames go one at a time to processData() on a worker thread; the first
 * text found is handed to the delegate on the main thread and spotting stops.
 */
public abstract class QRCodeView extends RelativeLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();

        /** Called when the preview turns dark or bright again. */
        void onCameraAmbientBrightnessChanged(boolean isDark);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected final SurfaceView mPreview;
    protected final ScanBoxView mScanBoxView;
    protected Camera mCamera;
    protected Delegate mDelegate;
    private boolean mSurfaceReady;
    private volatile boolean mSpotting;
    private boolean mIsDark;

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(this);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.setVisibility(View.GONE);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Decodes one NV21 preview frame; null when nothing was found. */
    protected abstract String processData(byte[] data, int width, int height);

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    public void showScanRect() {
        mScanBoxView.setVisibility(View.VISIBLE);
    }

    public void startCamera() {
        if (mCamera != null) return;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            mCamera = null;
        }
        if (mCamera == null) {
            if (mDelegate != null) mDelegate.onScanQRCodeOpenCameraError();
            return;
        }
        startPreview();
    }

    public void startSpotAndShowRect() {
        mSpotting = true;
        startCamera();
        showScanRect();
        requestFrame();
    }

    public void stopCamera() {
        mSpotting = false;
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    private void startPreview() {
        if (mCamera == null || !mSurfaceReady) return;
        try {
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
            requestFrame();
        } catch (Exception e) {
            if (mDelegate != null) mDelegate.onScanQRCodeOpenCameraError();
        }
    }

    private void requestFrame() {
        if (mSpotting && mCamera != null && mSurfaceReady) mCamera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (!mSpotting || data == null) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        checkBrightness(data, width * height);
        new Thread(() -> {
            String found;
            try {
                found = processData(data, width, height);
            } catch (Exception e) {
                found = null;
            }
            final String result = found;
            mainHandler.post(() -> {
                if (!mSpotting) return;
                if (result != null && !result.isEmpty()) {
                    mSpotting = false;
                    if (mDelegate != null) mDelegate.onScanQRCodeSuccess(result);
                } else {
                    requestFrame();
                }
            });
        }).start();
    }

    /** Average luma of the frame (sampled); below 60 counts as dark. */
    private void checkBrightness(byte[] data, int lumaSize) {
        long sum = 0;
        int count = 0;
        for (int i = 0; i < Math.min(lumaSize, data.length); i += 64, count++) sum += data[i] & 0xFF;
        boolean dark = count > 0 && sum / count < 60;
        if (dark != mIsDark) {
            mIsDark = dark;
            if (mDelegate != null) mDelegate.onCameraAmbientBrightnessChanged(dark);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) mCamera.stopPreview();
    }
}
