/*
 * Backs the vault's file browser. It lists one directory at a time on an IO thread, turns each
 * entry into a VaultFile with display size text and media type, and publishes the outcome through
 * loadState. loadFiles starts a scan, and onFilesLoaded or onLoadError finish it on the main
 * thread. A stack of earlier paths lets popDirectory walk back. Moves run separately through
 * moveFiles and report to a listener. A LOADING state blocks new loads, so at most one scan runs
 * at a time.
 */
package viewmodel;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import io.reactivex.rxjava3.disposables.Disposable;

import com.google.common.collect.Lists;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import rx.RxUtils;

import calculator.utility.PrefUtils;
import calculator.utility.StorageUtils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import logging.Logger;

import io.reactivex.rxjava3.schedulers.Schedulers;

import listener.ActionListener;

import manager.MediaRepository;

import model.VaultFile;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import action.ActionResult;
import action.ActionType;
import model.LoadState;
import model.MediaType;

/**
 * Shows one directory at a time, starting in the private directory. The sort and view flags are
 * read from preferences once, at construction.
 */
public class VaultViewModel extends ViewModel {
    /**
     * Starts null; LOADING while a scan runs, then SUCCESS or ERROR.
     */
    public final MutableLiveData<LoadState> loadState = new MutableLiveData<>();
    /**
     * Used as a stack, because push and pop both work at the head. For example, private to A to B,
     * each with isBack true, leaves [A, private]; one pop returns to A and a second returns to
     * private.
     */
    public final ArrayDeque<String> history = new ArrayDeque<>();
    public final List<VaultFile> files = Lists.newArrayList();
    public boolean isGrid = PrefUtils.getBoolean("isGrid", true);
    /**
     * scanDirectory reads newFirst and foldersFirst on every scan, so changing them and then
     * calling sortFiles reorders the list.
     */
    public boolean newFirst = PrefUtils.getBoolean("isNewFirst", true);
    public boolean foldersFirst = PrefUtils.getBoolean("foldersFirst", true);
    /**
     * Loads and moves keep separate subscriptions, so one can run while the other does and
     * onCleared disposes both.
     */
    private Disposable loadDisposable;
    private Disposable moveDisposable;
    /**
     * Replaced only when a load succeeds, which is the path sortFiles reloads.
     */
    public String currentDir;
    public boolean selectionMode;

    public VaultViewModel() {
        currentDir = StorageUtils.getPrivateDirectory();
        // loadState is still null here, so this first load is never blocked; false leaves history
        // empty, so isRoot starts true.
        loadFiles(currentDir, false);
    }

    /**
     * Returns 0 for plain files, for a directory whose listing is null, and on any exception, so
     * counting never fails a scan.
     */
    private int countChildren(File file) {
        try {
            if (!file.isDirectory()) return 0;
            String[] children = file.list();
            if (children == null) return 0;
            return children.length;
        } catch (Exception ignored) {
            return 0;
        }
    }

    private void scanDirectory(String parameter, SingleEmitter<List<VaultFile>> it) {
        try {
            // A null listing, for a missing or unreadable directory, becomes an exception here and
            // so ends the load with ERROR.
            File[] files = Objects.requireNonNull(new File(parameter).listFiles());
            // Sorting happens before the items are built, so the list order follows the current
            // sort flags.
            StorageUtils.sortFiles(newFirst, foldersFirst, files);

            List<VaultFile> items = Lists.newArrayList();
            for (File file : files) {
                String path = file.getPath();
                String name = file.getName();
                boolean isDirectory = file.isDirectory();
                // Called for every entry, so plain files carry a childCount of 0.
                int childCount = countChildren(file);
                String sizeText;
                if (isDirectory) {
                    // Folders show their child count, e.g. "3 files", and their type stays
                    // UNKNOWN.
                    sizeText = String.format("%s files", childCount);
                } else {
                    sizeText = StorageUtils.formatSize(file.length());
                }
                MediaType type;
                if (isDirectory) {
                    type = MediaType.UNKNOWN;
                } else {
                    // Only plain files get a media type from their path.
                    type = StorageUtils.getFileType(path);
                }
                VaultFile item = new VaultFile(name, path, sizeText, type, isDirectory, childCount);
                items.add(item);
            }
            RxUtils.emitSuccess(it, items);
        } catch (Exception e) {
            RxUtils.emitError(it, e);
        }
    }

    /**
     * When isBack is true, the path being left is pushed so popDirectory can return to it.
     * popDirectory passes false, so going back never pushes again. Nothing changes on a failed load.
     */
    private void onFilesLoaded(boolean isBack, String path, List<VaultFile> items) {
        if (isBack && currentDir != null) history.push(currentDir);
        currentDir = path;
        files.clear();
        files.addAll(items);
        // The repository gets a copy, so later clears of files leave it untouched.
        MediaRepository.setItems(new ArrayList<>(files));
        loadState.setValue(LoadState.SUCCESS);
    }

    /**
     * currentDir and history are left alone; only the list is emptied and the state set to ERROR.
     */
    private void onLoadError(Throwable e) {
        Logger.error(e, "File list error : ");
        files.clear();
        loadState.setValue(LoadState.ERROR);
    }

    /**
     * Moves run in order and stop at the first renameTo that returns false. Files moved before
     * that point stay moved. A name taken in the destination gets a number, as "name(1).ext"; a
     * file already in the destination keeps its own name.
     */
    private static void moveFiles(List<String> paths, String destination, SingleEmitter<Boolean> it) {
        try {
            // renameTo reports most failures by returning false rather than throwing, so each
            // result is checked.
            for (String path : paths) {
                File source = new File(path);
                File target = new File(destination, source.getName());
                // When the source already sits in the destination, the target equals the source
                // and it is renamed onto itself, not given a numbered name.
                boolean ok = source.renameTo(target.equals(source) ? target : StorageUtils.getUniqueFile(target));
                // Thrown into the catch below, so the listener receives ERROR.
                if (!ok) throw new Exception("Cannot move file");
            }
            RxUtils.emitSuccess(it, true);
        } catch (Exception e) {
            RxUtils.emitError(it, e);
        }
    }

    /**
     * moveFiles only ever emits true, so the value is not read.
     */
    private static void onMoveSuccess(ActionListener listener, Boolean ignored) {
        listener.onAction(ActionType.MOVE, ActionResult.SUCCESS);
    }

    private static void onMoveError(ActionListener listener, Throwable ignored) {
        listener.onAction(ActionType.MOVE, ActionResult.ERROR);
    }

    @Override
    protected void onCleared() {
        RxUtils.disposeAll(loadDisposable, moveDisposable);
        super.onCleared();
    }

    /**
     * Returns true when there is no earlier path to go back to. Otherwise it starts loading the
     * popped path and returns false. While a load runs, the path stays for a later press.
     */
    public boolean popDirectory() {
        // An empty history means the current folder is the starting one.
        if (history.isEmpty()) return true;
        // false is passed so that going back does not push the folder being left.
        if (loadState.getValue() != LoadState.LOADING) loadFiles(history.pop(), false);
        return false;
    }

    /**
     * True at the starting folder and after popping all the way back.
     */
    public boolean isRoot() {
        return history.isEmpty();
    }

    /**
     * A request made while a load is running is dropped, not queued. The list is emptied at once,
     * so it stays empty while loading and after an error.
     */
    public void loadFiles(String parameter, boolean isBack) {
        if (loadState.getValue() == LoadState.LOADING) {
            return;
        }
        files.clear();
        loadState.setValue(LoadState.LOADING);
        // The scan runs on an IO thread; its result comes back on the main thread, where files,
        // history and currentDir are changed.
        loadDisposable = Single.<List<VaultFile>>create(it -> {
            scanDirectory(parameter, it);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {
            onFilesLoaded(isBack, parameter, result);
        }, error -> {
            onLoadError(error);
        });
    }

    /**
     * The listener gets MOVE with SUCCESS or ERROR on the main thread. The file list is not
     * reloaded here.
     */
    public void moveFiles(List<String> paths, String destination, ActionListener listener) {
        // Each call replaces moveDisposable, so onCleared disposes only the most recent move.
        moveDisposable = Single.<Boolean>create(it -> {
            moveFiles(paths, destination, it);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {
            onMoveSuccess(listener, result);
        }, error -> {
            onMoveError(listener, error);
        });
    }

    /**
     * Reloads the current path without adding it to history.
     */
    public void sortFiles() {
        // If a load is already running, loadFiles drops this call and the old order stays.
        loadFiles(currentDir, false);
    }
}
