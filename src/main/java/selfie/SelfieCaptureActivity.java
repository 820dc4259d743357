/*
 * A base screen that owns one SelfieCamera for its whole life and forwards the camera's two
 * callbacks to abstract methods that subclasses implement. Subclasses call startCapture with a
 * config and then takeSelfie. The result arrives in onSelfieSaved or onSelfieError. onDestroy
 * releases the camera before the rest of the activity is torn down.
 */
package selfie;

import java.io.File;

import base.BaseActivity;
import camera.CameraConfig;
import camera.SelfieCamera;

/**
 * A screen that can take a picture without showing the camera (the intruder selfie): startCapture
 * opens the camera, takeSelfie takes the picture, onSelfieSaved gets the file. The camera is
 * released with the screen.
 */
public abstract class SelfieCaptureActivity extends BaseActivity {
    /**
     * The camera is created together with the activity, so its callback reaches this instance
     * until release.
     */
    private final SelfieCamera camera = new SelfieCamera(new SelfieCamera.Callback() {
        @Override
        public void onImageCapture(File imageFile) {
            onSelfieSaved(imageFile);
        }

        @Override
        public void onCameraError(int errorCode) {
            onSelfieError(errorCode);
        }
    });

    /**
     * False (after onSelfieError) when the camera could not be opened.
     */
    protected boolean startCapture(CameraConfig config) {
        return camera.open(config);
    }

    protected void takeSelfie() {
        camera.takePicture();
    }

    public abstract void onSelfieSaved(File photo);

    public abstract void onSelfieError(int error);

    @Override
    protected void onDestroy() {
        camera.release();
        super.onDestroy();
    }
}
