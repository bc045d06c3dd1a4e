/*
 * Shows a list of title and detail-title text pairs in a RecyclerView, one row per Introduce, all
 * using a single row layout. The adapter keeps a reference to the list it is given, and changeData
 * refills that same list before asking the view to redraw every row.
 */
package com.vellevan.wallet.me.transaction;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellevan.wallet.R;

import java.util.List;

public class TransactionsDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<Introduce> mIntroduces;

    /**
     * The given list is kept by reference, not copied, so the caller's later changes to it appear
     * after the next redraw.
     */
    public TransactionsDetailAdapter(Context context, @NonNull List<Introduce> Introduces) {
        this.mContext = context;
        this.mIntroduces = Introduces;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * When a list is already held, its contents are replaced in place with clear and addAll, which
     * also changes the list the constructor was given. notifyDataSetChanged then rebinds all rows.
     */
    public void changeData(List<Introduce> list) {
        if (mIntroduces == null) {
            mIntroduces = list;
        } else {
            mIntroduces.clear();
            mIntroduces.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever the viewType. Inflating with attachToRoot false
        // leaves attaching the view to the RecyclerView.
        return new TransactionsDetailHolder(mInflater.inflate(R.layout.item_introduce_sell_recyclerview, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Introduce introduce = mIntroduces.get(position);
        ((TransactionsDetailHolder) holder).tv_title.setText(introduce.getTitle());
        ((TransactionsDetailHolder) holder).tv_vdetailTitle.setText(introduce.getDetailTitle());

    }


    @Override
    public int getItemCount() {
        return mIntroduces.size();
    }

    /**
     * Looks up the two text views once per inflated row, so binding does not search the layout
     * again.
     */
    static class TransactionsDetailHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_vdetailTitle;

        public TransactionsDetailHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_item_introduce_listview_title);
            tv_vdetailTitle = itemView.findViewById(R.id
                    .tv_item_introduce_listview_detailtitle);
        }
    }

    public static class Introduce {
        private String title;
        private String detailTitle;

        public Introduce(String title, String detailTitle) {
            this.title = title;
            this.detailTitle = detailTitle;
        }

        public Introduce() {
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDetailTitle() {
            return detailTitle;
        }

        public void setDetailTitle(String detailTitle) {
            this.detailTitle = detailTitle;
        }
    }
}
