package app.vault.viewmodel;

import reactive.RxObservable;
import reactive.RxSingle;
import reactive.SingleEmitter;

import disposable.Disposable;

import base.TextUtils2;

import fileutil.UrlReader;

import collect.CollectionUtils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.media.MediaItem;

import helpers.RxUtils;

import com.calculator.vault.other.MyApplication;
import com.calculator.vault.utility.CommonUtils;
import com.calculator.vault.utility.NullCheck;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import logging.Logger;

import schedulers.IoScheduler;

import subjects.QueryRelay;

import types.LoadState;

import mainthread.AndroidSchedulers;

/**
 * Loads every device audio track once, then filters that list by the query text pushed into
 * queryRelay.
 */
public class AudioSearchViewModel extends ViewModel {
    private Disposable searchDisposable;
    private Disposable loadDisposable;
    public final MutableLiveData status = new MutableLiveData();
    public final MutableLiveData searchResult = new MutableLiveData();
    public final QueryRelay queryRelay = QueryRelay.create();
    public final Map cache = new HashMap();
    public final List songs = CollectionUtils.newList();

    /**
     * Loading starts as soon as the view model is created, before any screen asks for it.
     */
    public AudioSearchViewModel() {
        loadSongs();
    }

    private static void loadAudioTracks(SingleEmitter it) {
        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = MyApplication.getContext().getContentResolver();
            Cursor cursor = (Cursor) NullCheck.requireNonNull(resolver.query(uri, null, null, null, null));
            cursor.moveToFirst();
            List items = CollectionUtils.newList();

            // These indexes are looked up once and reused for every row.
            int idIndex = cursor.getColumnIndex("_id");
            int albumIdIndex = cursor.getColumnIndex("album_id");
            int dataIndex = cursor.getColumnIndex("_data");
            int durationIndex = cursor.getColumnIndex("duration");
            int nameIndex = cursor.getColumnIndex("_display_name");

            cursor.moveToFirst();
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
                        String formatted = CommonUtils.formatDuration(duration, false);
                        MediaItem item = new MediaItem(trackId, name, path, formatted);
                        // The timestamp field carries the album id here, not a time.
                        item.timestamp = albumId;
                        items.add(item);
                    } catch (Exception ignored) {}
                } catch (Exception ignored) {}
                cursor.moveToNext();
            }

            UrlReader.close(cursor);
            RxUtils.onSuccess(it, items);
        } catch (Exception e) {
            RxUtils.onError(it, e);
        }
    }

    /**
     * Runs on the main thread. The search subscription starts only after the first successful
     * load, so filtering always sees a filled list.
     */
    private void onSongsLoaded(List result) {
        songs.clear();
        songs.addAll(result);
        status.o(LoadState.SUCCESS);
        scheduleSearch();
    }

    private void onLoadError(Throwable ignored) {
        status.o(LoadState.ERROR);
    }

    /**
     * An empty query returns the songs list itself, not a copy. Matching is a case-insensitive
     * substring test on fileName. If the loop throws, the matches found so far are returned.
     */
    private List filterSongs(String looping) {
        List filtered = CollectionUtils.newList();
        if (TextUtils2.isEmpty(looping)) {
            return songs;
        }
        try {
            for (MediaItem item : (List<MediaItem>) songs) {
                if (item.fileName.toLowerCase().contains(looping.toLowerCase())) {
                    filtered.add(item);
                }
            }
        } catch (Exception ignored) {}
        return filtered;
    }

    private static void logError(Throwable e) {
        Logger.log(e, "Search error");
    }

    private void loadSongs() {
        status.o(LoadState.LOADING);
        loadDisposable = RxSingle.create(parameter -> {
            loadAudioTracks(parameter);
        })
        .subscribeOn(IoScheduler.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(it -> {
            onSongsLoaded((List) it);
        }, it -> {
            onLoadError((Throwable) it);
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
        RxObservable chain = queryRelay.asObservable()
                .debounce(300, TimeUnit.MILLISECONDS)
                .map(it -> filterSongs((String) it))
                .subscribeOn(IoScheduler.io())
                .observeOn(AndroidSchedulers.mainThread());
        MutableLiveData target = searchResult;
        searchDisposable = chain.subscribe(it -> target.o(it), it -> logError((Throwable) it));
    }

    @Override
    protected void onCleared() {
        RxUtils.dispose(searchDisposable, loadDisposable);
        super.onCleared();
    }
}
