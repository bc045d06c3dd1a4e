/*
 * Binds one row of the message list: the message_element layout shows a Message's title, content
 * and creation date as month and day.
 */
package com.vellevan.wallet.me.message;

import android.view.ViewGroup;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.model.Message;
import com.vellevan.wallet.utils.DateUtil;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class MessageViewHolder extends BaseViewHolder<Message> {

    private TextView tv_amount,tv_amount_des,tv_date;

    public MessageViewHolder(ViewGroup parent) {
        super(parent, R.layout.message_element);
        // $ looks up the view by id inside this row's layout.
        tv_amount = $(R.id.tv_amount);
        tv_amount_des = $(R.id.tv_amount_des);
        tv_date = $(R.id.tv_date);
    }

    @Override
    public void setData(Message data) {
        // In this row, tv_amount holds the title and tv_amount_des holds the content.
        tv_amount.setText(data.getTitle());
        tv_amount_des.setText(data.getContent());

        tv_date.setText(DateUtil.formatDate("MM-dd", Long.valueOf(data.getCreatedAt())));
    }

}
