package play.review;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client side of the in-app review service; calls are one-way.
 */
public interface ReviewService extends IInterface {
  void launchReviewFlow(
      String packageName, Bundle extras, ReviewCallback callback)
      throws RemoteException;
}
