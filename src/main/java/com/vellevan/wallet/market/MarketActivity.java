/*
 * Shows a market screen. On creation it sends four requests through the shared DataStoreModel: the
 * latest notice, the market quote, the app version and the banners. Each request has its own
 * RestCallback that writes into the views. The quote callback rebuilds the one-row mAllMarket list
 * and gives it to a new MarketAdapter. The notice callback keeps the first Message for
 * onReceiverClicked, and the banner callback shows the first banner, which opens a URL when
 * tapped. The version callback may show a blocking update dialog, and the tab buttons hand off to
 * other sections and finish this screen.
 */
package com.vellevan.wallet.market;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.me.message.MessageDetailActivity;
import com.vellevan.wallet.model.Banner;
import com.vellevan.wallet.model.Market;
import com.vellevan.wallet.model.Message;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;
import com.vellevan.wallet.network.ResultCode;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;

public class MarketActivity extends BaseActivity {

    private String TAG = "MarketActivity";
    private DataStoreModel mDataStoreModel;
    /**
     * Lets the anonymous callbacks and listeners pass the activity as a Context without writing
     * MarketActivity.this.
     */
    private MarketActivity self = this;

    public static boolean isForeground = false;

    /**
     * Holds at most one Market after a successful quote reply; the adapter built in
     * refreshRecyclerView wraps this same list, so it is cleared and refilled in place.
     */
    private List<Market> mAllMarket = new ArrayList<>();

    private MarketAdapter mMarketAdapterr;
    private RecyclerView mMarket_list_RecyclerView;

    private TextView mTv_title;
    /**
     * Set only by a notice reply whose data array has at least one element; while it is null,
     * onReceiverClicked ignores taps.
     */
    private Message mMessage;

    /**
     * Parses the notice reply with fastjson; on the success code the first array element becomes
     * mMessage and its title fills mTv_title, while an empty array, another code or a network
     * error each put a fixed fallback text in the title.
     */
    private RestCallback messageCallback = new RestCallback() {
        @Override
        public void success(Object o, String s, List<Cookie> list) throws JSONException {
            com.alibaba.fastjson.JSONObject ob = com.alibaba.fastjson.JSON.parseObject(o.toString());
            Logger.d(ob);
            int code = ob.getIntValue("code");
            if (code == ResultCode.SUCCESS) {
                JSONArray data = ob.getJSONArray("data");
                if (data.size() > 0) {
                    mMessage = data.getObject(0, Message.class);
                    mTv_title.setText(mMessage.getTitle());
                } else {
                    mTv_title.setText("暂无公告");
                }
            } else {
                mTv_title.setText("解析错误");
            }
        }

        @Override
        public void error(String s) {
            Log.d(TAG, s);
            mTv_title.setText("网络连接错误");
        }
    };
    /**
     * Builds the single quote row. A non-empty data object supplies the seven string fields; a
     * missing key makes getString throw, which the catch reports through Util.showExceptionError.
     * An empty data object gives a row of "----" placeholders, the value MarketAdapter tests to
     * show a blank quote.
     */
    private RestCallback callback = new RestCallback() {
        @Override
        public void success(Object o, String s, List<Cookie> list) throws JSONException {
            try {
                org.json.JSONObject ob = new org.json.JSONObject(o.toString());
                Log.d(TAG, "callback " + o.toString());
                int code = ob.getInt("code");
                if (code == ResultCode.SUCCESS) {
                    // Cleared first so that each new reply replaces the row instead of adding a
                    // second one.
                    mAllMarket.clear();
                    org.json.JSONObject data = ob.getJSONObject("data");
                    Market market = new Market();
                    if (data.length() > 0) {
                        market.setAmount(data.getString("amount"));
                        market.setCount(data.getString("count"));
                        market.setHigh(data.getString("high"));
                        market.setLast(data.getString("last"));
                        market.setLow(data.getString("low"));
                        market.setOpen(data.getString("open"));
                        market.setPct(data.getString("pct"));
                    } else {
                        String placeholder = "----";
                        market.setAmount(placeholder);
                        market.setCount(placeholder);
                        market.setHigh(placeholder);
                        market.setLast(placeholder);
                        market.setLow(placeholder);
                        market.setOpen(placeholder);
                        market.setPct(placeholder);
                    }
                    mAllMarket.add(market);
                    refreshRecyclerView();
                } else {
                    // The list and the view stay as they were, because clearing happens only on
                    // the success path.
                    Util.showRespondError(ob, self);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.showExceptionError(e, self);
            }

        }

        @Override
        public void error(String s) {
            Log.d(TAG, s);
            ToastUtils.showToast(self, s);
        }
    };

    /**
     * initBanner runs only when the success reply carries at least one banner; otherwise the
     * banner view is left untouched.
     */
    private RestCallback getBannerCallback = new RestCallback() {
        @Override
        public void success(Object o, String s, List<Cookie> list) throws JSONException {
            try {
                org.json.JSONObject ob = new org.json.JSONObject(o.toString());
                Logger.d(ob);
                int code = ob.getInt("code");
                if (code == ResultCode.SUCCESS) {
                    List<Banner > data = JSON.parseArray(ob.getString("data"), Banner.class);
                    if(data.size()>0){
                        initBanner(data);
                    }
                }
            } catch (JSONException e) {

            }
        }

        @Override
        public void error(String s) {
            Log.d(TAG, s);
        }
    };

    /**
     * The versions are compared part by part between the dots, a longer number part being the
     * larger, so 1.10 is newer than 1.9. The dialog appears only when the server value is newer
     * than the installed one, and not once this screen is finishing (a tab switch).
     */
    private RestCallback newVersionCallback = new RestCallback() {
        @Override
        public void success(Object o, String s, List<Cookie> list) throws JSONException {
            try {
                org.json.JSONObject ob = new org.json.JSONObject(o.toString());
                Logger.d(ob);
                int code = ob.getInt("code");
                if (code == ResultCode.SUCCESS) {
                    org.json.JSONObject data = ob.getJSONObject("data");
                    String newVersion = data.getString("android");
                    String oldVersion = Util.getVersion(self);
                    Logger.d(oldVersion);
                    String[] olds = oldVersion.split("\\."), news = newVersion.split("\\.");
                    int cmp = 0;
                    // The loop stops at the first differing part and treats a missing part as "0":
                    // installed "2.0" against server "2.0.1" compares "2"/"2", then "0"/"0", then
                    // "0"/"1", which gives -1, so the dialog is shown.
                    for (int i = 0; cmp == 0 && i < Math.max(olds.length, news.length); i++) {
                        String oldPart = i < olds.length ? olds[i] : "0", newPart = i < news.length ? news[i] : "0";
                        cmp = oldPart.length() != newPart.length() ? oldPart.length() - newPart.length() : oldPart.compareTo(newPart);
                    }
                    if(cmp<0 && !isFinishing()){
                        showNewVersion(newVersion);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void error(String s) {

        }
    };

    /**
     * The dialog cannot be cancelled, so OK is the only way to close it; its empty listener only
     * lets the dialog close, and nothing else happens.
     */
    private void showNewVersion(String version) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                self);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle("版本更新");
        alertBuilder.setMessage("检测到新版本 " + version + "，请尽快更新。");
        alertBuilder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog alert = alertBuilder.create();

        alert.show();
    }

    /**
     * Makes a new adapter on every reply instead of notifying the old one;
     * mMarket_list_RecyclerView must already be set by initView.
     */
    private void refreshRecyclerView() {
        Logger.i("kjkhkj  " + mAllMarket);
        Log.d(TAG, "callback: dkdsfksf   ===   " + mAllMarket + "  ddd  " + mAllMarket.size());
        mMarketAdapterr = new MarketAdapter(self, mAllMarket);
        mMarket_list_RecyclerView.setAdapter(mMarketAdapterr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
        mTv_title = findViewById(R.id.tv_title);

        // initView runs after the four requests are sent, so the quote reply must be handled after
        // onCreate has finished for refreshRecyclerView to find the list view.
        mDataStoreModel = DataStoreModel.getInstance(this);
        getMessage();
        mDataStoreModel.market("market", callback);
        mDataStoreModel.newVersion(newVersionCallback);
        mDataStoreModel.getBanner(getBannerCallback);
        initView();
    }

    /**
     * Uses only the first banner. The height is 0.4533333333333333 times the screen width: a width
     * of 1080 px gives 489.6, which is truncated to 489. That value replaces the screen height
     * read just before.
     */
    private void initBanner(List<Banner> data) {
        com.youth.banner.Banner banner = findViewById(R.id.banner);
        banner.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        double scale = 0.4533333333333333;
        height = (int) (scale * width);
        layoutParams.height = height;
        banner.setLayoutParams(layoutParams);
        banner.setImageLoader(new GlideImageLoader());
        // A one-element list kept by the click listener, so a tap at any position opens the first
        // banner's URL.
        final List<Banner> images = new ArrayList<>();
        images.add(data.get(0));
        banner.setImages(images);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Logger.d(position);
                Banner banner = images.get(0);
                goToDetail(banner.getUrl());
            }
        });
        banner.start();
    }

    /**
     * Reuses this activity's launch intent and redirects it to ADDetailActivity, so any extras it
     * already carried go along with url; zero animations make the switch instant.
     */
    private void goToDetail(String path) {
            Intent intent = getIntent();
            intent.setClass(self, ADDetailActivity.class);
            intent.putExtra("url", path);
            startActivity(intent);
            overridePendingTransition(0, 0);
    }

    /**
     * Banner loader built on Fresco. createImageView gives a SimpleDraweeView with a placeholder
     * and centre-crop scaling. displayImage needs each image item to be a Banner, casts it and
     * loads its image URL.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Banner ban = (Banner) path;
            Uri uri = Uri.parse(ban.getImageUrl());     //自己定义的对象，私有数据模型
            imageView.setImageURI(uri);
        }

        @Override
        public ImageView createImageView(Context context) {
            //用fresco加载
            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(context);
            GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
            hierarchy.setPlaceholderImage(R.drawable.default_market_load_icon);
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            return simpleDraweeView;
        }
    }


    /**
     * A LinearLayoutManager must be attached before refreshRecyclerView sets an adapter, or no
     * rows are laid out.
     */
    private void initView() {
        mMarket_list_RecyclerView = findViewById(R.id.market_list_RecyclerView);
        mMarket_list_RecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void getMessage() {
        mDataStoreModel.getMessage("new", 0, messageCallback);
    }

    /**
     * Each tab handler hands off through Util and then finishes this activity, so it does not stay
     * on the back stack.
     */
    public void onMyAccountClicked(View view) {
        Util.switchToMyAccount(this);
        finish();
    }

    public void onPaymentActivityClicked(View view) {
        Util.switchToPayment(this);
        finish();
    }

    public void onTradeActivityClicked(View view) {
        Util.switchToTrade(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        // keep the app running in the background instead of closing it
        moveTaskToBack(true);
    }

    /**
     * Hides the soft keyboard when a tap ends outside the EditText that had focus before the
     * event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // hide soft keyboard
        View v = getCurrentFocus();
        // The event is dispatched first so the tap itself is handled; the focus taken before
        // dispatch decides whether an EditText was being edited.
        boolean ret = super.dispatchTouchEvent(ev);
        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates. For a view
            // with left 20 drawn at screen x 40, a tap at raw x 30 gives 30 + 20 - 40 = 10. That
            // is left of 20, so the keyboard is hidden.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
                    .getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
        return ret;
    }

    /**
     * Opens the stored notice in MessageDetailActivity through the reused launch intent; before a
     * notice with data arrives, the tap does nothing.
     */
    public void onReceiverClicked(View view) {
        if (mMessage != null) {
            Intent intent = getIntent();
            intent.setClass(self, MessageDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", mMessage);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

}
