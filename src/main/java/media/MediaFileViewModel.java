/*
 * Loads the media of one bucket into a list for a screen, once per ViewModel. load marks LOADING
 * and runs the MediaStore query on an IO thread, which builds MediaItem entries oldest first. Back
 * on the main thread it fills items and marks SUCCESS, or marks ERROR on failure. loadState never
 * returns to null, so even after an ERROR, later load calls do nothing. onCleared disposes the
 * subscription, so a query that finishes after the screen is gone delivers nothing.
 */
package media;

import app.BaseApplication;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import com.google.common.collect.Lists;

import android.database.Cursor;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import rx.RxUtils;

import java.util.List;
import java.util.Objects;

import model.LoadState;
import model.MediaType;

public class MediaFileViewModel extends ViewModel {

  public final MutableLiveData<LoadState> loadState = new MutableLiveData<>();
  /**
   * Read by the screen once loadState is SUCCESS; only onImagesLoaded changes it, and it runs on
   * the main thread.
   */
  public final List<MediaItem> items = Lists.newArrayList();
  private Disposable subscription;

  @Override
  protected void onCleared() {
    RxUtils.dispose(this.subscription);
    super.onCleared();
  }

  /**
   * Queries the bucket on the IO scheduler and delivers the result on the main thread. A non-null
   * loadState.getValue() makes this call a no-op, so no second query starts.
   */
  public void load(MediaType mediaType, String bucketId) {
    if (this.loadState.getValue() != null) {
      return;
    }
    // Set before subscribing, so a second load call during the query already sees LOADING and
    // returns.
    this.loadState.setValue(LoadState.LOADING);
    // Raw List type; the emitted value is the list built by loadImages.
    this.subscription =
        Single.<List>create(singleEmitter -> loadImages(bucketId, mediaType, singleEmitter))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                list -> onImagesLoaded(list),
                throwable -> onLoadFailed(throwable));
  }

  /**
   * Rows arrive sorted by datetaken descending, so walking from the last row yields oldest first.
   * label is always null here. Any failure outside the row loop, including the query itself, is
   * emitted as an error.
   */
  private static void loadImages(
      String bucketId, MediaType mediaType, SingleEmitter singleEmitter) {
    try {
      // requireNonNull turns a null cursor into an exception, and so into an error result.
      Cursor cursor =
              Objects.requireNonNull(
                  MediaUris.queryBucket(BaseApplication.getContext(), bucketId, mediaType));
      List arrayList = Lists.newArrayList();
      // The column indexes are looked up once, outside the loop.
      int dataColumn = cursor.getColumnIndex("_data");
      int idColumn = cursor.getColumnIndex("_id");
      // Walk the rows from last to first; unreadable rows are skipped.
      for (cursor.moveToLast();
          !cursor.isBeforeFirst();
          cursor.moveToPrevious()) {
        try {
          String path = cursor.getString(dataColumn);
          String fileName = FilenameUtils.getName(path);
          long mediaId = cursor.getLong(idColumn);
          // The name is the last path segment, so /sdcard/DCIM/a.jpg gives a.jpg.
          arrayList.add(new MediaItem(mediaId, fileName, path, null));
        } catch (Exception e) {
        }
      }
      IOUtils.closeQuietly(cursor);
      RxUtils.emitSuccess(singleEmitter, arrayList);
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
    this.loadState.setValue(LoadState.SUCCESS);
  }

  private void onLoadFailed(Throwable th) {
    // The throwable is dropped; only the state tells the screen that the load failed.
    this.loadState.setValue(LoadState.ERROR);
  }
}
