/*
 * Reports the legacy Camera API's camera count, which Preview.switchCamera uses to cycle ids.
 */
package cn.selnorex.common.camera;

import android.hardware.Camera;

public class CameraControllerManager {
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }
}
