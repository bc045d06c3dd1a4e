/*
 * Placeholder view that shows one of four states in place of missing content: a bare logo, a
 * no-data message, an error message, or a spinner with text. setModel rebuilds the only child from
 * the state and the settings read at construction (messages, text sizes and colors, image) and
 * centers it; the later setters only change the current child by its android ids. Clicks on the
 * whole view go to the listener from bindRetryListener. bindList wraps an AdapterView so this view
 * serves as its empty view.
 */
package com.vellevan.wallet.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.garvevex.lib.util.ScreenTools;
import com.garvevex.lib.util.StringUtil;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

import org.apache.http.util.TextUtils;

/**
 * 通用View  一般用于无数据 错误信息展示
 */

public class CommonView extends FrameLayout implements View.OnClickListener {
    /**
     * Shared by every setModel call; each call sets the gravity to center and reuses it for the
     * new child.
     */
    private FrameLayout.LayoutParams layoutParams
            = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * 枚举错误模式
     */
    public enum Model {
        /**
         * 不提供任何信息播报
         */
        DefaultBg,
        /**
         * 提供无数据信息播报
         */
        NoData,
        /**
         * 无网络或网络错误的错误信息播报
         */
        DataError,
        /**
         * loading
         */
        Loading,
    }


    @Override
    public void onClick(View v) {
        // Receives clicks anywhere on this view, since setModel registers it on itself; with no
        // retry listener nothing happens.
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }

    public CommonView(Context context) {
        super(context);
        // This constructor reads no attributes. The messages stay empty; the sizes, colors and
        // image take the fallbacks the attribute constructor uses.
        textSize1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
        textSize2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());
        textColor1 = getResources().getColor(R.color.text_title);
        textColor2 = getResources().getColor(R.color.text_hint);
        // Relies on MyApplication.getContext(), which is null until MyApplication.onCreate has
        // run.
        drawable = MyApplication.getContext().getResources().getDrawable(R.drawable.launch_logo);
        setModel(Model.DefaultBg);
    }

    public CommonView(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0.
        this(context, attrs, 0);

    }

    /**
     * The current state's child; replaced on each setModel.
     */
    private View mContentView;
    private View.OnClickListener mOnClickListener;

    private Model model = Model.DefaultBg;
    /**
     * Empty by default; read from attributes they may be null when not set.
     */
    private String msg1 = "";
    private String msg2 = "";
    private String retryMsg;
    private float textSize1;
    private float textSize2;
    private int textColor1;
    private int textColor2;
    private boolean showRetry;
    private Drawable drawable;
    public CommonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonView);
            // cvModel is the Model ordinal: 0 DefaultBg, 1 NoData, 2 DataError, 3 Loading. A
            // value of 4 or more throws ArrayIndexOutOfBoundsException.
            int modelInt = typedArray.getInt(R.styleable.CommonView_cvModel, 0);
            model = Model.values()[modelInt];
            msg1 = typedArray.getString(R.styleable.CommonView_cvMsg1);
            msg2 = typedArray.getString(R.styleable.CommonView_cvMsg2);
            retryMsg = typedArray.getString(R.styleable.CommonView_cvRetryMsg);
            showRetry = typedArray.getBoolean(R.styleable.CommonView_cvShowRetry, false);
            // Sizes are in pixels; 15sp and 13sp are the fallbacks used when the size attributes
            // are absent.
            textSize1 = typedArray.getDimension(R.styleable.CommonView_cvTextSize1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
            textSize2 = typedArray.getDimension(R.styleable.CommonView_cvTextSize2, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
            textColor1 = typedArray.getColor(R.styleable.CommonView_cvTextColor1, getContext().getResources().getColor(R.color.text_title));
            textColor2 = typedArray.getColor(R.styleable.CommonView_cvTextColor2, getContext().getResources().getColor(R.color.text_hint));
            drawable = typedArray.getDrawable(R.styleable.CommonView_cvImage);
            if(drawable == null) {
                drawable = MyApplication.getContext().getResources().getDrawable(R.drawable.launch_logo);
            }
            typedArray.recycle();
        }
        // Builds the child for the model read from attributes, or DefaultBg when attrs is null.
        setModel(model);
    }


    public void setModel(Model model) {
        // The click listener is set even for a null model, which leaves the current child as it
        // is.
        setOnClickListener(this);
        if (model == null) {
            return;
        }
        this.model = model;
        // The old child is removed before the new one is added, so the view holds one child at a
        // time.
        removeAllViews();
        mContentView = null;
        switch (model) {
            case DefaultBg:
                mContentView = createCommon();
                break;
            case NoData:
                mContentView = createNoDataView();
                break;
            case DataError:
                mContentView = createDataErrorView();
                break;
            case Loading:
                mContentView = createLoadingView();
                break;
        }
        layoutParams.gravity = Gravity.CENTER;
        addView(mContentView, layoutParams);
    }

    /**
     * Changes only the current text1 view and ignores an empty string; the msg1 field is not
     * updated, so a later setModel shows the earlier message again.
     */
    public void setMsg1(String msg1) {
        if (!TextUtils.isEmpty(msg1)) {
            TextView textView = findViewById(android.R.id.text1);
            if (textView != null) {
                textView.setText(msg1);
            }
        }
    }

    /**
     * Sets the icon in the current child; null is ignored, and the Loading state has no icon.
     */
    public void setImage(Drawable drawable) {
        if (drawable != null) {
            ImageView imageView = findViewById(android.R.id.icon);
            if (imageView != null) {
                imageView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Takes a string resource id; the Loading state also has a text1 view.
     */
    public void setText1(int id) {
        TextView textView = findViewById(android.R.id.text1);
        if (textView != null) {
            textView.setText(id);
        }
    }

    /**
     * Has an effect only when msg2 had content at build time, since text2 exists only then.
     */
    public void setText2(int id) {
        TextView textView = findViewById(android.R.id.text2);
        if (textView != null) {
            textView.setText(id);
        }
    }

    /**
     * Logo image over text1, plus text2 only when msg2 has content. Sizes are pixel values applied
     * with COMPLEX_UNIT_PX, so they are not scaled again; each text has 10 px padding above.
     */
    @NonNull
    public View createDataErrorView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        ImageView imageView = createCommon();
        // Replaces the launch_logo set by createCommon with the configured image.
        imageView.setImageDrawable(drawable);
        linearLayout.addView(imageView);

        TextView textView1 = createTextView(android.R.id.text1);
        // Example: with msg1 empty the text is common_net_data_error; with msg1 set, msg1 is
        // shown.
        textView1.setText(StringUtil.isEmpty(msg1) ? getContext().getString(R.string.common_net_data_error) : msg1);
        textView1.setPadding(0, 10, 0, 0);
        linearLayout.addView(textView1);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1);
        textView1.setTextColor(textColor1);
        if(StringUtil.isNoNull(msg2)) {
            TextView textView2 = createTextView(android.R.id.text2);
            textView2.setTextColor(textColor2);
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
            textView2.setText(msg2);
            textView2.setPadding(0, 10, 0, 0);
            linearLayout.addView(textView2);
        }
        if (showRetry) {
        }
        return linearLayout;
    }

    @NonNull
    public View createNoDataView() {
        // Reuses the error layout and only swaps the text1 fallback: an empty msg1 gives
        // common_no_data instead of common_net_data_error.
        View view = createDataErrorView();
        TextView text1 = view.findViewById(android.R.id.text1);
        text1.setText(StringUtil.isEmpty(msg1) ? getContext().getString(R.string.common_no_data) : msg1);
        return view;
    }

    @NonNull
    public View createLoadingView() {
        // A 16dp spinner to the left of text1, with a 30 px gap before the text.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);

        ProgressBar progressBar = new ProgressBar(getContext());
        // Indeterminate circular drawable in mainColor with a stroke width of 5 and rounded ends.
        Drawable drawable = new CircularProgressDrawable.Builder(getContext())
                .color(getResources().getColor(R.color.mainColor))
                .sweepSpeed(1f)
                .strokeWidth(5f)
                .style(CircularProgressDrawable.Style.ROUNDED)
                .build();

        progressBar.setIndeterminateDrawable(drawable);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ScreenTools.dip2px(getContext(), 16), ScreenTools.dip2px(getContext(), 16));
        linearLayout.addView(progressBar, layoutParams);
        TextView textView1 = createTextView(android.R.id.text1);
        textView1.setText(StringUtil.isEmpty(msg1) ? getContext().getString(R.string.data_loading) : msg1);
        textView1.setTextColor(getResources().getColor(R.color.text_hint));
        textView1.setPadding(30, 0, 0, 0);
        linearLayout.addView(textView1);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1);
        textView1.setTextColor(textColor1);
        return linearLayout;
    }

    @NonNull
    public ImageView createCommon() {
        ImageView imageView = new ImageView(getContext());
        imageView.setId(android.R.id.icon);
        imageView.setImageResource(R.drawable.launch_logo);
        return imageView;
    }

    /**
     * Centered text view with the given id, so the setters can find it through findViewById.
     */
    public TextView createTextView(int id) {
        TextView textView = new TextView(getContext());
        textView.setId(id);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Stored as is; clicks reach it through onClick.
     */
    public void bindRetryListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Needs the icon view, present in DefaultBg, NoData and DataError; in Loading findViewById
     * returns null and this throws NullPointerException, as does clearAnim.
     */
    public void startAnim(Animation animation) {
        findViewById(android.R.id.icon).startAnimation(animation);
    }

    public void clearAnim() {
        findViewById(android.R.id.icon).clearAnimation();
    }

    /**
     * Must be called once the list has a ViewGroup parent; otherwise the new view is returned but
     * never added nor set as the empty view. When the adapter is empty, AdapterView shows the
     * empty view and hides itself.
     */
    public static CommonView bindList(AdapterView adapterView) {
        if (adapterView == null) throw new IllegalArgumentException("AdapterView must be not null");

        Context context = adapterView.getContext();

        // Uses the one-argument constructor, so it starts in DefaultBg with the default sizes,
        // colors and image.
        CommonView commonView = new CommonView(adapterView.getContext());

        ViewParent parent = adapterView.getParent();
        if (parent instanceof ViewGroup) {
            // The wrapper takes the list's place and layout params; the list fills the wrapper.
            int index = ((ViewGroup) parent).indexOfChild(adapterView);
            ViewGroup.LayoutParams params = adapterView.getLayoutParams();
            ((ViewGroup) parent).removeView(adapterView);

            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.addView(commonView);
            frameLayout.addView(adapterView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) parent).addView(frameLayout, index, params);
            adapterView.setEmptyView(commonView);
        }
        return commonView;
    }
}
