/*
 * Binds one product to a list row: the holder inflates the row layout, binds its four views, and
 * fills image, name, price and exchange-rate text each time a product is set.
 */
package com.vellevan.wallet.buy.view;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.vellevan.wallet.R;
import com.vellevan.wallet.model.Product;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

public class ProduceViewHolder extends BaseViewHolder<Product> {

    @BindView(R.id.product_image)
    ImageView image;
    @BindView(R.id.product_title)
    TextView  title;
    @BindView(R.id.product_price_text)
    TextView  price;
    @BindView(R.id.product_exchange_text)
    TextView  exchange;

    public ProduceViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_product_list);
        // Binding has to follow the super constructor, which is where itemView is inflated from
        // the row layout.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void setData(Product data) {
        super.setData(data);
        Uri uri = Uri.parse(data.getThumbImagePath());
        image.setImageURI(uri);
        title.setText(data.getProductName());
        price.setText(data.getPrice());
        // The exchange rate is formatted through a string resource, using the row's own context.
        exchange.setText(itemView.getContext().getString(R.string.product_exchange_rate, data
                .getExchangeRate()));
    }
}
