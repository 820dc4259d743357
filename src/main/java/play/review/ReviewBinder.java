package play.review;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ReviewBinder extends Binder implements IInterface {
  /**
   * Registers this object as the local callback interface; the argument is ignored.
   */
  protected ReviewBinder(String descriptor) {
    attachInterface(this, "com.google.android.play.core.inappreview.protocol.IInAppReviewServiceCallback");
  }

  public final IBinder asBinder() {
    return this;
  }

  protected abstract boolean dispatchTransaction(
      int code, Parcel data, Parcel reply, int flags);

  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // Codes above the user range are first offered to Binder's own handling.
    if (code > IBinder.LAST_CALL_TRANSACTION) {
      if (super.onTransact(code, data, reply, flags)) {
        return true;
      }
    } else {
      // Ordinary codes need a matching interface token, or the call is rejected before dispatch.
      data.enforceInterface(getInterfaceDescriptor());
    }
    return dispatchTransaction(code, data, reply, flags);
  }
}
