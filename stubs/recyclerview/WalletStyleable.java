/* Stand-in for RecyclerView's styleable (AAR-only): the attribute ids a list layout reads, from the app's resources. */
package recyclerview;

import ru.obvovex.family_budget.R;

public final class WalletStyleable {
  public static final int[] attrs = R.styleable.WalletStyleable;
}
