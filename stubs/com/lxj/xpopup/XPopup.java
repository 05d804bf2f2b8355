// Stand-in for XPopup (com.lxj.xpopup, not served by any registry): a builder of popups shown as
// android.app.AlertDialog (confirm, list and input popups) or android.app.Dialog (custom popups).
package com.lxj.xpopup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.util.function.Supplier;

public final class XPopup {

    private XPopup() {
    }

    public static class Builder {

        private final Context context;
        private int borderRadius;
        private boolean autoOpenSoftInput;
        private View anchor;

        public Builder(Context context) {
            this.context = context;
        }

        /** Corner radius in pixels of the popup window's background. */
        public Builder borderRadius(int radius) {
            borderRadius = radius;
            return this;
        }

        /** When true the popup window asks for the soft keyboard to be shown. */
        public Builder autoOpenSoftInput(boolean open) {
            autoOpenSoftInput = open;
            return this;
        }

        /** The view an attach list is shown under. */
        public Builder atView(View view) {
            anchor = view;
            return this;
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener confirm) {
            return asConfirm(title, content, "取消", "确定", confirm, null, false);
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText,
                                       CharSequence confirmText, OnConfirmListener confirm,
                                       OnCancelListener cancel, boolean isHideCancel) {
            return popup(null, () -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                        .setPositiveButton(confirmText, (dialog, which) -> {
                            if (confirm != null) {
                                confirm.onConfirm();
                            }
                        });
                if (!isHideCancel) {
                    builder.setNegativeButton(cancelText, (dialog, which) -> {
                        if (cancel != null) {
                            cancel.onCancel();
                        }
                    });
                }
                return builder.create();
            });
        }

        public BasePopupView asBottomList(CharSequence title, String[] data, OnSelectListener listener) {
            // In XPopup a bottom list slides up from the screen's bottom edge and a center list
            // sits mid screen; this stub builds the same centered AlertDialog for both, so they
            // look alike.
            return list(title, data, -1, true, null, listener);
        }

        /** iconIds is not shown. */
        public BasePopupView asBottomList(CharSequence title, String[] data, int[] iconIds, int checkedPosition,
                                          OnSelectListener listener) {
            return list(title, data, checkedPosition, true, null, listener);
        }

        /** iconIds is not shown; enableDrag decides whether a touch outside closes the list. */
        public BasePopupView asBottomList(CharSequence title, String[] data, int[] iconIds, int checkedPosition,
                                          boolean enableDrag, OnSelectListener listener) {
            // In XPopup, enableDrag lets the bottom sheet be dragged down to close; this stub has
            // no drag at all.
            return list(title, data, checkedPosition, enableDrag, null, listener);
        }

        public BasePopupView asCenterList(CharSequence title, String[] data, OnSelectListener listener) {
            return list(title, data, -1, true, null, listener);
        }

        /** A list shown under the view given to atView; iconIds is not shown. */
        public BasePopupView asAttachList(String[] data, int[] iconIds, OnSelectListener listener) {
            return list(null, data, -1, true, anchor, listener);
        }

        public BasePopupView asInputConfirm(CharSequence title, CharSequence content, CharSequence inputContent,
                                            CharSequence hint, OnInputConfirmListener listener) {
            return popup(null, () -> {
                EditText input = new EditText(context);
                input.setText(inputContent);
                input.setHint(hint);
                input.setSelection(input.length());
                FrameLayout frame = new FrameLayout(context);
                int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
                frame.setPadding(padding, padding / 2, padding, 0);
                frame.addView(input);
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(frame)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", (dialog, which) -> {
                            if (listener != null) {
                                listener.onConfirm(input.getText().toString());
                            }
                        });
                if (content != null) {
                    builder.setMessage(content);
                }
                return builder.create();
            });
        }

        /** Applies this builder's corner radius and soft input setting to the popup. */
        public BasePopupView asCustom(BasePopupView popup) {
            return BuiltInPopup.configure(popup, borderRadius, autoOpenSoftInput, null);
        }

        public LoadingPopupView asLoading() {
            return BuiltInPopup.configure(new LoadingPopupView(context), borderRadius, autoOpenSoftInput, null);
        }

        /** A list dialog; a tap dismisses it and reports the row. checked < 0 means no preselected row. */
        private BasePopupView list(CharSequence title, String[] data, int checked, boolean cancelOnTouchOutside,
                                   View anchorView, OnSelectListener listener) {
            return popup(anchorView, () -> {
                DialogInterface.OnClickListener tap = (dialog, which) -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onSelect(which, data[which]);
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
                if (checked >= 0) {
                    builder.setSingleChoiceItems(data, checked, tap);
                } else {
                    builder.setItems(data, tap);
                }
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
                return dialog;
            });
        }

        private BasePopupView popup(View anchorView, Supplier<Dialog> dialogFactory) {
            return BuiltInPopup.configure(new BuiltInPopup(context, dialogFactory), borderRadius,
                    autoOpenSoftInput, anchorView);
        }
    }

    /** A popup whose dialog is an AlertDialog made by the builder; also passes the builder's options on. */
    private static final class BuiltInPopup extends BasePopupView {

        private final Supplier<Dialog> dialogFactory;

        BuiltInPopup(Context context, Supplier<Dialog> dialogFactory) {
            super(context);
            this.dialogFactory = dialogFactory;
        }

        @Override
        protected Dialog createDialog() {
            return dialogFactory.get();
        }

        static <T extends BasePopupView> T configure(T popup, int borderRadius, boolean autoOpenSoftInput,
                                                     View anchor) {
            applyOptions(popup, borderRadius, autoOpenSoftInput, anchor);
            return popup;
        }
    }
}
