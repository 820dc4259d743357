/*
 * Static helpers for the app's file handling: formatting sizes, sorting, classifying files by
 * extension, locating the app's folders and the removable SD card, and reaching SD card files
 * through a Storage Access Framework tree URI. SD card detection rests on isSdCardPath, which
 * treats any path outside the primary external storage root as removable; getSdCardPath,
 * getDocumentFileForPath, deleteFile and needsSafPermission all build on it. The external root,
 * Downloads and private folder paths are computed once and kept in static fields.
 * getDocumentFileForPath, canWriteToUri, getPrivateDirectory and the media scan read the
 * application instance from MyApplication, so they need it to exist.
 */
package com.calculator.vault.utility;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.bumptech.glide.Glide;
import com.calculator.vault.other.MyApplication;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import disposables.Disposable;
import mainthread.AndroidSchedulers;
import reactive.Emitter;
import reactive.Observable;
import reactive.Observer;
import schedulers.IoScheduler;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.comparator.CompositeFileComparator;
import org.apache.commons.io.comparator.DirectoryFileComparator;
import org.apache.commons.io.comparator.LastModifiedFileComparator;

import logging.Logger;

public abstract class FileUtils {
    /**
     * Matches a single character that is not allowed in a file name: backslash, slash, colon,
     * asterisk, question mark, double quote, angle brackets, pipe, and the control characters 0x01
     * to 0x1F and 0x7F. The case-insensitive flag has no effect on any of these.
     */
    public static final Pattern illegalFileNamePattern =
            Pattern.compile("[\\\\/:*?\"<>|\\x01-\\x1F\\x7F]", Pattern.CASE_INSENSITIVE);
    /**
     * Keys are lowercase extensions without the dot. getFileType lowercases the extension before
     * the lookup, so 'PIC.JPG' resolves to PHOTO, and any extension not listed here maps to
     * UNKNOWN.
     */
    private static final ImmutableMap<String, media.MediaType> extensionTypes = new ImmutableMap.Builder<String, media.MediaType>().put("txt", media.MediaType.TEXT).put("mp3", media.MediaType.AUDIO).put("ogg", media.MediaType.AUDIO).put("oga", media.MediaType.AUDIO).put("raw", media.MediaType.AUDIO).put("wav", media.MediaType.AUDIO).put("mogg", media.MediaType.AUDIO).put("m4a", media.MediaType.AUDIO).put("mp4", media.MediaType.VIDEO).put("mov", media.MediaType.VIDEO).put("wmv", media.MediaType.VIDEO).put("avi", media.MediaType.VIDEO).put("flv", media.MediaType.VIDEO).put("f4v", media.MediaType.VIDEO).put("swf", media.MediaType.VIDEO).put("mkv", media.MediaType.VIDEO).put("webm", media.MediaType.VIDEO).put("mpeg", media.MediaType.VIDEO).put("mpg", media.MediaType.VIDEO).put("vob", media.MediaType.VIDEO).put("mts", media.MediaType.VIDEO).put("ts", media.MediaType.VIDEO).put("yuv", media.MediaType.VIDEO).put("m4v", media.MediaType.VIDEO).put("m4p", media.MediaType.VIDEO).put("3gp", media.MediaType.VIDEO).put("3g2", media.MediaType.VIDEO).put("jpg", media.MediaType.PHOTO).put("png", media.MediaType.PHOTO).put("jpeg", media.MediaType.PHOTO).put("jfif", media.MediaType.PHOTO).put("gif", media.MediaType.PHOTO).put("webp", media.MediaType.PHOTO).put("tiff", media.MediaType.PHOTO).put("bmp", media.MediaType.PHOTO).build();
    /**
     * These three paths are filled on the first call of their getters and then reused; null means
     * the path has not been computed yet.
     */
    private static String externalStorageRoot;
    private static String downloadsDirectory;
    private static String privateDirectory;

    /**
     * Returns true only when this call created the parent directories. It returns false when they
     * already exist, when the path has no parent (requireNonNull throws and the exception is
     * caught), or when mkdirs fails.
     */
    public static boolean createParentDirs(String pathOfChildFile) {
        try {
            File parentFile = Objects.requireNonNull(new File(pathOfChildFile).getParentFile());
            if (parentFile.exists()) {
                return false;
            } else {
                return parentFile.mkdirs();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null or empty list does nothing. The scan request runs on the IO scheduler and the
     * observer runs on the main thread; the observer only logs, so no result reaches the caller.
     */
    public static void scanMediaFiles(List<String> filePaths, boolean showMessage) {
        if (filePaths != null && !filePaths.isEmpty()) {
            Observable.create((emitter) -> {
                performMediaScan(filePaths, emitter);
            }).subscribeOn(IoScheduler.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                @Override
                public void onComplete() {
                    Logger.debug("Media scan thread executed");
                }

                @Override
                public void onSubscribe(Disposable d) {
                    Logger.debug("Media scan started");
                }

                @Override
                public void onError(Throwable e) {
                    Logger.error(e, "Media scan error");
                }
            });
        }
    }

    /**
     * Picks the 1024-based unit from the integer part of log base 1024 of the size and prints at
     * most one decimal. Example: 1536 gives a ratio of about 1.06, so one group; 1536 / 1024 =
     * 1.5, and the result is '1.5 kB'. A size of 999 stays '999 B'.
     */
    public static String formatFileSize(long size) {
        if (size <= 0L) {
            return "0 B";
        } else {
            String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024.0D));
            return (new DecimalFormat("#,##0.#")).format(size / Math.pow(1024.0D, digitGroups)) + " " + units[digitGroups];
        }
    }

    /**
     * Sorts the array in place. The directory comparator decides first: folders come before files
     * when foldersOnTop is set, and files come first otherwise. Ties fall back to last-modified
     * time, with the newest first when descending is set.
     */
    public static void sortFiles(boolean descending, boolean foldersOnTop, File[] listFiles1) {
        Comparator<File> sortMethod = descending ? LastModifiedFileComparator.LASTMODIFIED_REVERSE : LastModifiedFileComparator.LASTMODIFIED_COMPARATOR;
        Comparator<File> dirComparator = foldersOnTop ? DirectoryFileComparator.DIRECTORY_COMPARATOR : DirectoryFileComparator.DIRECTORY_REVERSE;
        new CompositeFileComparator(dirComparator, sortMethod).sort(listFiles1);
    }

    /**
     * Tries an ordinary delete first. Only if that fails, and a tree URI is given for a path off
     * primary storage, does it delete through the Storage Access Framework. Any exception yields
     * false.
     */
    public static boolean deleteFile(String path, Uri safUri) {
        try {
            File file = new File(path);
            if (file.delete())
                return true;

            if (safUri != null && isSdCardPath(path)) {
                DocumentFile document = getDocumentFileForPath(path, safUri, false);
                return (document != null && document.delete());
            }

            return false;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only for an external-storage documents tree whose document id ends with ':' and does
     * not contain 'primary'. That means the tree is a whole removable volume rather than a
     * subfolder of it.
     */
    public static boolean isSdCardTreeUri(Uri uri) {
        if (uri == null)
            return false;

        boolean isExternalStorage = "com.android.externalstorage.documents".equals(uri.getAuthority());
        // getTreeDocumentId throws for a URI that is not a tree URI, and nothing in this method
        // catches the exception.
        boolean isVolumeRoot = DocumentsContract.getTreeDocumentId(uri).endsWith(":");
        boolean isPrimary = DocumentsContract.getTreeDocumentId(uri).contains("primary");
        return isExternalStorage && isVolumeRoot && !isPrimary;
    }

    /**
     * Creates the Pictures, Videos and Files subfolders inside the private directory when they are
     * missing; the results of mkdirs are ignored.
     */
    public static void createAppFolders() {
        File calculatorDir = new File(getPrivateDirectory());
        File imagesDir = new File(calculatorDir, "Pictures");
        File videosDir = new File(calculatorDir, "Videos");
        File textDir = new File(calculatorDir, "Files");
        if (!imagesDir.exists())
            imagesDir.mkdirs();
        if (!videosDir.exists())
            videosDir.mkdirs();
        if (!textDir.exists())
            textDir.mkdirs();
    }

    /**
     * cleanDirectory throws when a directory is null or absent. A missing external cache directory
     * therefore stops the remaining steps, skips the Glide clearing and shows the failure toast.
     */
    public static void clearCache(Activity activity) {
        try {
            org.apache.commons.io.FileUtils.cleanDirectory(activity.getCacheDir());
            org.apache.commons.io.FileUtils.cleanDirectory(activity.getExternalCacheDir());
            org.apache.commons.io.FileUtils.cleanDirectory(activity.getCodeCacheDir());
            // Glide's disk cache must be cleared off the main thread, so the clearing is handed to
            // AsyncTask's background executor.
            AsyncTask.execute(() -> {
                clearGlideMemory(activity);
            });

        } catch (Exception e) {
            CommonUtils.showToast(activity, "Operation Fail");
        }
    }

    /**
     * Sums the sizes of the three cache directories in bytes. Unlike clearCache, this method lets
     * exceptions reach the caller, such as the one thrown for a null external cache directory.
     */
    public static long getCacheSize(AppCompatActivity activity) {
        return org.apache.commons.io.FileUtils.sizeOfDirectory(activity.getCacheDir()) +
                org.apache.commons.io.FileUtils.sizeOfDirectory(activity.getExternalCacheDir()) +
                org.apache.commons.io.FileUtils.sizeOfDirectory(activity.getCodeCacheDir());
    }

    /**
     * Maps an absolute SD card path onto a DocumentFile under the granted tree URI. Without
     * createFile it returns a single-document handle, which may point at a file that does not
     * exist yet. With createFile it walks each folder of the relative path, reusing or creating
     * it, and then creates the file in the last folder. Returns null when no URI is given, no SD
     * card is found, or anything throws.
     */
    public static DocumentFile getDocumentFileForPath(String rawPath, Uri safUri, boolean createFile) {
        if (safUri == null)
            return null;

        try {
            MyApplication context = MyApplication.getInstance();
            String sdCardPath = getSdCardPath(context);
            if (sdCardPath == null)
                return null;

            // Strips the volume root and the separator after it, so the raw path must start with
            // the SD card path. Example: SD card path '/storage/ABCD-1234' and raw path
            // '/storage/ABCD-1234/Pics/a.jpg' yield 'Pics/a.jpg'.
            String relativePath = rawPath.substring(sdCardPath.length() + 1);
            DocumentFile documentFile = DocumentFile.fromTreeUri(context, safUri);
            if (documentFile == null)
                return null;

            String docId = DocumentsContract.getDocumentId(documentFile.getUri());
            // The relative path is appended directly to the tree's own document id. A root id of
            // 'ABCD-1234:' gives 'ABCD-1234:Pics/a.jpg', which relies on the tree being a volume
            // root whose id ends with ':'.
            String subPath = docId + relativePath;
            safUri = DocumentsContract.buildDocumentUriUsingTree(safUri, subPath);
            DocumentFile finalDocument = DocumentFile.fromSingleUri(context, safUri);

            if (createFile) {
                String[] pathParts = relativePath.split("/");
                DocumentFile parentFolder = null;

                // Every part except the last is a folder. parentFolder starts at the tree root on
                // the first pass and then descends one level per part, reusing an existing child
                // or creating a new directory.
                for (int i = 0; i < pathParts.length - 1; i++) {
                    if (parentFolder == null)
                        parentFolder = documentFile;

                    DocumentFile existingChild = parentFolder.findFile(pathParts[i]);
                    parentFolder = (existingChild == null) ? parentFolder.createDirectory(pathParts[i]) : existingChild;
                }

                // When there are no folder parts, so the relative path is just the file name, the
                // file is created directly in the tree root. Otherwise the innermost folder
                // becomes its parent.
                if (parentFolder != null || !relativePath.equals((new File(rawPath)).getName())) {
                    documentFile = parentFolder;
                }

                String fileName = pathParts[pathParts.length - 1];
                finalDocument = documentFile != null ? documentFile.createFile("*/*", fileName) : null;
            }

            return finalDocument;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the first storage volume outside primary storage, but only after findSdCardFolder
     * confirms that the app has a folder on an SD card. Otherwise, or on any exception, it returns
     * null.
     */
    public static String getSdCardPath(Context context) {
        try {
            if (!Strings.isNullOrEmpty(findSdCardFolder(context))) {
                for (String volume : getStorageVolumes(context)) {
                    if (isSdCardPath(volume))
                        return volume;
                }
            }

        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Derives storage volume roots from the app-specific external directories by cutting each path
     * at '/Android/data'. Example: '/storage/ABCD-1234/Android/data/pkg/files/external' becomes
     * '/storage/ABCD-1234'.
     */
    private static String[] getExternalStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();

        for (File file : ContextCompat.getExternalFilesDirs(context, "external")) {
            if (file != null) {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                // A path without the marker gives -1 and is skipped, as is a path where the marker
                // sits at the very start.
                if (index > 0) {
                    String path = file.getAbsolutePath().substring(0, index);

                    try {
                        // Canonicalizing resolves symlinks; if it fails, the prefix is kept as it
                        // was cut.
                        path = (new File(path)).getCanonicalPath();
                    } catch (IOException e) {
                    }

                    paths.add(path);
                }
            }
        }

        Logger.debug("Found paths size : %s", paths.size());

        // When no volume is found, a fixed fallback path is added, so callers never receive an
        // empty array.
        if (paths.isEmpty()) {
            paths.add("/storage/sdcard1");

        }

        return paths.toArray(new String[0]);
    }

    /**
     * The authority string must match a FileProvider declared in the app manifest, and the file
     * must lie under a path that provider exposes; otherwise getUriForFile throws
     * IllegalArgumentException.
     */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, "calculator.activity.VideoViewNEWActivity", file);
    }

    /**
     * From Android R onward the base is the public Downloads folder; before that it is the
     * external storage root. In both cases a 'Calculator' folder name is appended.
     */
    public static String getAppDirectory() {
        String baseDirectory = CommonUtils.isSdkAtLeast(Build.VERSION_CODES.R) ? getDownloadsDirectory() : getExternalStorageRoot();
        return baseDirectory + "/" + "Calculator";
    }

    public static String getDownloadsDirectory() {
        if (downloadsDirectory == null) {
            downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        }

        return downloadsDirectory;
    }

    public static String getExternalStorageRoot() {
        if (externalStorageRoot == null) {
            externalStorageRoot = Environment.getExternalStorageDirectory().getPath();
        }

        return externalStorageRoot;
    }

    /**
     * Lives under internal app storage, so it needs MyApplication's instance. The folder is
     * created on the first call and its path is cached for later calls.
     */
    public static String getPrivateDirectory() {
        if (privateDirectory == null) {
            File calculatorDir = new File(MyApplication.getInstance().getFilesDir(), "locker1762");
            if (!calculatorDir.exists()) {
                calculatorDir.mkdirs();
            }

            privateDirectory = calculatorDir.getPath();
        }

        return privateDirectory;
    }

    /**
     * Lowercases the extension before the lookup, so letter case does not matter. A name without
     * an extension gives an empty string and therefore UNKNOWN, and any exception also yields
     * UNKNOWN.
     */
    public static media.MediaType getFileType(String filePath) {
        try {
            String extension = FilenameUtils.getExtension(filePath);
            return extensionTypes.getOrDefault(extension.toLowerCase(), media.MediaType.UNKNOWN);

        } catch (Exception e) {
            return media.MediaType.UNKNOWN;
        }
    }

    public static String getMimeTypeForFiles(List<entities.FileItem> files) {
        try {
            Set<media.MediaType> mediaTypes = new HashSet<>();

            for (entities.FileItem fileItem : files) {
                mediaTypes.add(fileItem.mediaType);
                if (mediaTypes.size() > 1)
                    return "*/*";
            }

            media.MediaType mediaType = Iterables.getOnlyElement(mediaTypes, media.MediaType.UNKNOWN);

            if (mediaType == media.MediaType.PHOTO) {
                return "image/*";

            } else if (mediaType == media.MediaType.TEXT) {
                return "text/plain";

            } else if (mediaType == media.MediaType.VIDEO) {
                return "video/*";

            } else if (mediaType == media.MediaType.AUDIO) {
                return "audio/*";

            } else {
                return "*/*";
            }

        } catch (Exception e) {
            return "*/*";
        }
    }

    /**
     * Returns the first app-specific 'Calculator' external directory that lies outside primary
     * storage. Returns null when none does or when an exception occurs.
     */
    public static String findSdCardFolder(Context context) {
        try {
            for (File file : ContextCompat.getExternalFilesDirs(context, "Calculator")) {
                if (isSdCardPath(file.getAbsolutePath()))
                    return file.getAbsolutePath();
            }

        } catch (Exception e) {
        }
        return null;
    }

    public static ArrayList<String> getStorageVolumes(Context context) {
        ArrayList<String> volumes = new ArrayList<>();
        String rawStoragePath = System.getenv("EXTERNAL_STORAGE");
        String secondaryPath = System.getenv("SECONDARY_STORAGE");
        String emulatedPath = System.getenv("EMULATED_STORAGE_TARGET");
        if (TextUtils.isEmpty(emulatedPath)) {
            if (!TextUtils.isEmpty(rawStoragePath)) {
                volumes.add(rawStoragePath);

            } else {
                emulatedPath = "/storage/sdcard0";
                File emulatedDir = new File(emulatedPath);
                if (!emulatedDir.exists()) {
                    rawStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    volumes.add(rawStoragePath);

                } else {
                    volumes.add(emulatedPath);
                }
            }
        } else {
            String[] folders = Pattern.compile("/").split(getExternalStorageRoot());
            String lastFolder = folders[folders.length - 1];

            try {
                Integer.valueOf(lastFolder);
            } catch (NumberFormatException e) {
                lastFolder = "";
            }

            if (!TextUtils.isEmpty(lastFolder)) {
                rawStoragePath = emulatedPath + File.separator + lastFolder;
                volumes.add(rawStoragePath);

            } else {
                volumes.add(emulatedPath);
            }
        }

        if (!Strings.isNullOrEmpty(secondaryPath)) {
            String[] paths = secondaryPath.split(File.pathSeparator);
            Collections.addAll(volumes, paths);
        }

        volumes.clear();

        // The returned list is built in this loop from getExternalStoragePaths. It keeps only
        // readable directories and skips paths already added.
        for (String path : getExternalStoragePaths(context)) {
            File file = new File(path);
            if (!volumes.contains(path) && file.canRead() && file.isDirectory())
                volumes.add(path);
        }

        return volumes;
    }

    // Probes write access by creating a test file and deleting it again.
    public static boolean canWriteToUri(Uri safUri) {
        try {
            DocumentFile documentFile = DocumentFile.fromTreeUri(MyApplication.getInstance(), safUri);
            if (documentFile == null)
                return false;

            // An empty MIME type is passed. The probe counts as proof of access only if the file
            // was created and reports that it is writable.
            DocumentFile testFile = documentFile.createFile("", "write.dump");
            boolean canWrite = testFile != null && testFile.canWrite();

            if (canWrite)
                testFile.delete();

            return canWrite;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Any non-null path outside the primary external storage root counts as an SD card path, and
     * null does not. Example: with root '/storage/emulated/0', '/storage/ABCD-1234/x' is true and
     * '/storage/emulated/0/x' is false.
     */
    public static boolean isSdCardPath(String path) {
        return (path != null && !path.startsWith(getExternalStorageRoot()));
    }

    /**
     * Returns true only when the first path is on the SD card and the stored 'treeUri' preference
     * is empty or not writable. An empty list or any exception gives false.
     */
    public static boolean needsSafPermission(List<String> paths) {
        try {
            String safUri = PreferenceUtils.getString("treeUri", null);
            // Only the first path is checked.
            Iterator<String> iterator = paths.iterator();
            if (iterator.hasNext()) {
                if (isSdCardPath(iterator.next())) {
                    if (!Strings.isNullOrEmpty(safUri) && canWriteToUri(Uri.parse(safUri))) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static void clearGlideMemory(Activity activity) {
        Glide.get(activity).clearDiskCache();
        Glide.get(activity).getBitmapPool().clearMemory();
    }

    private static void logScanResult(String path, Uri scanResult) {
        Logger.debug("ScanMedia : %s ->%s", path, scanResult);
    }

    /**
     * MediaScannerConnection.scanFile returns before the scan finishes, so onComplete signals only
     * that the request was made. Each file's result arrives later through the callback, which logs
     * it. The emitter calls are guarded so nothing is emitted after the subscription is disposed.
     */
    private static void performMediaScan(List<String> paths, Emitter emitter) {
        try {
            MediaScannerConnection.scanFile(MyApplication.getInstance(), Iterables.toArray(paths, String.class), null, (path, data) -> {
                logScanResult(path, data);
            });

            if (!emitter.isDisposed()) {
                emitter.onComplete();
            }

        } catch (Exception e) {
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        }
    }

    /**
     * Returns the file unchanged if its name is free. Otherwise it tries 'name(1).ext',
     * 'name(2).ext' and so on in the same folder, stopping at the first free name or after copy
     * number 999. Example: if 'a.jpg' and 'a(1).jpg' exist, 'a(2).jpg' is returned. On an
     * exception the original file comes back.
     */
    public static File getUniqueFile(File saveToFile) {
        try {
            String baseName = FilenameUtils.getBaseName(saveToFile.getPath());
            String extension = FilenameUtils.getExtension(saveToFile.getPath());
            File candidate = saveToFile;
            if (!saveToFile.exists()) {
                return saveToFile;

            } else {
                for (int copyNumber = 1; copyNumber < 1000 && candidate.exists(); copyNumber++) {
                    candidate = new File(saveToFile.getParent(), String.format("%1$s(%2$s).%3$s", baseName, copyNumber, extension));
                }

                return candidate;
            }

        } catch (Exception e) {
            return saveToFile;
        }
    }
}
