/*
 * Drives a SelfieCamera from a lifecycle-aware service that is itself the camera's callback. A
 * subclass calls startCamera with a config and gets the file or error code through the abstract
 * methods, and the camera is released on destroy.
 */
package camera;

import androidx.lifecycle.LifecycleService;

import java.io.File;

/**
 * A service that can take a picture in the background (the intruder selfie): startCamera opens
 * the camera and takes the picture, onImageCapture gets the file.
 */
public abstract class SelfieCameraService extends LifecycleService implements SelfieCamera.Callback {
    private final SelfieCamera camera = new SelfieCamera(this);

    /**
     * False (after onCameraError) when the camera could not be opened.
     */
    protected boolean startCamera(CameraConfig config) {
        if (!camera.open(config)) {
            return false;
        }
        camera.takePicture();
        return true;
    }

    protected void stopCamera() {
        camera.release();
    }

    @Override
    public abstract void onImageCapture(File imageFile);

    @Override
    public abstract void onCameraError(int errorCode);

    @Override
    public void onDestroy() {
        // Released before the parent teardown, so the camera is freed even when a subclass never
        // called stopCamera.
        stopCamera();
        super.onDestroy();
    }
}
