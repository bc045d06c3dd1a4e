package com.vellevan.wallet.me;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.Contact;

/**
 * Shows a wallet address (the contact's publickey) as text and as a QR code holding just the
 * address, which the scan screen reads back. Extras: "contact" (Contact) and "isMe" (true for
 * the user's own address, from MyAccountActivity and AccountDetailActivity).
 */
public class WalletAddressActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_address);

        Contact contact = (Contact) getIntent().getSerializableExtra("contact");
        boolean isMe = getIntent().getBooleanExtra("isMe", false);
        ((TextView) findViewById(R.id.title_text)).setText(isMe ? "我的钱包地址" : "钱包地址");

        String address = contact == null ? "" : contact.getPublickey();
        ((TextView) findViewById(R.id.wallet_address_text)).setText(address);

        // The image is 200dp square in the layout; the QR bitmap is drawn at that pixel size.
        int size = (int) (200 * getResources().getDisplayMetrics().density);
        Bitmap qr = CodeUtils.createImage(address, size, size, null);
        if (qr != null) {
            ((ImageView) findViewById(R.id.wallet_address_qr)).setImageBitmap(qr);
        }
    }

    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }
}
