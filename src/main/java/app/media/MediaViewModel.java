package app.media;

import disposables.Disposable;

import rx.Single;
import rx.SingleEmitter;

import mainthread.AndroidSchedulers;

import files.FileNames;
import files.UrlReader;

import collections.CollectionUtils;

import android.database.Cursor;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.u_2;

import reactive.RxUtils;

import com.calculator.vault.other.MyApplication;
import com.calculator.vault.utility.NullCheck;

import java.util.List;

import schedulers.IoScheduler;

import model.LoadState;
import model.MediaType;

public class MediaViewModel extends ViewModel {

  public final u_2 state = new u_2();
  public final List items = CollectionUtils.newList();
  private Disposable subscription;

  @Override
  protected void onCleared() {
    RxUtils.dispose(this.subscription);
    super.onCleared();
  }

  /**
   * Queries the bucket on the IO scheduler and delivers the result on the main thread. A non-null
   * state.e() makes this call a no-op, so no second query starts.
   */
  public void loadBucket(MediaType mediaType, String bucketId) {
    if (this.state.e() != null) {
      return;
    }
    this.state.o(LoadState.LOADING);
    this.subscription =
        Single.create(singleEmitter -> loadImages(bucketId, mediaType, singleEmitter))
            .subscribeOn(IoScheduler.get())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                list -> onImagesLoaded((List) list),
                throwable -> onLoadFailed((Throwable) throwable));
  }

  /**
   * Rows arrive sorted by datetaken descending, so walking from the last row yields oldest first.
   * label is always null here. Any failure outside the row loop, including the query itself, is
   * emitted as an error.
   */
  private static void loadImages(
      String bucketId, MediaType mediaType, SingleEmitter singleEmitter) {
    try {
      Cursor cursor =
          (Cursor)
              NullCheck.requireNonNull(
                  MediaQueries.queryBucket(MyApplication.getAppContext(), bucketId, mediaType));
      List arrayList = CollectionUtils.newList();
      int dataColumn = cursor.getColumnIndex("_data");
      int idColumn = cursor.getColumnIndex("_id");
      // Walk the rows from last to first; unreadable rows are skipped.
      for (cursor.moveToLast();
          !cursor.isBeforeFirst();
          cursor.moveToPrevious()) {
        try {
          String path = cursor.getString(dataColumn);
          String fileName = FileNames.getName(path);
          long mediaId = cursor.getLong(idColumn);
          arrayList.add(new MediaItem(mediaId, fileName, path, null));
        } catch (Exception e) {
        }
      }
      UrlReader.closeQuietly(cursor);
      RxUtils.emitSuccess(singleEmitter, (List) arrayList);
    } catch (Exception e2) {
      RxUtils.emitError(singleEmitter, e2);
    }
  }

  /**
   * items is replaced wholesale before the state changes to SUCCESS.
   */
  private void onImagesLoaded(List list) {
    this.items.clear();
    this.items.addAll(list);
    this.state.o(LoadState.SUCCESS);
  }

  private void onLoadFailed(Throwable th) {
    this.state.o(LoadState.ERROR);
  }
}
