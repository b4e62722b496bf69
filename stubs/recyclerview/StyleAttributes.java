/* Stand-in for RecyclerView's layout-manager properties (AAR-only). */
package recyclerview;

public final class StyleAttributes {
  public int orientation;
  public int spanCount;
  public boolean reverseLayout;
  public boolean stackFromEnd;
}
