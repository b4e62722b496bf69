/* Stand-in for the Flutter engine's method-call handler (the engine is not served). */
package w6;

import channel.MethodResult;

public interface j_2 {
  void b(r2.u_2 call, MethodResult result);
}
