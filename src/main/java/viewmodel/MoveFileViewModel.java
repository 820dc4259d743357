/*
 * Lists only the subfolders of one directory at a time, starting from the private storage
 * directory, for picking where to move files. navigateTo lists a path on an IO thread. On the main
 * thread, onFoldersLoaded then swaps in the folders and the current path, or onLoadError marks
 * ERROR. history holds earlier paths as strings, and popDirectory takes the newest one back off.
 * loadState also acts as a lock: while it is LOADING, new navigation requests are ignored.
 */
package viewmodel;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import io.reactivex.rxjava3.disposables.Disposable;

import com.google.common.base.Optional;

import com.google.common.collect.Lists;
import com.google.common.collect.FluentIterable;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import rx.RxUtils;

import calculator.utility.StorageUtils;

import java.io.File;
import java.util.List;
import java.util.Objects;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import model.LoadState;

/**
 * A directory-only counterpart of the file browser. The last element of history is the most recent
 * path.
 */
public class MoveFileViewModel extends ViewModel {
    /**
     * Only the newest load's subscription is kept; onCleared disposes it.
     */
    private Disposable loadDisposable;
    public final MutableLiveData<LoadState> loadState = new MutableLiveData<>();
    /**
     * Raw list of path strings; popDirectory casts its entries back to String.
     */
    public final List history = Lists.newArrayList();
    public final List<File> items = Lists.newArrayList();
    /**
     * Replaced only after a load succeeds, so during a load it still names the folder being shown.
     */
    public String currentPath;

    public MoveFileViewModel() {
        currentPath = StorageUtils.getPrivateDirectory();
        // loadState starts null, so this first request is not blocked by the LOADING check; false
        // keeps history empty.
        navigateTo(currentPath, false);
    }

    /**
     * Only directories are kept, as File objects rather than path strings.
     */
    private static void listSubfolders(String parameter, SingleEmitter it) {
        try {
            // listFiles gives null when the path is missing or not a readable directory;
            // requireNonNull turns that into an exception, which the catch emits as an error.
            File[] files = Objects.requireNonNull(new File(parameter).listFiles());
            List result = Lists.newArrayList();
            for (File file : files) {
                if (file.isDirectory()) result.add(file);
            }
            RxUtils.emitSuccess(it, result);
        } catch (Exception e) {
            RxUtils.emitError(it, e);
        }
    }

    /**
     * The path being left is recorded only when isBack is true and the load succeeded.
     */
    private void onFoldersLoaded(boolean isBack, String path, List items) {
        // The null check skips recording when there is no current path yet.
        if (isBack && currentPath != null) {
            history.add(currentPath);
        }
        currentPath = path;
        this.items.clear();
        this.items.addAll(items);
        loadState.setValue(LoadState.SUCCESS);
    }

    private void onLoadError(Throwable ignored) {
        // A failure leaves currentPath, items and history as they were, so the old folder list
        // stays on screen.
        loadState.setValue(LoadState.ERROR);
    }

    @Override
    protected void onCleared() {
        RxUtils.dispose(loadDisposable);
        super.onCleared();
    }

    /**
     * Goes back to the previous folder and returns false; returns true when there is none.
     * The entry is removed before the load finishes, so a failed load does not restore it.
     * While a load runs, the entry stays for a later press.
     */
    public boolean popDirectory() {
        // Guava's last gives an absent Optional for an empty history, as at the starting folder.
        Optional last = FluentIterable.from(history).last();
        if (!last.isPresent()) {
            return true;
        }
        if (loadState.getValue() == LoadState.LOADING) {
            return false;
        }
        history.remove(history.size() - 1);
        // false keeps the folder being left out of history, so back presses do not bounce between
        // two folders.
        navigateTo((String) last.get(), false);
        return false;
    }

    /**
     * Unlike the file browser, the current folders stay listed while loading.
     */
    public void navigateTo(String parameter, boolean isBack) {
        // The request is dropped silently; the caller gets no sign that it was ignored.
        if (loadState.getValue() == LoadState.LOADING) {
            return;
        }
        loadState.setValue(LoadState.LOADING);
        // Listing runs on an IO thread and the result is handled on the main thread, so items,
        // history and currentPath change only there.
        loadDisposable = Single.create(it -> {
            listSubfolders(parameter, it);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {
            // parameter becomes the current path only here, once the listing has succeeded.
            onFoldersLoaded(isBack, parameter, (List) result);
        }, error -> {
            onLoadError(error);
        });
    }
}
