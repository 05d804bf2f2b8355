// Stand-in for Fancy Flashbar (not served by any registry): a snackbar-like bar with a message and
// two action buttons, laid over the activity's content at the top or bottom.
package com.shashank.platform.fancyflashbarlib;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * This stub adds the bar to and removes it from the activity's content view at once, with no enter
 * or exit animation, whereas the public Flashbar library animates the bar in when shown and out
 * when dismissed.
 */
public class Flashbar {

    public enum Gravity { TOP, BOTTOM }

    public interface OnActionTapListener {
        void onActionTapped(Flashbar bar);
    }

    private final Builder options;
    private LinearLayout bar;

    private Flashbar(Builder options) {
        this.options = options;
    }

    /** Adds the bar over the activity's content; it removes itself after the duration, if one was set. */
    public void show() {
        if (bar != null) {
            return;
        }
        Activity activity = options.activity;
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        bar = new LinearLayout(activity);
        bar.setGravity(android.view.Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding / 2, padding / 2, padding / 2);
        bar.setBackgroundColor(Color.parseColor("#323232"));
        bar.setElevation(8 * density);
        TextView message = new TextView(activity);
        message.setText(options.message);
        message.setTextColor(Color.WHITE);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addAction(options.negativeText, options.negativeListener);
        addAction(options.positiveText, options.positiveListener);
        if (options.swipeToDismiss) {
            bar.setOnTouchListener(new SwipeToDismiss());
        }
        FrameLayout content = activity.findViewById(android.R.id.content);
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                options.gravity == Gravity.TOP ? android.view.Gravity.TOP : android.view.Gravity.BOTTOM));
        if (options.duration > 0) {
            bar.postDelayed(this::dismiss, options.duration);
        }
    }

    public void dismiss() {
        if (bar != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
            bar = null;
        }
    }

    /** A button with the text calling the listener (or dismissing the bar without one); none without text. */
    private void addAction(String text, OnActionTapListener listener) {
        if (text == null) {
            return;
        }
        Button button = new Button(options.activity);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextColor(Color.parseColor("#FFC107"));
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onActionTapped(this);
            } else {
                dismiss();
            }
        });
        bar.addView(button);
    }

    /** Lets the bar follow a horizontal drag and dismisses it when dragged over a quarter of its width. */
    private final class SwipeToDismiss implements View.OnTouchListener {

        private float downX;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float dx = event.getRawX() - downX;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    view.setTranslationX(dx);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(dx) > view.getWidth() / 4f) {
                        dismiss();
                    } else {
                        view.setTranslationX(0);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    view.setTranslationX(0);
                    return true;
                default:
                    return false;
            }
        }
    }

    public static class Builder {

        private final Activity activity;
        private Gravity gravity = Gravity.BOTTOM;
        private String message;
        private String negativeText;
        private OnActionTapListener negativeListener;
        private String positiveText;
        private OnActionTapListener positiveListener;
        private boolean swipeToDismiss;
        private long duration;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder gravity(Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder negativeActionText(String text) {
            negativeText = text;
            return this;
        }

        public Builder negativeActionTapListener(OnActionTapListener listener) {
            negativeListener = listener;
            return this;
        }

        public Builder positiveActionText(String text) {
            positiveText = text;
            return this;
        }

        public Builder positiveActionTapListener(OnActionTapListener listener) {
            positiveListener = listener;
            return this;
        }

        /** A horizontal swipe on the bar dismisses it. */
        public Builder enableSwipeToDismiss() {
            swipeToDismiss = true;
            return this;
        }

        /** Time in milliseconds after which the bar removes itself; 0 (the default) keeps it. */
        public Builder duration(long ms) {
            duration = ms;
            return this;
        }

        public Flashbar build() {
            return new Flashbar(this);
        }
    }
}
