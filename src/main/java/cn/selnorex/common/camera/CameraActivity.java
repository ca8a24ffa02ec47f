/*
 * Hosts the camera screen. onCreate puts a Preview surface under the other children of
 * rl_camera_bg, wires the shutter, switch and gallery buttons, requests the camera permission if
 * it is missing and registers with EventBus. Preview owns the Camera; this activity only forwards
 * lifecycle calls to it. It opens the camera in onResume and after a permission result, and
 * releases it in onPause. Shutter taps and watch messages both end in takePicture, and onDestroy
 * undoes the EventBus registration.
 */
package cn.selnorex.common.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import cn.selnorex.bluetooth.BluetoothMessage;
import cn.selnorex.common.camera.ui.MainUI;
import cn.selnorex.common.camera.util.MainUtil;
import cn.selnorex.presenter.util.CommonUtil;

import com.xlyne.IVE.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 遥控拍照：相机预览，点快门或手表发来拍照命令时拍照
 */
public class CameraActivity extends AppCompatActivity {
    /** 手表按下拍照（蓝牙模块以 BluetoothMessage 发出） */
    public static final String ACTION_TAKE_PHOTO = BluetoothMessage.ACTION_TAKE_PHOTO;
    private static final int REQUEST_CAMERA = 34315;
    private Preview preview;
    private MainUI mainUI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        preview = new Preview(this, (ViewGroup) findViewById(R.id.rl_camera_bg));
        mainUI = new MainUI(this);
        findViewById(R.id.take_photo).setOnClickListener(v -> takePicture());
        findViewById(R.id.switch_camera).setOnClickListener(v -> preview.switchCamera());
        findViewById(R.id.gallery).setOnClickListener(v -> {
            try {
                // Opens the system image collection; when no app can handle ACTION_VIEW, the
                // thrown exception is caught and the tap does nothing.
                startActivity(new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Until the permission is granted, Preview.onResume returns without opening the camera, so
        // the first open here happens in onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
        // Paired with setEventBus(false, this) in onDestroy, so watch shutter messages reach
        // onBluetoothMessage from creation until destruction, including while paused.
        CommonUtil.setEventBus(true, this);
    }

    public Preview getPreview() {
        return preview;
    }

    /**
     * The boolean from Preview.takePicture is dropped, so a refused shot (no camera, or a capture
     * already running) ends silently.
     */
    public void takePicture() {
        preview.takePicture();
    }

    /** 隐藏状态栏和导航栏 */
    public void initImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothMessage(BluetoothMessage message) {
        // Delivered on the main thread. A null message or any other type is ignored, and a press
        // during a pending capture is dropped by Preview's takingPicture guard.
        if (message != null && ACTION_TAKE_PHOTO.equals(message.msgType)) takePicture();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for both grant and denial; Preview.onResume checks the permission again, so a
        // denial opens nothing.
        if (requestCode == REQUEST_CAMERA) preview.onResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the camera with the last chosen cameraId after onPause released it; a camera
        // that is already open makes this a no-op.
        preview.onResume();
        if (MainUtil.usingKitKatImmersiveMode(this)) initImmersiveMode();
    }

    @Override
    protected void onPause() {
        // The camera is released before super.onPause, so it is free as soon as this screen leaves
        // the foreground; any pending capture flag is cleared too.
        preview.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        CommonUtil.setEventBus(false, this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MainUI sees each key first, and the default activity handling runs only when it returns
        // false.
        return mainUI.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
