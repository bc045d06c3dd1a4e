/*
 * Stand-in for the EasyRecyclerView library (com.jude:easyrecyclerview 4.x), which no registry
 * serves. Written for this project on the support library's RecyclerView, with only the members
 * the app calls.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over an ArrayList, with a paging footer after the items once setMore, setNoMore
 * or setError has been called. The footer shows one of three layouts:
 * - "more": when it is bound (scrolled into view), onLoadMore runs once until data arrives;
 * - "no more" (stopMore): nothing more loads until clear or resumeMore;
 * - "error" (pauseMore): a tap calls onErrorClick.
 * Showing the no-more or error footer again after it was set (on a later bind) calls
 * onNoMoreShow / onErrorShow.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnNoMoreListener {
        void onNoMoreShow();

        void onNoMoreClick();
    }

    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    private static final int TYPE_FOOTER = -1;
    private static final int HIDE = 0;
    private static final int MORE = 1;
    private static final int NO_MORE = 2;
    private static final int ERROR = 3;

    private final Context mContext;
    private final List<T> mObjects = new ArrayList<>();
    private OnItemClickListener mItemClickListener;

    private boolean mHasFooter;
    private int mMoreRes;
    private int mNoMoreRes;
    private int mErrorRes;
    private OnLoadMoreListener mLoadMoreListener;
    private OnNoMoreListener mNoMoreListener;
    private OnErrorListener mErrorListener;
    private int mStatus = HIDE;
    private boolean mLoadingMore;
    /** The next bind after stopMore/pauseMore does not call onNoMoreShow/onErrorShow. */
    private boolean mSkipShow;

    public RecyclerArrayAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** Makes the view holder for a data row. */
    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    // ---- data ----

    public int getCount() {
        return mObjects.size();
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public void addAll(Collection<? extends T> collection) {
        int count = collection == null ? 0 : collection.size();
        dataAdded(count);
        if (count > 0) {
            int start = mObjects.size();
            mObjects.addAll(collection);
            notifyItemRangeInserted(start, count);
        }
    }

    /**
     * Removes the row and rebinds the rows after it, so their data positions stay right.
     */
    public void remove(int position) {
        mObjects.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mObjects.size() - position);
    }

    /** Empties the list and hides the footer until data comes again. */
    public void clear() {
        mStatus = HIDE;
        mLoadingMore = false;
        mObjects.clear();
        notifyDataSetChanged();
    }

    // ---- paging footer ----

    public void setMore(int res, OnLoadMoreListener listener) {
        mHasFooter = true;
        mMoreRes = res;
        mLoadMoreListener = listener;
    }

    public void setNoMore(int res, OnNoMoreListener listener) {
        mHasFooter = true;
        mNoMoreRes = res;
        mNoMoreListener = listener;
    }

    public void setError(int res, OnErrorListener listener) {
        mHasFooter = true;
        mErrorRes = res;
        mErrorListener = listener;
    }

    /** Shows the no-more footer; nothing more loads until clear or resumeMore. */
    public void stopMore() {
        mSkipShow = true;
        showFooter(NO_MORE);
    }

    /** Shows the error footer; loading resumes through resumeMore (the app calls it on a tap). */
    public void pauseMore() {
        mSkipShow = true;
        showFooter(ERROR);
    }

    /** Shows the more footer and loads the next page at once. */
    public void resumeMore() {
        showFooter(MORE);
        loadMore();
    }

    /**
     * Data came in: a page ends loading, and the more footer shows again unless stopMore ended
     * the list. An empty page on a loading list ends it.
     */
    private void dataAdded(int count) {
        if (mLoadMoreListener != null) {
            if (count > 0 && mStatus != NO_MORE) {
                showFooter(MORE);
            } else if (count == 0 && (mStatus == HIDE || mStatus == MORE)) {
                mSkipShow = true;
                showFooter(NO_MORE);
            }
        } else if (mNoMoreRes != 0) {
            mSkipShow = true;
            showFooter(NO_MORE);
        }
        mLoadingMore = false;
    }

    private void showFooter(int status) {
        mStatus = status;
        mLoadingMore = false;
        if (mHasFooter) {
            notifyItemChanged(mObjects.size());
        }
    }

    private void loadMore() {
        if (!mLoadingMore && mLoadMoreListener != null) {
            mLoadingMore = true;
            mLoadMoreListener.onLoadMore();
        }
    }

    /** Runs after the footer was bound, outside the RecyclerView's layout pass. */
    private void footerShown() {
        boolean skip = mSkipShow;
        mSkipShow = false;
        if (mStatus == MORE) {
            loadMore();
        } else if (mStatus == NO_MORE && !skip && mNoMoreListener != null) {
            mNoMoreListener.onNoMoreShow();
        } else if (mStatus == ERROR && !skip && mErrorListener != null) {
            mErrorListener.onErrorShow();
        }
    }

    private void footerClicked() {
        if (mStatus == NO_MORE && mNoMoreListener != null) {
            mNoMoreListener.onNoMoreClick();
        } else if (mStatus == ERROR && mErrorListener != null) {
            mErrorListener.onErrorClick();
        }
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return mObjects.size() + (mHasFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == mObjects.size() ? TYPE_FOOTER : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            FrameLayout footer = new FrameLayout(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    footerClicked();
                }
            });
            return new BaseViewHolder<Object>(footer);
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_FOOTER) {
            holder.setData(getItem(position));
            return;
        }
        FrameLayout footer = (FrameLayout) holder.itemView;
        footer.removeAllViews();
        int res = mStatus == MORE ? mMoreRes : mStatus == NO_MORE ? mNoMoreRes
                : mStatus == ERROR ? mErrorRes : 0;
        if (res != 0) {
            LayoutInflater.from(footer.getContext()).inflate(res, footer, true);
        }
        if (mStatus != HIDE) {
            footer.post(new Runnable() {
                @Override
                public void run() {
                    footerShown();
                }
            });
        }
    }
}
