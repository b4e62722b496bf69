/*
 * Stand-in for the Flutter engine's activity (the engine is not served): an Activity that
 * creates the engine's messenger and hands it to the activity's channel set-up.
 */
package base;

import android.app.Activity;
import android.os.Bundle;

import bridge.Messenger;

public abstract class BaseActivity extends Activity {
  public final Messenger messenger = new Messenger();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    configureChannels(messenger);
  }

  /** Where the activity creates its channels on the engine's messenger. */
  public void configureChannels(Messenger messenger) {}
}
