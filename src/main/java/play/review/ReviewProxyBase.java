package play.review;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ReviewProxyBase implements IInterface {
  private final IBinder binder;
  private final String descriptor;

  // The descriptor argument is ignored; the service descriptor is fixed.
  protected ReviewProxyBase(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = "com.google.android.play.core.inappreview.protocol.IInAppReviewService";
  }

  public final IBinder asBinder() {
    return this.binder;
  }

  /**
   * Each call starts with the interface token, which the receiving stub checks before reading
   * arguments.
   */
  protected final Parcel newParcel() {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(this.descriptor);
    return parcel;
  }

  /**
   * Sent one-way (FLAG_ONEWAY) with no reply parcel. data is recycled even when the call fails, so
   * callers must not use it afterwards.
   */
  protected final void transact(int code, Parcel data) throws RemoteException {
    try {
      this.binder.transact(2, data, null, IBinder.FLAG_ONEWAY);
    } finally {
      data.recycle();
    }
  }
}
