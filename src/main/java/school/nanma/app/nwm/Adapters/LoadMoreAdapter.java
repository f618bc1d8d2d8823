/*
 * Base for the app's report lists. It keeps the item list and picks each row's layout by whether
 * the item is null. Subclasses supply only bind(), which fills one row. The scroll listener and
 * setLoaded() share the loading flag, so at most one onLoadMore() call is pending at a time.
 */
package school.nanma.app.nwm.Adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import school.nanma.app.nwm.R;

/**
 * Lists a report's items in rows of one layout. A null item is the loading row. Given a
 * RecyclerView, it calls onLoadMore() once when the list is scrolled to its end, and again only
 * after setLoaded().
 */
public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_ITEM = 1;
    protected final Context mContext;
    /**
     * Kept as given, not copied, so changes the caller makes to this list show after the matching
     * notify call.
     */
    private final List<T> items;
    private final int rowLayout;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;

    protected LoadMoreAdapter(Context context, List<T> items, final RecyclerView recyclerView, int rowLayout) {
        this.mContext = context;
        this.items = items;
        this.rowLayout = rowLayout;
        // No scroll listener is added without a view, so such a list never asks for more rows; the
        // get*adapter classes pass null here.
        if (recyclerView == null) {
            return;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                // The adapter check keeps the listener quiet once this view shows another adapter,
                // and the cast needs a LinearLayoutManager. On an empty list the last visible
                // position and getItemCount() - 1 are both -1, so the end test holds then too.
                if (view.getAdapter() == LoadMoreAdapter.this && !loading && onLoadMoreListener != null
                        && layoutManager.findLastVisibleItemPosition() == getItemCount() - 1) {
                    // Set before the callback, so a scroll during onLoadMore() cannot call it a
                    // second time.
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setLoaded() {
        loading = false;
    }

    protected abstract void bind(View row, T item);

    /** Fills a single_row: day and month on the left, two lines beside them. */
    protected static void bindRow(View row, String day, String month, String line1, String line2) {
        ((TextView) row.findViewById(R.id.day)).setText(day);
        ((TextView) row.findViewById(R.id.month)).setText(month);
        ((TextView) row.findViewById(R.id.line1)).setText(line1);
        ((TextView) row.findViewById(R.id.line2)).setText(line2);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? VIEW_LOADING : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(viewType == VIEW_LOADING ? R.layout.item_loading : rowLayout, parent, false);
        // An empty holder subclass is enough, since bind() looks up its views from itemView on
        // every bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T item = items.get(position);
        // The loading row has nothing to fill.
        if (item != null) {
            bind(holder.itemView, item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
