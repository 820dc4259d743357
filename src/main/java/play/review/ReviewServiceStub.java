package play.review;

import android.os.IBinder;
import android.os.IInterface;

public abstract class ReviewServiceStub extends ReviewBinder implements ReviewService {
  protected ReviewServiceStub() {
    super(null);
  }

  /**
   * Null gives null. An in-process ReviewService is returned directly; otherwise the binder is
   * wrapped in a proxy.
   */
  public static ReviewService asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }
    IInterface queryLocalInterface =
        binder.queryLocalInterface("com.google.android.play.core.inappreview.protocol.IInAppReviewService");
    if (queryLocalInterface instanceof ReviewService) {
      return (ReviewService) queryLocalInterface;
    }
    return new ReviewServiceProxy(binder);
  }
}
