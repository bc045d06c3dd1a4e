/*
 * Looks up each id under the root again on every call, with no caching, so views added to the root
 * later are found too. setText, setImage and setTextColor act only when the found view has the
 * needed type; show and gone act on any view found.
 */
package com.garvevex.lib.view;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Sets text, images, colours and visibility of the views under one root by id. Ids that the root
 * does not hold are skipped.
 */
public class ViewHelper {

    private final View mRoot;

    public ViewHelper(View root) {
        mRoot = root;
    }

    public void setText(int id, CharSequence text) {
        View view = mRoot.findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /**
     * getText keeps any styling in the string resource, which getString would drop.
     */
    public void setText(int id, int stringRes) {
        setText(id, mRoot.getContext().getText(stringRes));
    }

    public void show(int... ids) {
        setVisibility(View.VISIBLE, ids);
    }

    public void gone(int... ids) {
        setVisibility(View.GONE, ids);
    }

    public void setImage(int id, int drawableRes) {
        View view = mRoot.findViewById(id);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(drawableRes);
        }
    }

    public void setTextColor(int id, int colorRes) {
        View view = mRoot.findViewById(id);
        // colorRes is a resource id, not a colour value; it is resolved through the root's
        // context.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(ContextCompat.getColor(mRoot.getContext(), colorRes));
        }
    }

    /**
     * An empty ids array does nothing, and ids that are not found are passed over.
     */
    private void setVisibility(int visibility, int... ids) {
        for (int id : ids) {
            View view = mRoot.findViewById(id);
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }
}
