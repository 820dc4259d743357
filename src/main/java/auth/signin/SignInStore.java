package auth.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import checks.Guards;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class SignInStore {

  private static final Lock instanceLock = new ReentrantLock();
  private static SignInStore instance;
  private final Lock lock = new ReentrantLock();
  private final SharedPreferences prefs;

  SignInStore(Context context) {
    prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
  }

  /**
   * Process-wide singleton: the first caller's application context is kept rather than the passed
   * context, so no Activity is held.
   */
  public static SignInStore getInstance(Context context) {
    Guards.checkNotNull(context);
    instanceLock.lock();
    try {
      if (instance == null) {
        instance = new SignInStore(context.getApplicationContext());
      }
      return instance;

    } finally {
      instanceLock.unlock();
    }
  }

  private static final String key(String str, String str2) {
    return str + ":" + str2;
  }

  /**
   * Two-step lookup: defaultGoogleSignInAccount holds an id, and "googleSignInAccount:<id>" holds
   * the stored account string. An empty id, a missing entry or a JSONException all give null.
   */
  public GoogleSignInAccount getSavedAccount() {
    String savedDefaultGoogleSignInAccount =
        readString("defaultGoogleSignInAccount");
    if (!TextUtils.isEmpty(savedDefaultGoogleSignInAccount)) {
      String savedDefaultGoogleSignInAccount2 =
          readString(key("googleSignInAccount", savedDefaultGoogleSignInAccount));
      if (savedDefaultGoogleSignInAccount2 != null) {
        try {
          return GoogleSignInAccount.O(savedDefaultGoogleSignInAccount2);
        } catch (JSONException e) {
        }
      }
    }
    return null;
  }

  /**
   * Returns null when the key is absent.
   */
  protected final String readString(String str) {
    this.lock.lock();
    try {
      return this.prefs.getString(str, null);
    } finally {
      this.lock.unlock();
    }
  }
}
