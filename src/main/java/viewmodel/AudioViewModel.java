/*
 * Creating the view model starts a MediaStore query on the io thread that turns each audio row
 * into a MediaItem. On success the list replaces items, loadState becomes SUCCESS, and a debounced
 * search on searchQuery is subscribed. That search filters items by name and posts each result to
 * filteredItems. A failed load sets ERROR, and the search is never subscribed. onCleared disposes
 * both subscriptions. selectedItems is not used by this class.
 */
package viewmodel;

import app.BaseApplication;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import org.apache.commons.io.IOUtils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import media.MediaItem;

import rx.RxUtils;

import calculator.utility.UiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import subjects.QueryRelay;

import model.LoadState;

import timber.log.Timber;

/**
 * Loads every device audio track once, then filters that list by the query text pushed into
 * searchQuery.
 */
public class AudioViewModel extends ViewModel {
    private Disposable searchDisposable;
    private Disposable loadDisposable;
    public final MutableLiveData<LoadState> loadState = new MutableLiveData<>();
    public final MutableLiveData<List<MediaItem>> filteredItems = new MutableLiveData<>();
    public final QueryRelay searchQuery = QueryRelay.create();
    public final Map<String, MediaItem> selectedItems = new HashMap<>();
    public final List<MediaItem> items = Lists.newArrayList();

    /**
     * Loading starts as soon as the view model is created, before any screen asks for it.
     */
    public AudioViewModel() {
        loadSongs();
    }

    /**
     * The SingleEmitter is raw, so the emitted list is untyped and gets cast again in loadSongs.
     */
    private static void loadAudioTracks(SingleEmitter it) {
        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = BaseApplication.getContext().getContentResolver();
            // A null cursor becomes a NullPointerException here, which the outer catch turns into
            // a load error.
            Cursor cursor = Objects.requireNonNull(resolver.query(uri, null, null, null, null));
            cursor.moveToFirst();
            List items = Lists.newArrayList();

            // These indexes are looked up once and reused for every row.
            int idIndex = cursor.getColumnIndex("_id");
            // A missing column gives an index of -1. Reading it then throws in every row, so all
            // rows are dropped and the result is an empty list rather than an error.
            int albumIdIndex = cursor.getColumnIndex("album_id");
            int dataIndex = cursor.getColumnIndex("_data");
            int durationIndex = cursor.getColumnIndex("duration");
            int nameIndex = cursor.getColumnIndex("_display_name");

            cursor.moveToFirst();
            // An empty cursor also works: with no rows it is already after the last one, so the
            // loop ends and an empty list is emitted.
            while (!cursor.isAfterLast()) {
                // A row that fails to read or format is dropped on its own, so one bad row does
                // not fail the whole load.
                try {
                    String path = cursor.getString(dataIndex);
                    long duration = cursor.getLong(durationIndex);
                    String name = cursor.getString(nameIndex);
                    long trackId = cursor.getLong(idIndex);
                    long albumId = cursor.getLong(albumIdIndex);

                    try {
                        String formatted = UiUtils.formatDuration(duration, false);
                        MediaItem item = new MediaItem(trackId, name, path, formatted);
                        // albumId is set after construction because the constructor does not take
                        // it.
                        item.albumId = albumId;
                        items.add(item);
                    } catch (Exception ignored) {}
                } catch (Exception ignored) {}
                cursor.moveToNext();
            }

            // The cursor is closed before emitting. emitSuccess does nothing if the subscriber has
            // already gone.
            IOUtils.closeQuietly(cursor);
            RxUtils.emitSuccess(it, items);
        } catch (Exception e) {
            RxUtils.emitError(it, e);
        }
    }

    /**
     * Runs on the main thread. The search subscription starts only after the first successful
     * load, so filtering always sees a filled list.
     */
    private void onSongsLoaded(List result) {
        // items is refilled in place, so the list reference that filterSongs returns for an empty
        // query stays the same object.
        items.clear();
        items.addAll(result);
        loadState.setValue(LoadState.SUCCESS);
        scheduleSearch();
    }

    private void onLoadError(Throwable ignored) {
        loadState.setValue(LoadState.ERROR);
    }

    /**
     * An empty query returns the items list itself, not a copy. Matching is a case-insensitive
     * substring test on fileName. If the loop throws, the matches found so far are returned.
     */
    private List filterSongs(String query) {
        List filtered = Lists.newArrayList();
        if (Strings.isNullOrEmpty(query)) {
            return items;
        }
        try {
            for (MediaItem item : items) {
                // Both sides are lowercased, so the query "Rock" matches "rock_song.mp3" and
                // "Rocket.mp3".
                if (item.fileName != null && item.fileName.toLowerCase().contains(query.toLowerCase())) {
                    filtered.add(item);
                }
            }
        } catch (Exception ignored) {}
        return filtered;
    }

    private static void logError(Throwable e) {
        Timber.e(e, "Search error");
    }

    private void loadSongs() {
        // LOADING is set synchronously in the constructor, before the io work starts.
        loadState.setValue(LoadState.LOADING);
        // loadAudioTracks catches every exception and passes it through the emitter, so failures
        // reach onLoadError on the main thread.
        loadDisposable = Single.create(parameter -> {
            loadAudioTracks(parameter);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(it -> {
            onSongsLoaded((List) it);
        }, it -> {
            onLoadError(it);
        });
    }

    /**
     * The guard keeps a single search subscription if this is reached again. Debounce means only a
     * query left unchanged for 300 ms is filtered.
     */
    private void scheduleSearch() {
        if (searchDisposable != null) {
            return;
        }
        // filterSongs runs off the main thread after the debounce. Its results come back to the
        // main thread for the LiveData.
        Observable<List> chain = searchQuery.asObservable()
                .debounce(300, TimeUnit.MILLISECONDS)
                .map(it -> filterSongs(it))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // Each filtered list replaces the value of filteredItems on the main thread.
        searchDisposable = chain.subscribe(it -> filteredItems.setValue(it), it -> logError(it));
    }

    @Override
    protected void onCleared() {
        // disposeAll ignores nulls, so clearing before a load finishes, or before the search
        // starts, is handled.
        RxUtils.disposeAll(searchDisposable, loadDisposable);
        super.onCleared();
    }
}
