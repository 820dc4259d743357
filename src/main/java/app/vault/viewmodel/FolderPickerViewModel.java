package app.vault.viewmodel;

import reactive.RxSingle;
import reactive.SingleEmitter;

import disposable.Disposable;

import base.OptionalValue;

import collect.CollectionUtils;
import collect.StreamHelper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import helpers.RxUtils;

import com.calculator.vault.utility.NullCheck;
import com.calculator.vault.utility.StorageUtils;

import java.io.File;
import java.util.List;

import schedulers.IoScheduler;

import mainthread.AndroidSchedulers;

import types.LoadState;

/**
 * A directory-only counterpart of the file browser. The last element of history is the most recent
 * path.
 */
public class FolderPickerViewModel extends ViewModel {
    private Disposable loadDisposable;
    public final MutableLiveData state = new MutableLiveData();
    public final List history = CollectionUtils.newList();
    public final List folders = CollectionUtils.newList();
    public String currentPath;

    public FolderPickerViewModel() {
        currentPath = StorageUtils.getPrivateDirectory();
        loadPath(currentPath, false);
    }

    /**
     * Only directories are kept, as File objects rather than path strings.
     */
    private static void listSubfolders(String parameter, SingleEmitter it) {
        try {
            File[] files = (File[]) NullCheck.requireNonNull(new File(parameter).listFiles());
            List result = CollectionUtils.newList();
            for (File file : files) {
                if (file.isDirectory()) result.add(file);
            }
            RxUtils.onSuccess(it, result);
        } catch (Exception e) {
            RxUtils.onError(it, e);
        }
    }

    /**
     * The path being left is recorded only when isBack is true and the load succeeded.
     */
    private void onFoldersLoaded(boolean isBack, String path, List items) {
        if (isBack && currentPath != null) {
            history.add(currentPath);
        }
        currentPath = path;
        folders.clear();
        folders.addAll(items);
        state.o(LoadState.SUCCESS);
    }

    private void onLoadError(Throwable ignored) {
        state.o(LoadState.ERROR);
    }

    @Override
    protected void onCleared() {
        RxUtils.dispose(loadDisposable);
        super.onCleared();
    }

    /**
     * The entry is removed before the load finishes, so a failed load does not restore it.
     * remove(Object) drops the first equal entry.
     */
    public boolean navigateUp() {
        OptionalValue last = StreamHelper.from(history).findLast();
        if (!last.isPresent()) {
            return true;
        }
        history.remove(last.get());
        loadPath((String) last.get(), false);
        return false;
    }

    /**
     * Unlike the file browser, the current folders stay listed while loading.
     */
    public void loadPath(String parameter, boolean isBack) {
        if (state.getValue() == LoadState.LOADING) {
            return;
        }
        state.o(LoadState.LOADING);
        loadDisposable = RxSingle.create(it -> {
            listSubfolders(parameter, it);
        })
        .subscribeOn(IoScheduler.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {
            onFoldersLoaded(isBack, parameter, (List) result);
        }, error -> {
            onLoadError((Throwable) error);
        });
    }
}
