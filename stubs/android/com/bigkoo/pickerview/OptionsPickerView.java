/*
 * Stand-in for the Android-PickerView library (com.bigkoo.pickerview 3.x), which no registry
 * serves. Written for this project on the Android SDK, with only the members the app calls.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-column options picker shown as a single-choice list dialog with 取消 and 确定.
 * 确定 hands the chosen index to the listener as options1 (options2 and options3 are 0).
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title;
        private int cancelColor;
        private int submitColor;
        private int selectOption;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            this.submitColor = color;
            return this;
        }

        /** The list does not wrap around, so this has nothing to set. */
        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            return this;
        }

        public Builder setSelectOptions(int option1) {
            this.selectOption = option1;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder mBuilder;
    private List<T> mItems = new ArrayList<>();
    private int mSelected;

    private OptionsPickerView(Builder builder) {
        mBuilder = builder;
        mSelected = builder.selectOption;
    }

    public void setPicker(List<T> items) {
        mItems = items != null ? items : new ArrayList<T>();
    }

    public void show() {
        String[] labels = new String[mItems.size()];
        for (int i = 0; i < labels.length; i++) {
            T item = mItems.get(i);
            labels[i] = item instanceof IPickerViewData
                    ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        if (mSelected < 0 || mSelected >= labels.length) {
            mSelected = 0;
        }
        AlertDialog dialog = new AlertDialog.Builder(mBuilder.context)
                .setTitle(mBuilder.title)
                .setSingleChoiceItems(labels, mSelected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelected = which;
                    }
                })
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mSelected < mItems.size() && mBuilder.listener != null) {
                            // The view argument is always null here, whereas the library passes
                            // the view that was clicked.
                            mBuilder.listener.onOptionsSelect(mSelected, 0, 0, null);
                        }
                    }
                })
                .show();
        if (mBuilder.cancelColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mBuilder.cancelColor);
        }
        if (mBuilder.submitColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mBuilder.submitColor);
        }
    }
}
