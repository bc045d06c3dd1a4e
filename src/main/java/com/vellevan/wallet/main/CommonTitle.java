/*
 * Title bar view that inflates its layout into itself, binds the back button, title and right-hand
 * text, and fills them from XML attributes. The attribute constructors read ctTitle,
 * ctShowRightText and ctRightText before initViews uses them; the one-argument constructor reads
 * none, so the right text stays hidden. The left button runs a set listener, or by default calls
 * onBackPressed on an Activity context.
 */
package com.vellevan.wallet.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.vellevan.wallet.R;
import com.garvevex.lib.util.StringUtil;

public class CommonTitle extends FrameLayout implements BaseCustomView {
    @BindView(R.id.left_button)
    ImageView leftButton;
    @BindView(R.id.title_text)
    TextView title;
    @BindView(R.id.right_small_text)
    TextView rightText;
    /**
     * Read from attributes; null when absent.
     */
    String titleStr;
    String rightStr;
    private boolean showRightText;
    private Context mContext;
    public CommonTitle(@NonNull Context context) {
        super(context);
        initViews();
    }

    public CommonTitle(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        getAttrs(context, attrs);
        initViews();
    }

    public CommonTitle(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getAttrs(context, attrs);
        initViews();
    }

    /**
     * Must run before initViews, which reads these fields; the TypedArray is recycled after
     * reading.
     */
    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonTitle);
        titleStr = ta.getString(R.styleable.CommonTitle_ctTitle);
        showRightText = ta.getBoolean(R.styleable.CommonTitle_ctShowRightText, false);
        rightStr = ta.getString(R.styleable.CommonTitle_ctRightText);
        ta.recycle();
    }


    @Override
    public void injectViews() {
        ButterKnife.bind(this);
    }

    @Override
    public void initViews() {
        mContext = getContext();
        inflate(mContext, R.layout.view_common_title, this);
        injectViews();
        if (StringUtil.isNoNull(titleStr)) {
            title.setText(titleStr);
        }
        // Hidden unless ctShowRightText is true; a null rightStr then shows no text.
        rightText.setVisibility(showRightText ? VISIBLE : GONE);
        if (showRightText) {
            rightText.setText(rightStr);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @OnClick(R.id.left_button)
    protected void onLeftButtonClick(View view) {
        if (leftClickListener != null) {
            leftClickListener.onClick(view);
        } else {
            // With a listener set, the back default is skipped; a context that is not an Activity,
            // such as a wrapper, gets no action.
            if(mContext instanceof Activity) {
                ((Activity) mContext).onBackPressed();
            }
        }
    }

    private OnClickListener leftClickListener;

    public void setOnLeftClickListener(OnClickListener clickListener) {
        leftClickListener = clickListener;
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Takes a string resource id.
     */
    public void setTitle(int textId) {
        title.setText(textId);
    }
}
