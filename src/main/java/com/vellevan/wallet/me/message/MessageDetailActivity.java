/*
 * Shows one message in full. The Message arrives in the launch Intent under "item", as
 * MessageActivity sends it, and its title, content and creation time fill three text views.
 */
package com.vellevan.wallet.me.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.Message;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.DateUtil;

public class MessageDetailActivity extends BaseActivity {
    private final String TAG = MessageDetailActivity.class.getSimpleName();

    private MessageDetailActivity self = this;
    private DataStoreModel dataStoreModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        dataStoreModel = DataStoreModel.getInstance(this);
        initData();
    }

    private void initData(){
        TextView tv_title = findViewById(R.id.tv_title);
        // tv_title2 holds the date and tv_title3 holds the content.
        TextView tv_date = findViewById(R.id.tv_title2);
        TextView tv_content = findViewById(R.id.tv_title3);

        Intent intent = getIntent();
        Message message = (Message)intent.getExtras().getSerializable("item");

        tv_title.setText(message.getTitle());
        tv_content.setText(message.getContent());

        // createdAt goes through Long.valueOf and is shown down to the second, unlike the list
        // row, which shows only month and day.
        tv_date.setText(DateUtil.formatDate("yyyy-MM-dd HH:mm:ss", Long.valueOf(message.getCreatedAt())));
    }

    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }

}
