/*
 * Loads the intruder records from the local database on an IO thread and publishes the outcome on
 * the main thread. refresh moves status to LOADING and starts a load. onLoaded refills the shared
 * list and sets SUCCESS; onError logs and sets ERROR. Construction starts the first load, and
 * onCleared disposes whatever load is pending.
 */
package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import app.BaseApplication;

import database.DatabaseHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import model.IntruderItem;

import rx.RxUtils;

import state.Status;

import timber.log.Timber;

/**
 * The intruder selfies, read from the intruder store off the main thread. The list is replaced in
 * place when a load succeeds, and status then turns SUCCESS.
 */
public class IntruderViewModel extends ViewModel {
    /**
     * The same list object is kept for the model's life; only its contents are swapped, and only
     * on the main thread.
     */
    public final List<IntruderItem> intruders = new ArrayList<>();
    public final MutableLiveData<Status> status = new MutableLiveData<>();

    private Disposable loading;

    public IntruderViewModel() {
        refresh();
    }

    public void refresh() {
        // Ends the previous load, if any, before a new one replaces the loading reference.
        RxUtils.dispose(loading);
        status.setValue(Status.LOADING);
        // The database read runs off the main thread; both callbacks run on the main thread, so
        // setValue is allowed there.
        loading = Single.fromCallable(() -> new DatabaseHelper(BaseApplication.getContext()).getIntruders())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoaded, this::onError);
    }

    /**
     * Clearing before adding means the list never mixes old and new entries; an empty result
     * leaves it empty.
     */
    private void onLoaded(List<IntruderItem> items) {
        intruders.clear();
        intruders.addAll(items);
        status.setValue(Status.SUCCESS);
    }

    /**
     * The list keeps whatever it held before, so a failed refresh still shows the last good
     * result.
     */
    private void onError(Throwable throwable) {
        Timber.e(throwable, "Intruders not loaded");
        status.setValue(Status.ERROR);
    }

    @Override
    protected void onCleared() {
        RxUtils.dispose(loading);
    }
}
