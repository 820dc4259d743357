/*
 * The constructor lists four bundled drawables as android.resource URIs and marks loading done at
 * once. setBackground cancels any apply still in progress, sets LOADING, copies the chosen item's
 * downloadUrl stream to files/lock_bg.jpg on the io thread, and reports SUCCESS or ERROR on the
 * main thread. onCleared cancels a copy that has not finished.
 */
package viewmodel;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calculator.vault.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.BaseApplication;

import entity.BackgroundItem;

import io.StreamUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import rx.RxUtils;

import state.Status;

import timber.log.Timber;

/**
 * The lock-screen backgrounds (those bundled with the app) and the applying of one: its image is
 * copied off the main thread to files/lock_bg.jpg, which the lock screens show.
 */
public class BackgroundViewModel extends ViewModel {
    private static final int[] BUNDLED = {R.drawable.lock_bg_1, R.drawable.lock_bg_2, R.drawable.lock_bg_3, R.drawable.lock_bg_4};

    public final List<BackgroundItem> backgrounds = new ArrayList<>();
    public final MutableLiveData<Status> loadStatus = new MutableLiveData<>();
    public final MutableLiveData<Status> applyStatus = new MutableLiveData<>();

    private Disposable applying;

    public BackgroundViewModel() {
        final String packageName = BaseApplication.getContext().getPackageName();
        for (int drawableId : BUNDLED) {
            final String url = "android.resource://" + packageName + "/" + drawableId;
            // The same URI is passed for both constructor arguments.
            backgrounds.add(new BackgroundItem(url, url));
        }
        loadStatus.setValue(Status.SUCCESS);
    }

    public void setBackground(Context context, BackgroundItem item) {
        // The application context is used, so the background work keeps no reference to the
        // activity.
        final Context appContext = context.getApplicationContext();
        // Only the latest choice is written, because any earlier copy is cancelled first.
        RxUtils.dispose(applying);
        applyStatus.setValue(Status.LOADING);
        applying = Completable.fromAction(() -> saveBackground(appContext, item.downloadUrl))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> applyStatus.setValue(Status.SUCCESS), this::onApplyError);
    }

    private static void saveBackground(Context context, String url) throws IOException {
        // Every call overwrites the same file. A failure to open the stream throws inside
        // fromAction and ends up in onApplyError.
        StreamUtils.copy(context.getContentResolver().openInputStream(Uri.parse(url)),
                new FileOutputStream(new File(context.getFilesDir(), "lock_bg.jpg")));
    }

    private void onApplyError(Throwable throwable) {
        Timber.e(throwable, "Background not set");
        applyStatus.setValue(Status.ERROR);
    }

    @Override
    protected void onCleared() {
        // Disposing stops the result callbacks from setting the LiveData after the view model is
        // gone.
        RxUtils.dispose(applying);
    }
}
