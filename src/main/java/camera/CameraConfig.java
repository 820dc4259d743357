package camera;

import java.io.File;

/**
 * What the selfie camera takes: which camera, the picture size and format, where the file goes,
 * with or without the shutter sound, and the rotation written into the picture.
 */
public class CameraConfig {
    static final int RESOLUTION_HIGH = 2006;
    public static final int RESOLUTION_MEDIUM = 7895;
    static final int RESOLUTION_LOW = 7821;
    public static final int FORMAT_JPEG = 849;
    static final int FORMAT_PNG = 545;

    final int facing;
    final int resolution;
    final int imageFormat;
    final File imageFile;
    final boolean shutterSound;
    final int rotation;

    CameraConfig(int facing, int resolution, int imageFormat, File imageFile, boolean shutterSound, int rotation) {
        this.facing = facing;
        this.resolution = resolution;
        this.imageFormat = imageFormat;
        this.imageFile = imageFile;
        this.shutterSound = shutterSound;
        this.rotation = rotation;
    }
}
