package camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Takes a picture with the platform camera without showing anything: the preview runs on an
 * off-screen texture. The picture callback comes on the thread that opened the camera.
 */
@SuppressWarnings("deprecation")
public class SelfieCamera {
    public static final int ERROR_NO_CAMERA = 1;
    public static final int ERROR_OPEN_FAILED = 2;
    public static final int ERROR_WRITE_FAILED = 3;

    public interface Callback {
        void onImageCapture(File imageFile);

        void onCameraError(int errorCode);
    }

    private final Callback callback;
    private Camera camera;
    private CameraConfig config;

    public SelfieCamera(Callback callback) {
        this.callback = callback;
    }

    /**
     * Opens the camera the config names and starts its preview. False (after onCameraError) when
     * the device has no such camera or it cannot be opened.
     */
    public boolean open(CameraConfig config) {
        release();
        final int cameraId = findCamera(config.facing);
        if (cameraId < 0) {
            callback.onCameraError(ERROR_NO_CAMERA);
            return false;
        }
        try {
            camera = Camera.open(cameraId);
            final Camera.Parameters parameters = camera.getParameters();
            final Camera.Size size = pictureSize(parameters.getSupportedPictureSizes(), config.resolution);
            if (size != null) {
                parameters.setPictureSize(size.width, size.height);
            }
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setRotation(config.rotation);
            camera.setParameters(parameters);
            camera.enableShutterSound(config.shutterSound);
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            this.config = config;
            return true;
        } catch (Exception e) {
            Timber.e(e, "Camera open failed");
            release();
            callback.onCameraError(ERROR_OPEN_FAILED);
            return false;
        }
    }

    /**
     * Writes the next picture to the config's file, then calls onImageCapture. Nothing while the
     * camera is not open.
     */
    public void takePicture() {
        if (camera == null) {
            return;
        }
        final CameraConfig target = config;
        camera.takePicture(null, null, (data, cam) -> save(data, target));
    }

    public void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void save(byte[] data, CameraConfig target) {
        final File file = target.imageFile;
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (target.imageFormat == CameraConfig.FORMAT_JPEG) {
                out.write(data);
            } else {
                final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                bitmap.compress(target.imageFormat == CameraConfig.FORMAT_PNG
                        ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.WEBP, 100, out);
            }
        } catch (Exception e) {
            Timber.e(e, "Picture not saved");
            callback.onCameraError(ERROR_WRITE_FAILED);
            return;
        }
        callback.onImageCapture(file);
    }

    private static int findCamera(int facing) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Null when the camera lists no sizes (its default size is kept).
     */
    private static Camera.Size pictureSize(List<Camera.Size> sizes, int resolution) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        final List<Camera.Size> sorted = new ArrayList<>(sizes);
        sorted.sort((a, b) -> Integer.compare(a.width * a.height, b.width * b.height));
        if (resolution == CameraConfig.RESOLUTION_HIGH) {
            return sorted.get(sorted.size() - 1);
        } else if (resolution == CameraConfig.RESOLUTION_LOW) {
            return sorted.get(0);
        }
        return sorted.get(sorted.size() / 2);
    }
}
