/* Stand-in for the installations client's jobs (the Firebase client is not served): kind 0 reads the id, kind 1 deletes it. */
package work;

import java.util.concurrent.Callable;

import f4.d_2;

public final class TokenCall implements Callable<Object> {
  public final int kind;
  public final d_2 client;

  public TokenCall(int kind, d_2 client) {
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
