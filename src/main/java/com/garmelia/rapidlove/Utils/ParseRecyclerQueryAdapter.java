package com.garmelia.rapidlove.Utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over the rows of a Parse query, built fresh by the factory for each load.
 * With pagination on, rows come a page at a time and the next page is loaded when the last row is
 * shown. Each answer replaces the rows of its page, so a cache-then-network query that answers
 * twice does not double them.
 */
public abstract class ParseRecyclerQueryAdapter<T extends ParseObject, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    public interface OnQueryLoadListener<T> {
        void onLoading();

        void onLoaded(List<T> objects, Exception e);
    }

    static final int OBJECTS_PER_PAGE = 25;

    private final ParseQueryAdapter.QueryFactory<T> mQueryFactory;
    private final boolean mPaginationEnabled;
    private final List<T> mItems = new ArrayList<>();
    private final List<OnQueryLoadListener<T>> mListeners = new ArrayList<>();
    private int mCurrentPage = 0;
    private boolean mHasNextPage = false;
    private boolean mLoading = false;

    public ParseRecyclerQueryAdapter(ParseQueryAdapter.QueryFactory<T> queryFactory, boolean paginationEnabled) {
        mQueryFactory = queryFactory;
        mPaginationEnabled = paginationEnabled;
    }

    public void loadObjects() {
        loadPage(0);
    }

    private void loadPage(final int page) {
        ParseQuery<T> query = mQueryFactory.create();
        if (mPaginationEnabled) {
            // One row more than a page tells whether a next page exists.
            query.setLimit(OBJECTS_PER_PAGE + 1);
            query.setSkip(page * OBJECTS_PER_PAGE);
        }
        mLoading = true;
        for (OnQueryLoadListener<T> listener : mListeners) {
            listener.onLoading();
        }
        query.findInBackground((objects, e) -> {
            mLoading = false;
            if (e == null) {
                int first = page * OBJECTS_PER_PAGE;
                while (mItems.size() > first) {
                    mItems.remove(mItems.size() - 1);
                }
                mHasNextPage = mPaginationEnabled && objects.size() > OBJECTS_PER_PAGE;
                mItems.addAll(mHasNextPage ? objects.subList(0, OBJECTS_PER_PAGE) : objects);
                mCurrentPage = page;
                notifyDataSetChanged();
            }
            for (OnQueryLoadListener<T> listener : mListeners) {
                listener.onLoaded(objects, e);
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(VH holder) {
        super.onViewAttachedToWindow(holder);
        if (mHasNextPage && !mLoading && holder.getAdapterPosition() == getItemCount() - 1) {
            loadPage(mCurrentPage + 1);
        }
    }

    public void addOnQueryLoadListener(OnQueryLoadListener<T> listener) {
        mListeners.add(listener);
    }

    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * The row that stands for "more to load"; subclasses give their own.
     */
    public View getNextPageView(View v, ViewGroup parent) {
        return v;
    }
}
