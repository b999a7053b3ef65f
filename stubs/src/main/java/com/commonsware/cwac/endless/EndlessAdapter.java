// Stand-in for CWAC EndlessAdapter (com.commonsware.cwac.endless), which no registry serves.
package com.commonsware.cwac.endless;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a ListAdapter and adds one pending row after its rows while more data may come. Showing
 * that row calls cacheInBackground(); false (or an exception) ends the pending row for good.
 */
public abstract class EndlessAdapter extends BaseAdapter {

    private final ListAdapter mWrapped;
    private View mPendingView;
    private boolean mKeepOnAppending = true;
    private boolean mRunInBackground = true;

    public EndlessAdapter(ListAdapter wrapped) {
        mWrapped = wrapped;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    protected abstract View getPendingView(ViewGroup parent);

    /**
     * Loads more data; true while more may follow.
     */
    protected abstract boolean cacheInBackground() throws Exception;

    protected abstract void appendCachedData();

    protected ListAdapter getWrappedAdapter() {
        return mWrapped;
    }

    /**
     * With false, cacheInBackground() runs on the thread that shows the pending row.
     */
    public void setRunInBackground(boolean runInBackground) {
        mRunInBackground = runInBackground;
    }

    /**
     * Appends the cached data and lets the pending row ask for more when shown again.
     */
    public void onDataReady() {
        appendCachedData();
        mPendingView = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mWrapped.getCount() + (mKeepOnAppending ? 1 : 0);
    }

    private boolean isPending(int position) {
        return position >= mWrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return isPending(position) ? null : mWrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isPending(position) ? -1 : mWrapped.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return mWrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return isPending(position) ? IGNORE_ITEM_VIEW_TYPE : mWrapped.getItemViewType(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPending(position) && mWrapped.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isPending(position)) {
            return mWrapped.getView(position, convertView, parent);
        }
        if (mPendingView == null) {
            mPendingView = getPendingView(parent);
            if (mRunInBackground) {
                final Handler handler = new Handler(Looper.getMainLooper());
                new Thread(() -> {
                    final boolean more = cache();
                    handler.post(() -> {
                        mKeepOnAppending = more;
                        onDataReady();
                    });
                }).start();
            } else if (!cache()) {
                mKeepOnAppending = false;
                notifyDataSetChanged();
            }
        }
        return mPendingView;
    }

    private boolean cache() {
        try {
            return cacheInBackground();
        } catch (Exception e) {
            Log.w("EndlessAdapter", "cacheInBackground failed", e);
            return false;
        }
    }
}
