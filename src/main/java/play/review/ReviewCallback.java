package play.review;

import android.os.Bundle;
import android.os.IInterface;

public interface ReviewCallback extends IInterface {
  /**
   * Receives the result Bundle delivered under transaction code 2.
   */
  void onResult(Bundle bundle);
}
