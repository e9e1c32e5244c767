package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for yanzhenjie recyclerview-swipe's SwipeMenuRecyclerView (no registry serves it
 * here): a plain RecyclerView, without swipe menus, that reports a tap on an item view to the
 * SwipeItemClickListener with the item's adapter position, shows header and footer views around
 * the adapter's items (the adapter sees its own positions), and tells its load-more view how a
 * load ended.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    /** Asked for the next page. */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /** The view at the end of the list that shows the load-more state. */
    public interface LoadMoreView {
        void onLoading();

        void onLoadFinish(boolean dataEmpty, boolean hasMore);
    }

    private static final int HEADER_TYPE = Integer.MIN_VALUE / 2;
    private static final int FOOTER_TYPE = Integer.MIN_VALUE / 4;

    private SwipeItemClickListener itemClickListener;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private Adapter inner;
    private final Wrapper wrapper = new Wrapper();
    private LoadMoreView loadMoreView;
    private boolean autoLoadMore;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // rows keep their own click listeners unless taps are to go to a SwipeItemClickListener
                if (itemClickListener == null) {
                    return;
                }
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getChildAdapterPosition(v);
                        if (itemClickListener != null && position != NO_POSITION) {
                            itemClickListener.onItemClick(v, position);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public void setSwipeItemClickListener(SwipeItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        inner = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    wrapper.notifyDataSetChanged();
                }
            });
        }
        super.setAdapter(adapter == null ? null : wrapper);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        wrapper.notifyDataSetChanged();
    }

    public void removeHeaderView(View view) {
        if (headers.remove(view)) {
            wrapper.notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        footers.add(view);
        wrapper.notifyDataSetChanged();
    }

    public int getHeaderItemCount() {
        return headers.size();
    }

    public void setLoadMoreView(LoadMoreView view) {
        loadMoreView = view;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** A load ended; the load-more view shows whether more may follow. */
    public void loadMoreFinish(boolean dataEmpty, boolean hasMore) {
        if (loadMoreView != null) {
            loadMoreView.onLoadFinish(dataEmpty, hasMore);
        }
    }

    private final class Wrapper extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return headers.size() + (inner == null ? 0 : inner.getItemCount()) + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                return HEADER_TYPE + position;
            }
            int count = inner.getItemCount();
            if (position >= headers.size() + count) {
                return FOOTER_TYPE + position - headers.size() - count;
            }
            return inner.getItemViewType(position - headers.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headers.size()) {
                return new ViewHolder(detach(headers.get(viewType - HEADER_TYPE))) {
                };
            }
            if (viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + footers.size()) {
                return new ViewHolder(detach(footers.get(viewType - FOOTER_TYPE))) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int item = position - headers.size();
            if (item >= 0 && item < inner.getItemCount()) {
                inner.onBindViewHolder(holder, item);
            }
        }

        private View detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }
    }
}
