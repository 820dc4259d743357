package camera;

import android.content.Context;
import android.hardware.Camera;

import java.io.File;

/**
 * Builds a CameraConfig. Defaults: front camera, medium size, JPEG, shutter sound, no rotation,
 * the file "selfie.jpg" in the context's files folder.
 */
@SuppressWarnings("deprecation")
public class CameraConfigBuilder {
    private Context context;
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int resolution = CameraConfig.RESOLUTION_MEDIUM;
    private int imageFormat = CameraConfig.FORMAT_JPEG;
    private File imageFile;
    private boolean shutterSound = true;
    private int rotation;

    public CameraConfigBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Camera.CameraInfo.CAMERA_FACING_FRONT or CAMERA_FACING_BACK.
     */
    public CameraConfigBuilder setCameraFacing(int facing) {
        this.facing = facing;
        return this;
    }

    /**
     * 2006 the largest picture size the camera offers, 7895 the middle one, 7821 the smallest.
     */
    public CameraConfigBuilder setResolution(int resolution) {
        this.resolution = resolution;
        return this;
    }

    /**
     * 849 JPEG (as the camera gives it), 545 PNG, anything else WEBP.
     */
    public CameraConfigBuilder setImageFormat(int imageFormat) {
        this.imageFormat = imageFormat;
        return this;
    }

    public CameraConfigBuilder setImageFile(File imageFile) {
        this.imageFile = imageFile;
        return this;
    }

    public CameraConfigBuilder setShutterSound(boolean shutterSound) {
        this.shutterSound = shutterSound;
        return this;
    }

    /**
     * Clockwise degrees: 0, 90, 180 or 270.
     */
    public CameraConfigBuilder setImageRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public CameraConfig build() {
        final File file = imageFile != null ? imageFile : new File(context.getFilesDir(), "selfie.jpg");
        return new CameraConfig(facing, resolution, imageFormat, file, shutterSound, rotation);
    }
}
