/*
 * Shows a list of Contact objects as RecyclerView rows, each with a display name, an avatar and a
 * verified badge. The adapter keeps the caller's list by reference, so the owner and the adapter
 * share one set of data. Taps on a row or an avatar go to an optional OnContactListener along with
 * the contact bound to that row.
 */
package com.vellevan.wallet.pay;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vellevan.wallet.R;
import com.vellevan.wallet.model.Contact;
import com.orhanobut.logger.Logger;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * This is the caller's own list, not a copy. ContactsActivity passes its contactList here, so
	 * clearing that list also empties what this adapter reports.
	 */
	private List<Contact> mContacts;
	private OnContactListener mOnContactListener;

	public ContactAdapter(Context context, @NonNull List<Contact> Contacts) {
		mContext = context;
		mContacts = Contacts;
		Logger.i("dafds   ds   " + Contacts);
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Once a list is held, it is refilled in place rather than replaced. The list given to the
	 * constructor therefore ends up with the new contents too. Given the held list itself, it is
	 * only redrawn.
	 */
	public void changeData(List<Contact> list) {
		// If no list is held yet, the given list is taken by reference, with no copying.
		if (mContacts == null) {
			mContacts = list;
		} else if (mContacts != list) {
			// The identity check above matters here: if the held list were also the argument,
			// clearing it first would leave nothing to copy.
			mContacts.clear();
			mContacts.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView attaches each row itself.
		View view = mInflater.inflate(R.layout.contact_element, parent, false);
		return new ContactHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final Contact contact = mContacts.get(position);
		((ContactHolder) holder).contact_name.setText(contact.getDisplayName());
		boolean verified = contact.isVerified();
		// Both branches set the visibility because holders are recycled. Without the else branch,
		// a row last bound to a verified contact would keep its badge.
		if (verified)
		{
			((ContactHolder) holder).me_verified.setVisibility(View.VISIBLE);
		}
		else
		{
			((ContactHolder) holder).me_verified.setVisibility(View.GONE);
		}
		Uri uri = Uri.parse(contact.getAvatar());
		((ContactHolder) holder).avatar.setImageURI(uri);
		((ContactHolder) holder).ll_item_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnContactListener != null) {
					mOnContactListener.onContactClick(contact);
				}
			}
		});

		((ContactHolder) holder).avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnContactListener != null) {
					mOnContactListener.onContactAvatarClick(contact);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mContacts.size();

	}
	public void setOnContactListener(OnContactListener onContactListener){
		mOnContactListener = onContactListener;
	}
	/**
	 * Finds the row's views once, when the row is inflated, so that binding only sets values.
	 */
	static class ContactHolder extends RecyclerView.ViewHolder{
		TextView contact_name;
		SimpleDraweeView avatar;
		ImageView me_verified;
		LinearLayout ll_item_click;
		public ContactHolder(View itemView) {
			super(itemView);
			contact_name = itemView.findViewById(R.id.contact_name);
			avatar = itemView.findViewById(R.id.contact_avatar);
			me_verified = itemView.findViewById(R.id.me_verified);
			ll_item_click = itemView.findViewById(R.id.ll_item_click);
		}
	}

	public interface OnContactListener{
		void onContactClick(Contact contact);
		void onContactAvatarClick(Contact contact);
	}

}
