package app.vault.viewmodel;

import reactive.RxSingle;
import reactive.SingleEmitter;

import disposable.Disposable;

import fileutil.FileNames;

import collect.CollectionUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import helpers.RxUtils;

import com.calculator.vault.utility.NullCheck;
import com.calculator.vault.utility.PreferenceUtils;
import com.calculator.vault.utility.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import schedulers.IoScheduler;

import collection.PathStack;

import listeners.ActionListener;

import data.MediaRepository;

import files.FileItem;

import mainthread.AndroidSchedulers;

import types.ActionResult;
import types.ActionType;
import types.LoadState;
import types.MediaType;

/**
 * Shows one directory at a time, starting in the private directory. The sort and view flags are
 * read from preferences once, at construction.
 */
public class FileBrowserViewModel extends ViewModel {
    public final MutableLiveData state = new MutableLiveData();
    public final PathStack history = new PathStack();
    public final List files = CollectionUtils.newList();
    public boolean isGrid = PreferenceUtils.getBoolean("isGrid", true);
    public boolean isNewFirst = PreferenceUtils.getBoolean("isNewFirst", true);
    public boolean foldersFirst = PreferenceUtils.getBoolean("foldersFirst", true);
    private Disposable loadDisposable;
    private Disposable moveDisposable;
    public String currentPath;
    public boolean isBusy;

    public FileBrowserViewModel() {
        currentPath = StorageUtils.getPrivateDirectory();
        loadPath(currentPath, false);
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

    private void scanDirectory(String parameter, SingleEmitter it) {
        try {
            File[] files = (File[]) NullCheck.requireNonNull(new File(parameter).listFiles());
            // Sorting happens before the items are built, so the list order follows the current
            // sort flags.
            StorageUtils.sortFiles(isNewFirst, foldersFirst, files);

            List items = CollectionUtils.newList();
            for (File file : files) {
                String path = file.getPath();
                String name = FileNames.getFileName(path);
                boolean isDirectory = file.isDirectory();
                int childCount = countChildren(file);
                String sizeText;
                if (isDirectory) {
                    // Folders show their child count, e.g. "3 files", and their type stays
                    // UNKNOWN.
                    sizeText = String.format("%s files", childCount);
                } else {
                    sizeText = StorageUtils.formatFileSize(file.length());
                }
                MediaType type;
                if (isDirectory) {
                    type = MediaType.UNKNOWN;
                } else {
                    type = StorageUtils.getFileType(path);
                }
                FileItem item = new FileItem(name, path, sizeText, type, isDirectory, childCount);
                items.add(item);
            }
            RxUtils.onSuccess(it, items);
        } catch (Exception e) {
            RxUtils.onError(it, e);
        }
    }

    /**
     * When isBack is true, the path being left is pushed so navigateUp can return to it.
     * navigateUp passes false, so going back never pushes again. Nothing changes on a failed load.
     */
    private void onFilesLoaded(boolean isBack, String path, List items) {
        if (isBack && currentPath != null) history.push(currentPath);
        currentPath = path;
        files.clear();
        files.addAll(items);
        // The repository gets a copy, so later clears of files leave it untouched.
        MediaRepository.getInstance().setItems(new ArrayList<>(files));
        state.o(LoadState.SUCCESS);
    }

    private void onLoadError(Throwable e) {
        Logger.log(e, "File list error : ");
        files.clear();
        state.o(LoadState.ERROR);
    }

    /**
     * Moves run in order and stop at the first renameTo that returns false. Files moved before
     * that point stay moved.
     */
    private static void moveFiles(List paths, String destination, SingleEmitter it) {
        try {
            for (String path : (List<String>) paths) {
                File source = new File(path);
                boolean ok = source.renameTo(new File(destination, source.getName()));
                if (!ok) throw new Exception("Cannot move file");
            }
            RxUtils.onSuccess(it, true);
        } catch (Exception e) {
            RxUtils.onError(it, e);
        }
    }

    private static void onMoveSuccess(ActionListener listener, Boolean ignored) {
        listener.onAction(ActionType.MOVE, ActionResult.SUCCESS);
    }

    private static void onMoveError(ActionListener listener, Throwable ignored) {
        listener.onAction(ActionType.MOVE, ActionResult.ERROR);
    }

    @Override
    protected void onCleared() {
        RxUtils.dispose(loadDisposable, moveDisposable);
        super.onCleared();
    }

    /**
     * Returns true when there is no earlier path to go back to. Otherwise it starts loading the
     * popped path and returns false.
     */
    public boolean navigateUp() {
        if (history.isEmpty()) return true;
        loadPath((String) history.pop(), false);
        return false;
    }

    public boolean isHistoryEmpty() {
        return history.isEmpty();
    }

    /**
     * A request made while a load is running is dropped, not queued. The list is emptied at once,
     * so it stays empty while loading and after an error.
     */
    public void loadPath(String parameter, boolean isBack) {
        if (state.getValue() == LoadState.LOADING) {
            return;
        }
        files.clear();
        state.o(LoadState.LOADING);
        FileBrowserViewModel viewModel = this;
        loadDisposable = RxSingle.create(it -> {
            viewModel.scanDirectory(parameter, it);
        })
        .subscribeOn(IoScheduler.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {
            onFilesLoaded(isBack, parameter, (List) result);
        }, error -> {
            onLoadError((Throwable) error);
        });
    }

    /**
     * The listener gets MOVE with SUCCESS or ERROR on the main thread. The file list is not
     * reloaded here.
     */
    public void moveItems(List paths, String destination, ActionListener listener) {
        moveDisposable = RxSingle.create(it -> {
            moveFiles(paths, destination, it);
        })
        .subscribeOn(IoScheduler.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {
            onMoveSuccess(listener, (Boolean) result);
        }, error -> {
            onMoveError(listener, (Throwable) error);
        });
    }

    /**
     * Reloads the current path without adding it to history.
     */
    public void refresh() {
        loadPath(currentPath, false);
    }
}
