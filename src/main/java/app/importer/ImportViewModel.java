/*
 * Copies each configured media item into the destination folder on an io thread, then tries to
 * delete the original, publishing progress and a final summary through LiveData fields. configure
 * and startImport each act only on their first call, and the inputs set by configure must be in
 * place before the import starts. Each file emits an "index/total" string on importProgress, while
 * every copied chunk goes to progressSubject, which is throttled into throttledProgress. Originals
 * that could not be deleted are kept in remainingUris when they can be addressed; deleted ones go
 * to deletedPaths and are rescanned when the import ends. cancel sets a flag that the copy loop
 * checks between chunks and between files.
 */
package app.importer;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.URLUtil;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import media.MediaItem;
import media.MediaUris;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import rx.RxUtils;

import app.BaseApplication;
import calculator.utility.PrefUtils;
import calculator.utility.StorageUtils;
import calculator.utility.UiUtils;
import com.calculator.vault.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import action.ActionResult;

import model.MediaType;
import model.RestoreProgress;

import timber.log.Timber;

public class ImportViewModel extends ViewModel {
    /**
     * Each element is cast to MediaItem before the per-file try, so any other element type fails
     * the whole import through the outer catch.
     */
    private List files;
    private MediaType mediaType;
    private String destination;
    /**
     * Receives the same RestoreProgress instance for every chunk, so downstream stages see
     * whatever that object holds when they read it.
     */
    private final PublishSubject<RestoreProgress> progressSubject = PublishSubject.create();

    public final MutableLiveData importProgress = new MutableLiveData();
    public final MutableLiveData status = new MutableLiveData();
    public final MutableLiveData throttledProgress = new MutableLiveData();
    public final MutableLiveData message = new MutableLiveData();

    public final List remainingUris = Lists.newArrayList();
    public final List deletedPaths = Lists.newArrayList();
    /**
     * getAndSet makes configure and startImport one-shot; later calls return without effect.
     */
    private final AtomicBoolean configured = new AtomicBoolean();
    private final AtomicBoolean started = new AtomicBoolean();
    /**
     * Volatile because cancel and onCleared write it on the main thread while importFiles reads it
     * on an io thread.
     */
    private volatile boolean cancelled;
    private boolean copyOnly;
    /**
     * Written on the io thread and read in publishResult after observeOn has moved completion to
     * the main thread.
     */
    private int importedCount;
    private int failedCount;

    private Disposable importSubscription;
    private Disposable progressSubscription;
    private Uri treeUri;

    @Override
    protected void onCleared() {
        // The flag is set before disposing, so a copy already running on the io thread also stops
        // at its next chunk.
        cancelled = true;
        RxUtils.disposeAll(importSubscription, progressSubscription);
        super.onCleared();
    }

    public void configure(List files, String destination, MediaType mediaType) {
        if (configured.getAndSet(true)) {
            return;
        }

        this.files = files;
        this.mediaType = mediaType;
        this.destination = destination;
    }

    public void startImport() {
        if (started.getAndSet(true)) {
            return;
        }

        RxUtils.dispose(importSubscription);

        final Context context = BaseApplication.getContext();
        // LATEST keeps only the newest update, and throttleLast passes the last one in each 100 ms
        // window. distinctUntilChanged then drops windows whose percent has not changed, and
        // formatSize fills doneText just before delivery.
        progressSubscription = progressSubject.toFlowable(BackpressureStrategy.LATEST)
                .throttleLast(100, TimeUnit.MILLISECONDS)
                .distinctUntilChanged(ImportViewModel::getPercent)
                .map(ImportViewModel::formatSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(throttledProgress::setValue);

        // Completion leads to publishResult and an error to onImportFailed; doFinally runs after
        // either one, or after disposal.
        importSubscription = Observable.<String>create(e -> importFiles(context, e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(sub -> onImportStart(context, sub))
                .doFinally(this::onImportFinished)
                .subscribe(importProgress::setValue,
                        this::onImportFailed,
                        this::publishResult);

    }

    private static Integer getPercent(RestoreProgress item) {
        return item.percent;
    }

    /**
     * Mutates the shared progress object in place and returns it.
     */
    private static RestoreProgress formatSize(RestoreProgress item) {
        item.doneText = StorageUtils.formatSize(item.bytesDone);
        return item;
    }

    private void importFiles(Context context, ObservableEmitter<String> emitter) {
        try {

            // The stored tree URI, or null when unset or empty, is passed to
            // StorageUtils.deleteFile for every item.
            final String uri = PrefUtils.getString("treeUri", null);
            treeUri = Strings.isNullOrEmpty(uri) ? null : Uri.parse(uri);
            final boolean is30 = UiUtils.isSdkAtLeast(Build.VERSION_CODES.R);
            final Uri externalUri = MediaUris.getContentUri(mediaType);

            final RestoreProgress progress = new RestoreProgress();
            progress.total = files.size();

            // One buffer is reused for every file.
            final byte[] buffer = new byte[8192];

            for (Object mediaItem : files) {
                final MediaItem item = (MediaItem) mediaItem;
                File to = null;
                InputStream input = null;
                OutputStream output = null;
                try {
                    // Checked before each file; breaking still reaches emitComplete, so a
                    // cancelled import publishes a result.
                    if (emitter.isDisposed() || cancelled) {
                        break;
                    }

                    // Incremented before copying, so the first file reports "1/3" for three files.
                    progress.index++;
                    emitter.onNext(String.format("%1$s/%2$s", progress.index, progress.total));

                    final boolean isContentUrl = URLUtil.isContentUrl(item.path);
                    final File file = new File(item.path);
                    long bytes;

                    to = new File(destination, item.fileName);
                    StorageUtils.createParentDirs(to.getPath());
                    // A unique name keeps an existing file in the destination from being
                    // overwritten.
                    to = StorageUtils.getUniqueFile(to);
                    input = isContentUrl ? context.getContentResolver().openInputStream(Uri.parse(item.path)) : new FileInputStream(file);
                    output = new FileOutputStream(to);

                    // Content URLs take their size from available(); when it is 0, percent stays 0
                    // for the whole copy.
                    bytes = isContentUrl ? input.available() : file.length();
                    progress.totalBytes = bytes;
                    progress.totalText = StorageUtils.formatSize(bytes);

                    // Reset for each file because the progress object is shared across the loop.
                    progress.bytesDone = 0;
                    progress.doneText = "0B";

                    int length;
                    while ((length = input.read(buffer)) > 0) {
                        output.write(buffer, 0, length);
                        // The chunk is written before the check, so a partial file can exist and
                        // is deleted below.
                        if (cancelled) break;
                        progress.bytesDone += length;
                        // Example: 8192 of 32768 bytes gives percent 25.
                        progress.percent = progress.totalBytes > 0 ? (int) (progress.bytesDone * 100 / progress.totalBytes) : 0;
                        progressSubject.onNext(progress);
                    }

                    IOUtils.closeQuietly(input);
                    IOUtils.closeQuietly(output);

                    // A cancelled copy is neither counted as imported nor as failed, and continue
                    // reaches the break at the top of the loop.
                    if (cancelled) {
                        FileUtils.deleteQuietly(to);
                        continue;
                    }

                    if (!StorageUtils.deleteFile(item.path, treeUri)) {
                        // The original stays; remember it for the delete dialog when it can be addressed
                        if (!isContentUrl) {
                            // With no media id (-1), nothing is recorded and copyOnly marks the
                            // summary instead.
                            if (item.mediaId != -1) {
                                if (is30) {
                                    // On API 30 and above the content URI is built from the type's
                                    // collection URI and the media id; older versions keep the
                                    // file path.
                                    remainingUris.add(ContentUris.withAppendedId(externalUri, item.mediaId).toString());
                                } else {
                                    remainingUris.add(item.path);
                                }
                            } else {
                                copyOnly = true;
                            }
                        } else {
                            copyOnly = true;
                        }
                    } else {
                        // Removed originals are rescanned once the import finishes
                        deletedPaths.add(item.path);
                    }
                    // Counted as imported even when the original could not be deleted.
                    ++importedCount;
                } catch (Exception e) {
                    Timber.d(e, "Import error");
                    IOUtils.closeQuietly(input);
                    IOUtils.closeQuietly(output);
                    // The copy is removed so a failed item leaves no partial file; the loop then
                    // moves on to the next item.
                    if (to != null) {
                        FileUtils.deleteQuietly(to);
                    }
                    ++failedCount;
                }
            }

            RxUtils.emitComplete(emitter);

        } catch (Exception e) {
            Timber.d(e, "Big Import error");
            RxUtils.emitError(emitter, e);
        }
    }

    private void onImportStart(Context context, Disposable subscription) {
        status.setValue(ActionResult.RUNNING);
        message.setValue(context.getString(R.string.importing));
    }

    private void onImportFinished() {
        RxUtils.dispose(progressSubscription);
        // Runs even after an error or disposal, so originals deleted before that point are still
        // rescanned.
        StorageUtils.scanMediaFiles(deletedPaths, true);
    }

    private void onImportFailed(Throwable error) {
        status.setValue(ActionResult.ERROR);
    }

    private void publishResult() {
        String message = cancelled ? "Operation cancelled. " : "";
        message += String.format("Total %s files hide successfully. ", importedCount);
        if (failedCount > 0) {
            message += String.format("%s files failed to hide.", failedCount);
        }
        if (copyOnly) {
            message += " Files are only copied to the vault and not deleted from the Gallery!";
        }

        // Example with 5 files: 0 failed gives SUCCESS, 5 failed gives ERROR, and 3 imported with
        // 2 failed gives PARTIALLY_SUCCESS. A cancel with 0 imported and 2 failed falls through to
        // SUCCESS.
        final ActionResult result = failedCount == 0 ? ActionResult.SUCCESS : failedCount > 0 && failedCount == files.size()
                ? ActionResult.ERROR : (importedCount > 0 && failedCount > 0) ? ActionResult.PARTIALLY_SUCCESS : ActionResult.SUCCESS;

        this.message.setValue(message);
        this.status.setValue(result);
    }

    /**
     * The import keeps running until the loop reaches its next check, then completes with the
     * "Operation cancelled" prefix.
     */
    public void cancel() {
        cancelled = true;
    }

}
