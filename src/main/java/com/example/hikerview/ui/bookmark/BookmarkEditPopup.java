/*
 * A centered popup built in two steps: the fluent setters and bind store what to show, then
 * onCreate fills the views from those fields and wires the buttons. OK reads the four fields as
 * they are at that moment, passes them to the callback and closes the popup. Cancel just closes
 * it.
 */
package com.example.hikerview.ui.bookmark;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.hikerview.R;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.List;

/**
 * Edits a title, a url and a group (offered from the known groups); 确定 hands them on with
 * whether to put the entry on top.
 */
public class BookmarkEditPopup extends CenterPopupView {
    private boolean groupEditable;
    private boolean hideIcon;
    private String popupTitle;
    private String title;
    private String titleHint;
    private boolean showUrl;
    private String url;
    private boolean showGroup;
    private String group;
    private List<String> groups;
    private BookmarkEditCallback callback;

    public interface BookmarkEditCallback {
        /**
         * text is the url field's content, passed even when that field is hidden.
         */
        void ok(String title, String text, boolean isSetTop, String group);
    }

    public BookmarkEditPopup(Context context) {
        super(context);
    }

    /**
     * Off unless called with true; while off, the group field shows but can't be changed.
     */
    public BookmarkEditPopup groupEditable(boolean groupEditable) {
        this.groupEditable = groupEditable;
        return this;
    }

    public BookmarkEditPopup hideIconView() {
        this.hideIcon = true;
        return this;
    }

    /**
     * Must be called before the popup is shown, since onCreate reads these fields. groups fills
     * the group field's drop-down.
     */
    public BookmarkEditPopup bind(String popupTitle, String title, String titleHint, boolean showUrl, String url,
                                  boolean showGroup, String group, List<String> groups, BookmarkEditCallback callback) {
        this.popupTitle = popupTitle;
        this.title = title;
        this.titleHint = titleHint;
        this.showUrl = showUrl;
        this.url = url;
        this.showGroup = showGroup;
        this.group = group;
        this.groups = groups;
        this.callback = callback;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_bookmark_edit;
    }

    @Override
    protected void onCreate() {
        ((TextView) findViewById(R.id.popup_title)).setText(popupTitle);
        findViewById(R.id.bookmark_icon).setVisibility(hideIcon ? View.GONE : View.VISIBLE);
        EditText titleEdit = findViewById(R.id.edit_title);
        // setText(null) leaves an empty field, so a null title, url or group comes back to ok as
        // "", never null.
        titleEdit.setText(title);
        titleEdit.setHint(titleHint);
        EditText urlEdit = findViewById(R.id.edit_url);
        urlEdit.setText(url);
        // Hiding the url field doesn't stop it being read on OK, so the url passed to bind comes
        // back unchanged.
        urlEdit.setVisibility(showUrl ? View.VISIBLE : View.GONE);
        AutoCompleteTextView groupEdit = findViewById(R.id.edit_group);
        groupEdit.setText(group);
        groupEdit.setEnabled(groupEditable);
        groupEdit.setVisibility(showGroup ? View.VISIBLE : View.GONE);
        groupEdit.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, groups));
        // Read only when OK is pressed; its starting state comes from the layout.
        CheckBox setTop = findViewById(R.id.check_top);
        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            // ok runs before dismiss, so the callback sees the popup still open. The strings are
            // the fields' current text.
            callback.ok(titleEdit.getText().toString(), urlEdit.getText().toString(), setTop.isChecked(), groupEdit.getText().toString());
            dismiss();
        });
    }
}
