package play.review;

import android.os.Bundle;
import android.os.Parcel;

public abstract class ReviewCallbackStub extends ReviewBinder implements ReviewCallback {
  public ReviewCallbackStub() {
    super(
        "com.google.android.play.core.inappreview.protocol.IInAppReviewServiceCallback");
  }

  /**
   * Only code 2 carries a result. Any other code returns false, reporting the transaction as
   * unhandled.
   */
  @Override
  protected final boolean dispatchTransaction(
      int code, Parcel data, Parcel reply, int flags) {
    if (code != 2) {
      return false;
    }
    Bundle bundle =
        (Bundle) ParcelCodec.readParcelable(data, Bundle.CREATOR);
    ParcelCodec.finishReading(data);
    onResult(bundle);
    return true;
  }
}
