// Stand-in for XPopup's BasePopupView (not served by any registry): a popup view shown inside an
// android.app.Dialog; subclasses give a layout (getImplLayoutId) and set it up in onCreate().
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {

    private int borderRadius;
    private boolean autoOpenSoftInput;
    private View anchor;
    private boolean created;
    private Dialog dialog;

    public BasePopupView(Context context) {
        super(context);
    }

    /** The layout inflated into this view on first show; 0 for none. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Hook called once, after the layout has been inflated into this view. */
    protected void onCreate() {
    }

    /** The dialog that shows this popup; by default a plain dialog holding this view. */
    protected Dialog createDialog() {
        Dialog plain = new Dialog(getContext());
        plain.requestWindowFeature(Window.FEATURE_NO_TITLE);
        plain.setContentView(this);
        return plain;
    }

    /** Sets the options of XPopup.Builder: window corner radius, soft input, anchor view (may be null). */
    protected static void applyOptions(BasePopupView popup, int borderRadius, boolean autoOpenSoftInput, View anchor) {
        popup.borderRadius = borderRadius;
        popup.autoOpenSoftInput = autoOpenSoftInput;
        popup.anchor = anchor;
    }

    public BasePopupView show() {
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            }
            onCreate();
        }
        if (dialog == null) {
            dialog = createDialog();
            dialog.create();
            Window window = dialog.getWindow();
            if (borderRadius > 0) {
                window.setBackgroundDrawable(roundBackground(dialog.getContext()));
            }
            if (autoOpenSoftInput) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
        if (anchor != null) {
            placeBelowAnchor(dialog.getWindow());
        }
        // Shows at once, without the show animation XPopup plays.
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            // Closes at once, without XPopup's dismiss animation.
            dialog.dismiss();
        }
    }

    /** The theme's background colour with rounded corners. */
    private GradientDrawable roundBackground(Context themed) {
        TypedValue value = new TypedValue();
        boolean isColor = themed.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
        GradientDrawable background = new GradientDrawable();
        background.setColor(isColor ? value.data : Color.WHITE);
        background.setCornerRadius(borderRadius);
        return background;
    }

    /** Puts the window under the anchor, aligned to its left edge, or to its right edge on the right half. */
    private void placeBelowAnchor(Window window) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams attributes = window.getAttributes();
        boolean rightHalf = location[0] + anchor.getWidth() / 2 > screenWidth / 2;
        attributes.gravity = Gravity.TOP | (rightHalf ? Gravity.END : Gravity.START);
        attributes.x = rightHalf ? screenWidth - location[0] - anchor.getWidth() : location[0];
        attributes.y = location[1] + anchor.getHeight();
        window.setAttributes(attributes);
    }
}
