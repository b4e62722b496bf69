/* Stand-in for RecyclerView's layout-manager properties (AAR-only). */
package o0;

public final class StyleAttributes {
  public int orientation;
  public int spanCount;
  public boolean reverseLayout;
  public boolean stackFromEnd;
}
