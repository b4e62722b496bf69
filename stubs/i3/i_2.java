/* Stand-in for the gms TaskExecutors (Play services tasks are not served): a is the main thread. */
package i3;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class i_2 {
  public static final Executor a = command -> new Handler(Looper.getMainLooper()).post(command);
}
