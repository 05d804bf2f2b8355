/*
 * Callers chain withTitle and with before the popup is shown, because onCreate reads title,
 * options, spanCount and clickListener directly to build the grid and its adapter. Each cell
 * inflates item_group and binds its text by position, and taps and long presses go to the one
 * listener.
 */
package com.example.hikerview.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hikerview.R;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * A titled grid of options, spanCount a row; a tap closes it and hands the option on.
 */
public class CustomCenterRecyclerViewPopup extends CenterPopupView {
    private String title;
    private String[] options;
    private int spanCount;
    private ClickListener clickListener;

    /**
     * click runs after a tap has already dismissed the popup; onLongClick runs on a long press and
     * leaves the popup open.
     */
    public interface ClickListener {
        void click(String text, int option);

        void onLongClick(String text, int option);
    }

    public CustomCenterRecyclerViewPopup(Context context) {
        super(context);
    }

    public CustomCenterRecyclerViewPopup withTitle(String title) {
        this.title = title;
        return this;
    }

    public CustomCenterRecyclerViewPopup with(String[] options, int spanCount, ClickListener clickListener) {
        this.options = options;
        this.spanCount = spanCount;
        this.clickListener = clickListener;
        return this;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_recycler;
    }

    @Override
    protected void onCreate() {
        ((TextView) findViewById(R.id.popup_title)).setText(title);
        RecyclerView recyclerView = findViewById(R.id.popup_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the
                // bind step finds the text view itself each time.
                return new RecyclerView.ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_group, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                TextView text = holder.itemView.findViewById(R.id.item_group_text);
                // The lambdas below capture this bind's position and pass both the option text and
                // its index.
                text.setText(options[position]);
                text.setOnClickListener(v -> {
                    // The popup starts closing before the listener runs, so the listener acts with
                    // the grid already on its way off screen.
                    dismiss();
                    clickListener.click(options[position], position);
                });
                text.setOnLongClickListener(v -> {
                    clickListener.onLongClick(options[position], position);
                    // Returning true consumes the long press, so no tap, and no dismiss, follows
                    // it.
                    return true;
                });
            }

            @Override
            public int getItemCount() {
                return options.length;
            }
        });
    }
}
