/*
 * Stand-in for the EasyRecyclerView library (com.jude:easyrecyclerview 4.x), which no registry
 * serves. Written for this project on the support library's RecyclerView.
 */
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of a RecyclerArrayAdapter: inflates its layout and is handed its item in setData.
 */
public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(ViewGroup parent, int res) {
        super(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    /**
     * Shows the item at this row; subclasses fill their views here.
     */
    public void setData(M data) {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) itemView.findViewById(id);
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    /**
     * The item's index in the adapter's data (the adapter has no headers).
     */
    protected int getDataPosition() {
        return getAdapterPosition();
    }
}
