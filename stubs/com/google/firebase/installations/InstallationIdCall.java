/* Stand-in for the installations client's jobs (the Firebase client is not served): kind 0 reads the id, kind 1 deletes it. */
package com.google.firebase.installations;

import java.util.concurrent.Callable;

public final class InstallationIdCall implements Callable<Object> {
  public final int kind;
  public final FirebaseInstallations client;

  public InstallationIdCall(int kind, FirebaseInstallations client) {
    this.kind = kind;
    this.client = client;
  }

  @Override
  public Object call() {
    if (kind == 0) {
      return client.id();
    }
    client.deleteId();
    return null;
  }
}
