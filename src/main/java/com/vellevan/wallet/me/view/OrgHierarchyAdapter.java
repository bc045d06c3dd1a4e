/*
 * Shows referred users in a RecyclerView, one row per user with name, phone and referral count.
 * setData replaces the adapter's own list and redraws every row. onBindViewHolder fills a Holder
 * whose three text views were looked up once, when the row was inflated. A tap on a row opens the
 * team screen again through OrgHierarchyNavigator for that user, so the screens can be stacked
 * down the referral tree.
 */
package com.vellevan.wallet.me.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.model.ReferUser;
import com.vellevan.wallet.navigator.OrgHierarchyNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per referred user: name, phone and how many users he referred. A tap opens that user's
 * team.
 */
public class OrgHierarchyAdapter extends RecyclerView.Adapter<OrgHierarchyAdapter.Holder> {

    private final Context mContext;
    /**
     * setData copies the caller's entries into this list, so later adds or removes on the caller's
     * list don't show until setData runs again; a null list makes addAll throw.
     */
    private final List<ReferUser> mUsers = new ArrayList<>();

    public OrgHierarchyAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<ReferUser> users) {
        mUsers.clear();
        mUsers.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the layout's own size parameters apply.
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_org_hierarchy, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ReferUser user = mUsers.get(position);
        holder.name.setText(user.getName());
        holder.phone.setText(user.getPhone());
        // String.valueOf is needed because setText(int) would read the count as a string resource
        // id.
        holder.count.setText(String.valueOf(user.getRecommendCount()));
        // Holders are reused, so the listener is set again on every bind; each bind replaces the
        // user captured by the previous row's listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false marks a level below the signed-in user's own team, and the id chooses
                // whose referred users are shown.
                new OrgHierarchyNavigator(mContext).setParameter(false, user.getId()).navigate();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView phone;
        final TextView count;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.org_item_name);
            phone = itemView.findViewById(R.id.org_item_phone);
            count = itemView.findViewById(R.id.org_item_count);
        }
    }
}
