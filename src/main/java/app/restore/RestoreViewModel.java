/*
 * Moves vault files back out to a chosen folder on a background thread and reports the work to the
 * screen through LiveData. A caller calls init with the folder and items, then startRestore, and
 * each acts only on its first call. restoreFiles expands folders into their files and copies each
 * one to the output folder. It writes through a plain stream, or through the stored tree URI for
 * an SD card path, and then deletes the source. File counters go to restoreProgress, byte progress
 * goes through progressSubject to progress, and the end result goes to state and message.
 */
package app.restore;

import model.VaultFile;
import model.RestoreProgress;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.Closeables;
import com.google.common.io.Files;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.documentfile.provider.DocumentFile;

import rx.RxUtils;

import app.BaseApplication;

import calculator.utility.PrefUtils;
import calculator.utility.StorageUtils;

import com.calculator.vault.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import org.apache.commons.io.IOUtils;
import org.reactivestreams.Subscription;

import timber.log.Timber;

import action.ActionResult;

public class RestoreViewModel extends ViewModel {

    /**
     * Carries one mutable RestoreProgress object, reused for every chunk, from the copy loop to
     * the throttled progress subscription.
     */
    private final PublishSubject<RestoreProgress> progressSubject = PublishSubject.create();
    public final MutableLiveData state = new MutableLiveData();
    public final MutableLiveData restoreProgress = new MutableLiveData();
    public final MutableLiveData progress = new MutableLiveData();
    public final MutableLiveData message = new MutableLiveData();

    /**
     * Output paths gathered during the copy and handed to the media scan when the task ends.
     */
    private final List restoredPaths = Lists.newArrayList();
    private final AtomicBoolean started = new AtomicBoolean();
    private final AtomicBoolean running = new AtomicBoolean();
    private Disposable restoreTask;
    /**
     * cancel writes this on the caller's thread and the copy loop reads it on an io thread, so it
     * is volatile; the copy stops at the next chunk or file.
     */
    private volatile boolean cancelled;
    private int restoredCount;
    private int failedCount;
    private List files;
    private Disposable progressSubscription;
    private Uri treeUri;
    private String directory;

    private static Integer getPercent(RestoreProgress input) {
        return input.percent;
    }

    private static RestoreProgress formatFileSize(RestoreProgress input) {
        input.doneText = StorageUtils.formatSize(input.bytesDone);
        return input;
    }

    @Override
    protected void onCleared() {
        // Disposing restoreTask makes emitter.isDisposed return true, which the copy loop treats
        // like a cancel.
        RxUtils.disposeAll(restoreTask, progressSubscription);
        super.onCleared();
    }

    public void init(String path, List items) {
        // A second call, such as after a configuration change, keeps the first folder and items.
        if (started.getAndSet(true)) return;
        directory = path;
        files = items;
    }

    public void startRestore() {
        // running is never cleared, so one model restores only once.
        if (running.getAndSet(true)) return;
        final Context context = BaseApplication.getContext();
        Timber.i("Restore dir : %s", directory);
        // Progress updates are sampled and only passed on when the percentage changes.
        progressSubscription = progressSubject.toFlowable(BackpressureStrategy.LATEST).throttleLast(100L, TimeUnit.MILLISECONDS).distinctUntilChanged(value -> getPercent(value)).map(value -> formatFileSize(value)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(progress::setValue);
        // The task's onNext values are "index/total" strings set on restoreProgress, and
        // onComplete leads to onRestoreFinished; doFinally stops progress updates and scans the
        // restored paths.
        restoreTask = Observable.create(emitter -> restoreFiles(context, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).toFlowable(BackpressureStrategy.LATEST).doOnSubscribe(subscription -> onRestoreStarted(context, subscription)).doFinally(this::releaseResources).subscribe(restoreProgress::setValue, error -> onRestoreError(error), this::onRestoreFinished);
    }

    public void cancel() {
        cancelled = true;
    }

    public void setDirectory(String path) {
        this.directory = path;
    }

    /**
     * Replaces the current folder with the app directory and returns it.
     */
    public String resolveDirectory() {
        return directory = StorageUtils.getAppDirectory();
    }

    private void restoreFiles(final Context context, final ObservableEmitter emitter) {
        try {
            String uriString = PrefUtils.getString("treeUri", null);
            treeUri = uriString == null ? null : Uri.parse(uriString);

            boolean isSdCard = StorageUtils.isSdCardPath(directory);

            List targetFiles = Lists.newArrayList();
            // An SD card target needs a granted tree URI. Without one the whole restore fails
            // before any file is copied and ends in onRestoreError.
            if (isSdCard && treeUri == null) {
                throw new Exception("Need tree uri permission to restore files");
            }
            // Directory entries are replaced by the files under them; plain files are taken as they
            // are.
            for (Object value : files) {
                File file = new File(((VaultFile) value).path);
                if (file.isDirectory()) {
                    Iterables.addAll(targetFiles, Iterables.filter(Files.fileTraverser().depthFirstPreOrder(file), File::isFile));
                } else {
                    targetFiles.add(file);
                }
            }
            final RestoreProgress status = new RestoreProgress();
            status.total = targetFiles.size();
            final byte[] buff = new byte[8 * 1024];
            final File outFolder = new File(directory);
            if (!isSdCard) {
                // Creating the parents of a child named "-" creates outFolder itself.
                Files.createParentDirs(new File(outFolder, "-"));
            }
            for (Object value : targetFiles) {
                final File source = (File) value;
                InputStream inStream = null;
                OutputStream outStream = null;
                try {
                    // Checked before each file, so a cancel leaves the remaining files untouched
                    // and uncounted.
                    if (cancelled || emitter.isDisposed()) break;
                    emitter.onNext(String.format("%1$s/%2$s", ++status.index, status.total));
                    // Only the source name is kept; a name already taken in the output folder, such
                    // as an equal name from another folder, gets a number, as "name(1).ext".
                    final File output = StorageUtils.getUniqueFile(new File(outFolder, source.getName()));
                    inStream = new FileInputStream(source);
                    // available is taken as the file's full size; for an empty file the read loop
                    // never runs, so the divide below is not reached.
                    status.totalBytes = inStream.available();
                    status.totalText = StorageUtils.formatSize(status.totalBytes);
                    status.bytesDone = 0L;
                    status.doneText = "0B";
                    if (isSdCard) {
                        DocumentFile docFile = StorageUtils.getDocumentFileForPath(output.getPath(), treeUri, true);
                        if (docFile == null) throw new Exception("Tree uri not working");
                        outStream = context.getContentResolver().openOutputStream(docFile.getUri());
                    } else {
                        outStream = new FileOutputStream(output);
                    }
                    int size;
                    while ((size = inStream.read(buff)) > 0) {
                        outStream.write(buff, 0, size);
                        // The chunk is written before this check, but a cancelled output is
                        // deleted below anyway.
                        if (cancelled || emitter.isDisposed()) break;
                        status.bytesDone += size;
                        // The 100L keeps the product in long arithmetic; for example 4096 of 16384
                        // bytes gives 409600 / 16384 = 25 percent.
                        status.percent = (int) (status.bytesDone * 100L / status.totalBytes);
                        progressSubject.onNext(status);
                    }
                    Closeables.closeQuietly(inStream);
                    // Passing true swallows an IOException on close, so a failed close does not
                    // count the file as failed.
                    Closeables.close(outStream, true);
                    // On cancel, or when the model is cleared, the partial output is deleted and the
                    // source kept; otherwise the source is deleted after the copy.
                    StorageUtils.deleteFile((cancelled || emitter.isDisposed() ? output : source).getPath(), treeUri);
                    // A file stopped mid-copy by cancel is not counted as restored.
                    if (!cancelled) restoredCount++;
                    restoredPaths.add(output.getPath());
                } catch (Exception ex) {
                    Timber.e(ex, "Restore error -> From : %s", source);
                    IOUtils.closeQuietly(inStream);
                    IOUtils.closeQuietly(outStream);
                    // Any exception, including a tree document that cannot be found, counts only
                    // this file as failed, and the loop moves on to the next.
                    failedCount++;
                }
            }
            // Also reached after a cancel break, so a cancelled restore completes rather than
            // errors.
            RxUtils.emitComplete(emitter);
        } catch (Exception ex) {
            Timber.e(ex, "Restore error");
            RxUtils.emitError(emitter, ex);
        }
    }

    /**
     * Runs from doFinally after completion, error or disposal.
     */
    private void releaseResources() {
        RxUtils.dispose(progressSubscription);
        StorageUtils.scanMediaFiles(restoredPaths, false);
    }

    private void onRestoreStarted(final Context context, final Subscription subscription) {
        state.setValue(ActionResult.RUNNING);
        message.setValue(context.getString(R.string.restoring_message));
    }

    private void onRestoreError(final Throwable throwable) {
        state.setValue(ActionResult.ERROR);
        // The error itself is only logged in restoreFiles; the user sees this fixed text.
        message.setValue("Error while restoring files please try again later");
    }

    private void onRestoreFinished() {
        // For example, 5 restored and 2 failed give "Total 5 files unlock successfully. 2 files
        // failed to unlock."
        String msg = String.format("Total %s files unlock successfully. ", restoredCount);
        if (failedCount > 0) msg += String.format("%s files failed to unlock.", failedCount);
        message.setValue(msg);
        ActionResult result = ActionResult.SUCCESS;
        if (failedCount != 0) {
            // ERROR is given only when every file failed, including each file of a selected
            // folder; for example, 3 files and 3 failures.
            if (failedCount > 0 && restoredCount == 0) {
                result = ActionResult.ERROR;
            } else if (restoredCount > 0 && failedCount > 0) {
                result = ActionResult.PARTIALLY_SUCCESS;
            }
        }
        // A cancel overrides every count-based result.
        state.setValue(cancelled ? ActionResult.CANCELLED : result);
    }
}
