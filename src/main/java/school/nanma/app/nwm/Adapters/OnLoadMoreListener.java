/*
 * The callback LoadMoreAdapter makes when its list is scrolled to the last row.
 */
package school.nanma.app.nwm.Adapters;

public interface OnLoadMoreListener {
    void onLoadMore();
}
