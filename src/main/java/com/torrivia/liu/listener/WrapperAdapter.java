/*
 * Exposes the RecyclerView adapter that sits inside a wrapping adapter.
 */
package com.torrivia.liu.listener;

import android.support.v7.widget.RecyclerView;

public interface WrapperAdapter {
    RecyclerView.Adapter getWrappedAdapter();
}
