/*
 * Shows one product's detail and lets the user start a purchase. The product handed in by the
 * intent supplies the id the presenter queries with. The answer arrives in onProductDetailBack,
 * which replaces the held product and fills the views, and the buy button passes whichever product
 * is held at that moment to the purchase screen. The presenter is attached in onCreate and
 * detached in onDestroy.
 */
package com.vellevan.wallet.buy.view;

import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.vellevan.wallet.R;
import com.vellevan.wallet.buy.presenter.DetailPresenter;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.Product;
import com.vellevan.wallet.navigator.JoinBuyNavigator;
import com.garvevex.lib.util.ScreenTools;
import com.garvevex.lib.util.ToastUtils;

public class ProductDetailActivity extends BaseActivity implements ProductDetailView {

    @BindView(R.id.product_image)
    ImageView     imageView;
    Product       product;
    DetailPresenter presenter = new DetailPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra may be absent, leaving product null; getProductId then sends an empty id.
        product = (Product) getIntent().getSerializableExtra("Extra_KEY");
        setContentView(R.layout.activity_product_detail);
        presenter.attachView(this);
        // The query reads its id back through getProductId, so product must be set before this
        // call.
        presenter.queryProductInfo();
    }

    @Override
    public void showLoading() {
        mViewHelper.show(R.id.loadingPanel);
    }

    @Override
    public void dismissLoading() {
        super.dismissLoading();
        mViewHelper.gone(R.id.loadingPanel);
    }

    @Override
    protected void initViews() {
        super.initViews();
        int width = ScreenTools.getScreenWidth();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Image height is half the screen width, for example a 1080-pixel-wide screen gives 540
        // pixels, a 2:1 box.
        params.height = width / 2;
        imageView.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public String getProductId() {
        return product != null ? product.getId() : "";
    }

    @Override
    public void onProductDetailBack(Product product) {
        // No product in the answer keeps the one passed in, and the user is told.
        if (product == null) {
            ToastUtils.showToast(this, R.string.product_illegality);
            return;
        }
        // Keeping the fetched product means the buy button forwards the full detail rather than
        // the object from the intent.
        this.product = product;
        try {
            // A missing carousel path yields a null URI instead of parsing null.
            Uri uri = product.getCarouselImagePath() == null ? null : Uri.parse(product.getCarouselImagePath());
            imageView.setImageURI(uri);
            mViewHelper.setText(R.id.product_title, product.getProductName());
            mViewHelper.setText(R.id.product_price_text, product.getPrice());
            mViewHelper.setText(R.id.product_price_text, product.getPrice());
            mViewHelper.setText(R.id.product_berif, product.getProductSummary());
            mViewHelper.setText(
                    R.id.product_exchange_text,
                    getString(R.string.product_exchange_rate_detail, product.getExchangeRate(),
                            product.getFeeRate())
            );
        } catch (Exception e) {
        }
    }

    @OnClick(R.id.join_by)
    protected void toBuy() {
        // Before a detail reply arrives, this forwards the product from the intent, which may be
        // null.
        new JoinBuyNavigator(this)
                .setParameter(product)
                .navigate();
    }
}
