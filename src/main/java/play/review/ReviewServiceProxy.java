package play.review;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ReviewServiceProxy extends ReviewProxyBase implements ReviewService {
  ReviewServiceProxy(IBinder binder) {
    super(binder, "com.google.android.play.core.inappreview.protocol.IInAppReviewService");
  }

  /**
   * The write order must match what the service reads: package name, extras, then the callback
   * binder. Sent as code 2.
   */
  @Override
  public final void launchReviewFlow(
      String packageName, Bundle extras, ReviewCallback callback) throws RemoteException {
    Parcel parcel = newParcel();
    parcel.writeString(packageName);
    ParcelCodec.writeParcelable(parcel, extras);
    ParcelCodec.writeBinder(parcel, callback);
    transact(2, parcel);
  }
}
