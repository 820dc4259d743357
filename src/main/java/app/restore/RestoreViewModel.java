package app.restore;

import model.FileItem;
import model.RestoreProgress;

import collections.CollectionUtils;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import rx.RxUtils;

import com.calculator.vault.other.MyApplication;
import com.calculator.vault.utility.PreferenceUtils;
import com.calculator.vault.utility.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger;

import res.StringRes;

import action.ActionResult;

/**
 * Copies the selected files into one directory and deletes each source after it is copied,
 * reporting through LiveData.
 */
public class RestoreViewModel extends ViewModel {

    private final q6.a_2 subject = q6.a_2.J();
    public final MutableLiveData state = new MutableLiveData();
    public final MutableLiveData result = new MutableLiveData();
    public final MutableLiveData progress = new MutableLiveData();
    public final MutableLiveData message = new MutableLiveData();

    private final List restoredPaths = CollectionUtils.newList();
    private final AtomicBoolean started = new AtomicBoolean();
    private final AtomicBoolean running = new AtomicBoolean();
    private Y5.b_2 restoreTask;
    private boolean cancelled;
    private int restoredCount;
    private int failedCount;
    private List files;
    private Y5.b_2 progressSubscription;
    private Uri treeUri;
    private String directory;

    private static Integer getPercent(RestoreProgress input) {
        return input.percent;
    }

    private static RestoreProgress formatFileSize(RestoreProgress input) {
        input.doneText = StorageUtils.formatFileSize(input.bytesDone);
        return input;
    }

    @Override
    protected void onCleared() {
        RxUtils.dispose(restoreTask, progressSubscription);
        super.onCleared();
    }

    public void init(String path, List items) {
        // Only the first call counts; a later path and list are ignored.
        if (started.getAndSet(true)) return;
        directory = path;
        files = items;
    }

    public void startRestore() {
        // Only the first call runs, and the flag is never reset, so a restore cannot be restarted
        // on this instance.
        if (running.getAndSet(true)) return;
        final Context context = MyApplication.getAppContext();
        Logger.info("Restore dir : %s", directory);
        // Progress updates are sampled and only passed on when the percentage changes.
        final X5.h_2 progressFlow = subject.H(X5.a_2.LATEST).A(100L, TimeUnit.MILLISECONDS).e(value -> getPercent((RestoreProgress) value)).m(value -> formatFileSize((RestoreProgress) value)).y(p6.a_2.b()).n(W5.b_2.e());
        progressSubscription = progressFlow.t(progress::o);
        final X5.h_2 restoreFlow = X5.l_2.f(emitter -> restoreFiles(context, emitter)).D(p6.a_2.b()).x(W5.b_2.e()).H(X5.a_2.LATEST).i(subscription -> onRestoreStarted(context, (j7.c_2) subscription)).f(this::releaseResources);
        restoreTask = restoreFlow.v(result::o, error -> onRestoreError((Throwable) error), this::onRestoreFinished);
    }

    public void cancel() {
        cancelled = true;
    }

    public void setDirectory(String path) {
        this.directory = path;
    }

    public String resolveDirectory() {
        return directory = StorageUtils.getAppDirectory();
    }

    private void restoreFiles(final Context context, final X5.m_2 emitter) {
        try {
            String uriString = PreferenceUtils.getString("treeUri", null);
            treeUri = uriString == null ? null : Uri.parse(uriString);

            boolean isSdCard = StorageUtils.isSdCardPath(directory);

            List targetFiles = CollectionUtils.newList();
            // An SD-card target with no stored tree URI fails the whole run before any file is
            // touched.
            if (isSdCard && treeUri == null) {
                throw new Exception("Need tree uri permission to restore files");
            }
            // Directory entries are replaced by what Z6.b_2.j returns for them; plain files are
            // taken as they are.
            for (Object value : files) {
                File file = new File(((FileItem) value).path);
                if (file.isDirectory()) {
                    targetFiles.addAll(Z6.b_2.j(file, null, true));
                } else {
                    targetFiles.add(file);
                }
            }
            final RestoreProgress status = new RestoreProgress();
            // total counts the expanded files, which can differ from files.size() used in
            // onRestoreFinished.
            status.total = targetFiles.size();
            final byte[] buff = new byte[8 * 1024];
            final File outFolder = new File(directory);
            if (!isSdCard) {
                Z6.b_2.f(outFolder);
            }
            for (Object value : targetFiles) {
                final File source = (File) value;
                try {
                    if (cancelled || emitter.c()) break;
                    // index is incremented first, so this is 1-based, for example "3/10".
                    emitter.d(String.format("%1$s/%2$s", ++status.index, status.total));
                    // Only the source name is kept, so equal names from different folders map to
                    // the same output path.
                    final File output = new File(outFolder, source.getName());
                    final InputStream inStream = new FileInputStream(source);
                    // available() serves as the file size for this file's percentage.
                    status.totalBytes = inStream.available();
                    status.totalText = StorageUtils.formatFileSize(status.totalBytes);
                    status.bytesDone = 0L;
                    status.doneText = "0B";
                    final OutputStream outStream;
                    if (isSdCard) {
                        U.a_2 docFile = StorageUtils.getDocumentFileForPath(output.getPath(), treeUri, true);
                        if (docFile == null) throw new Exception("Tree uri not working");
                        outStream = context.getContentResolver().openOutputStream(docFile.i());
                    } else {
                        outStream = new FileOutputStream(output);
                    }
                    int size;
                    while ((size = inStream.read(buff)) > 0) {
                        outStream.write(buff, 0, size);
                        // Checked after the write but before counting, so the chunk just written
                        // is not added to bytesDone.
                        if (cancelled || emitter.c()) break;
                        status.bytesDone += size;
                        // For example, 4096 of 16384 bytes gives 25. An empty file returns -1 on
                        // its first read, so this division is never reached for it.
                        status.percent = (int) (status.bytesDone * 100L / status.totalBytes);
                        subject.d(status);
                    }
                    Z6.e_2.b(inStream);
                    Z6.e_2.c(outStream);
                    // On cancel the partial output is deleted and the source kept; otherwise the
                    // source is deleted after the copy.
                    StorageUtils.deleteFile((cancelled ? output : source).getPath(), treeUri);
                    if (!cancelled) restoredCount++;
                    restoredPaths.add(output.getPath());
                } catch (Exception ex) {
                    Logger.error(ex, "Restore error -> From : %s", source);
                    failedCount++;
                }
            }
            RxUtils.sendComplete(emitter);
        } catch (Exception ex) {
            Logger.error(ex, "Restore error");
            RxUtils.sendError(emitter, ex);
        }
    }

    private void releaseResources() {
        // Progress updates stop, and the restored paths are passed to the media scan.
        RxUtils.dispose(progressSubscription);
        StorageUtils.scanMediaFiles(restoredPaths, false);
    }

    private void onRestoreStarted(final Context context, final j7.c_2 subscription) {
        state.o(ActionResult.RUNNING);
        message.o(context.getString(StringRes.restoringMessage));
    }

    private void onRestoreError(final Throwable throwable) {
        state.o(ActionResult.ERROR);
        message.o("Error while restoring files please try again later");
    }

    private void onRestoreFinished() {
        String msg = String.format("Total %s files unlock successfully. ", restoredCount);
        if (failedCount > 0) msg += String.format("%s files failed to unlock.", failedCount);
        message.o(msg);
        ActionResult result = ActionResult.SUCCESS;
        if (failedCount != 0) {
            // ERROR is given only when every selected item failed; for example, 3 selected and 3
            // failures.
            if (failedCount > 0 && failedCount == files.size()) {
                result = ActionResult.ERROR;
            } else if (restoredCount > 0 && failedCount > 0) {
                result = ActionResult.PARTIALLY_SUCCESS;
            }
        }
        // Cancellation overrides the computed result.
        state.o(cancelled ? ActionResult.CANCELLED : result);
    }
}
