package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;

/**
 * Stand-in for yanzhenjie recyclerview-swipe's SwipeMenuRecyclerView (no registry serves it
 * here): a RecyclerView that reports a tap on an item view to the SwipeItemClickListener with the
 * item's adapter position (when one is set), shows header and footer views around the items
 * (the adapter sees its own positions), tells its load-more view how a load ended, and opens an
 * item's right menu (from the SwipeMenuCreator) when the item is swiped left or smoothOpenRightMenu is called. The
 * menu is a row of buttons in a popup over the item; a tap on one reaches the
 * SwipeMenuItemClickListener. It drags items up and down with the support library's
 * ItemTouchHelper once startDrag is called, telling the move and state listeners.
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

    private SwipeItemClickListener itemClickListener;
    private SwipeMenuCreator menuCreator;
    private SwipeMenuItemClickListener menuItemClickListener;
    private final List<View> footers = new ArrayList<View>();
    private final List<View> headers = new ArrayList<View>();
    private LoadMoreView loadMoreView;
    private boolean autoLoadMore;
    private float downX;
    private float downY;

    private OnItemMoveListener itemMoveListener;
    private OnItemStateChangedListener itemStateListener;
    private final ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder holder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder holder, ViewHolder target) {
            return itemMoveListener != null && itemMoveListener.onItemMove(holder, target);
        }

        @Override
        public void onSwiped(ViewHolder holder, int direction) {
            if (itemMoveListener != null) {
                itemMoveListener.onItemDismiss(holder);
            }
        }

        @Override
        public void onSelectedChanged(ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            if (holder != null && itemStateListener != null) {
                itemStateListener.onSelectedChanged(holder, actionState);
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, ViewHolder holder) {
            super.clearView(recyclerView, holder);
            if (itemStateListener != null) {
                itemStateListener.onSelectedChanged(holder, ItemTouchHelper.ACTION_STATE_IDLE);
            }
        }
    });

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchHelper.attachToRecyclerView(this);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // rows keep their own click listeners unless taps are to go to a SwipeItemClickListener
                if (footers.contains(view) || headers.contains(view) || itemClickListener == null) {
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

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void addHeaderView(View view) {
        headers.add(view);
        if (super.getAdapter() != null) {
            super.getAdapter().notifyDataSetChanged();
        }
    }

    public void removeHeaderView(View view) {
        if (headers.remove(view) && super.getAdapter() != null) {
            super.getAdapter().notifyDataSetChanged();
        }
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

    /** Shows the view below the items; set before the adapter. */
    public void addFooterView(View view) {
        footers.add(view);
        if (getAdapter() instanceof FooterAdapter) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new FooterAdapter(adapter));
    }

    @Override
    public Adapter getAdapter() {
        Adapter adapter = super.getAdapter();
        return adapter instanceof FooterAdapter ? ((FooterAdapter) adapter).inner : adapter;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = e.getX() - downX;
            float slop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
            if (dx < -slop && Math.abs(e.getY() - downY) < slop / 2) {
                View child = findChildViewUnder(downX, downY);
                int position = child == null ? NO_POSITION : getChildAdapterPosition(child);
                if (position != NO_POSITION && position < getAdapter().getItemCount()) {
                    smoothOpenRightMenu(position);
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    /** Opens the right menu of the item at the adapter position, when it has one. */
    public void smoothOpenRightMenu(final int position) {
        if (menuCreator == null) {
            return;
        }
        SwipeMenu left = new SwipeMenu();
        SwipeMenu right = new SwipeMenu();
        menuCreator.onCreateMenu(left, right, getAdapter().getItemViewType(position));
        if (right.getMenuItems().isEmpty()) {
            return;
        }
        LinearLayout row = new LinearLayout(getContext());
        final PopupWindow popup = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (int i = 0; i < right.getMenuItems().size(); i++) {
            SwipeMenuItem item = right.getMenuItems().get(i);
            TextView button = new TextView(getContext());
            button.setText(item.getText());
            button.setTextColor(item.getTextColor());
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextSize());
            button.setBackgroundColor(item.getBackgroundColor());
            button.setGravity(Gravity.CENTER);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItemClickListener != null) {
                        menuItemClickListener.onItemClick(new SwipeMenuBridge(position, index, popup));
                    }
                }
            });
            row.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
        }
        View anchor = getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(position);
        popup.showAtLocation(anchor == null ? this : anchor, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
    }

    /** The adapter with the footer views after its items. */
    private final class FooterAdapter extends Adapter<ViewHolder> {

        private static final int FOOTER_TYPE = Integer.MIN_VALUE / 2;
        private static final int HEADER_TYPE = Integer.MIN_VALUE / 4;

        final Adapter inner;

        FooterAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(headers.size() + fromPosition, headers.size() + toPosition);
                }
            });
        }

        @Override
        public int getItemCount() {
            return headers.size() + inner.getItemCount() + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headers.size()) {
                return HEADER_TYPE + position;
            }
            position -= headers.size();
            int count = inner.getItemCount();
            return position < count ? inner.getItemViewType(position) : FOOTER_TYPE + position - count;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headers.size()) {
                View header = headers.get(viewType - HEADER_TYPE);
                if (header.getParent() != null) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                return new ViewHolder(header) {
                };
            }
            if (viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + footers.size()) {
                View footer = footers.get(viewType - FOOTER_TYPE);
                if (footer.getParent() != null) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                return new ViewHolder(footer) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            position -= headers.size();
            if (position >= 0 && position < inner.getItemCount()) {
                inner.onBindViewHolder(holder, position);
            }
        }
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        itemMoveListener = listener;
    }

    public void setOnItemStateChangedListener(OnItemStateChangedListener listener) {
        itemStateListener = listener;
    }

    /** Starts dragging the item; the finger that is down moves it. */
    public void startDrag(ViewHolder holder) {
        touchHelper.startDrag(holder);
    }
}
