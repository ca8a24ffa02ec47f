/*
 * Drives which camera-screen controls are visible and clickable. The constructor styles the
 * shutter button and the background once. After that, setImmersiveMode and showGUI toggle the
 * camera-switch, gallery and shutter views, and both post their view changes to the UI thread. The
 * two methods share state: show_gui remembers the last showGUI request even while immersive mode
 * blocks it, and leaving immersive mode replays that request.
 */
package cn.selnorex.common.camera.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.selnorex.common.camera.CameraActivity;
import cn.selnorex.common.camera.PreferenceKeys;
import cn.selnorex.common.camera.util.MainUtil;
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil;

import com.xlyne.IVE.R;

/** Handles the visibility and styling of the camera screen's controls.
 */
public class MainUI {

    private static final String TAG = "MainUI";


    private final CameraActivity main_activity;
    /**
     * Last visibility asked of showGUI, kept so it can be reapplied when immersive mode ends.
     */
    private boolean show_gui = true;
    private boolean immersive_mode;

    public MainUI(CameraActivity main_activity) {
        this.main_activity = main_activity;
        setTakePhotoIcon();
        setBg();
    }

    private void setBg() {
        DiffUIFromCustomTypeUtil.INSTANCE.updateBaseBackground(main_activity.findViewById(R.id.rl_camera_bg));
    }

    public void setTakePhotoIcon() {
        if( main_activity.getPreview() == null ) {
            // preview not yet started
            return;
        }
        ImageButton view = main_activity.findViewById(R.id.take_photo);
        DiffUIFromCustomTypeUtil.INSTANCE.updateSettingCameraBottomTakePhotoIcon(view);
    }

    public void setImmersiveMode(final boolean on) {
        // Set before posting, so the showGUI call made from the runnable below when on is false is
        // not blocked by the immersive check.
        immersive_mode = on;

        main_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(main_activity);
                int visibility = on ? View.GONE : View.VISIBLE;
                View v = main_activity.findViewById(R.id.switch_camera);
                View gallery = main_activity.findViewById(R.id.gallery);
                // The camera-switch button is only touched when the device has more than one
                // camera, so on a single-camera device its visibility is left as it was.
                if( main_activity.getPreview().getCameraControllerManager().getNumberOfCameras() > 1 ) {
                    v.setVisibility(visibility);
                }
                gallery.setVisibility(visibility);
                String immersive_mode = sharedPreferences.getString(PreferenceKeys.getImmersiveModePreferenceKey(), "immersive_mode_low_profile");
                // The shutter is hidden only in the "immersive_mode_everything" setting and only
                // if the user has it shown; the default low-profile setting leaves it in place.
                if( immersive_mode.equals("immersive_mode_everything") ) {
                    boolean show_take_photo = sharedPreferences.getBoolean(PreferenceKeys.getShowTakePhotoPreferenceKey(), true);
                    if( show_take_photo ) {
                        main_activity.findViewById(R.id.take_photo).setVisibility(visibility);
                        main_activity.findViewById(R.id.take_photo).setClickable(!on);

                    }
                }
                if (!on) {
                    showGUI(show_gui);
                }
            }
        });
    }

    public void showGUI(final boolean show) {
        // Recorded before the immersive check, so a request made while immersive is not lost.
        show_gui = show;
        if( inImmersiveMode() )
            return;
        // re-enter immersive mode when the GUI is shown again
        if(show && MainUtil.usingKitKatImmersiveMode(main_activity))
            main_activity.initImmersiveMode();
        main_activity.runOnUiThread(() -> {
            int visibility = show ? View.VISIBLE : View.GONE;
            View v = main_activity.findViewById(R.id.switch_camera);
            View take_photo = main_activity.findViewById(R.id.take_photo);
            if( main_activity.getPreview().getCameraControllerManager().getNumberOfCameras() > 1 ) {
                v.setVisibility(visibility);
                // The shutter's clickability follows the GUI state only on multi-camera devices,
                // inside the same check as the switch button.
                take_photo.setClickable(show);
            }
        });
    }

    public boolean inImmersiveMode() {
        return(immersive_mode);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the hardware camera key takes a picture on its first press
        if( keyCode == KeyEvent.KEYCODE_CAMERA ) {
            // A repeat count of 0 is the initial press; held-key repeats fall through and return
            // false, so a long press yields one picture.
            if( event.getRepeatCount() == 0 ) {
                main_activity.takePicture();
                return true;
            }
        }
        return false;
    }


}
