/* Stand-in for FirebaseInstallationsApi (the Firebase client is not served). */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;

public interface FirebaseInstallationsApi {
  Task getId();
}
