package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Helper class named by R8: registers a receiver that is not exported (API 26+ form).
 */
public final class b_2 {

  public static Intent o(Context context, BroadcastReceiver receiver, IntentFilter filter) {
    return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
  }
}
