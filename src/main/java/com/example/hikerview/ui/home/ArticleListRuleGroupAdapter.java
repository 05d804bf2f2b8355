/*
 * Shows one tab per GroupModel from a list the caller owns, and colours each tab by its selected
 * flag. Clicks and long clicks on a tab's text go to one listener, with the tab's current position
 * and model.
 */
package com.example.hikerview.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hikerview.R;
import com.example.hikerview.ui.home.model.GroupModel;

import java.util.List;

/**
 * The strip of group tabs; the selected tab is drawn in red.
 */
public class ArticleListRuleGroupAdapter extends RecyclerView.Adapter<ArticleListRuleGroupAdapter.Holder> {
    private final Context context;
    /**
     * Held by reference, and getList returns the same list, so whoever changes it must notify the
     * adapter for the tabs to follow.
     */
    private final List<GroupModel> list;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(View view, int position, GroupModel engine);

        void onLongClick(View view, int position, GroupModel engine);
    }

    public ArticleListRuleGroupAdapter(Context context, List<GroupModel> list) {
        this.context = context;
        this.list = list;
    }

    public List<GroupModel> getList() {
        return list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_group, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        GroupModel group = list.get(position);
        holder.text.setText(group.getGroup());
        // Colour comes only from isSelected, so keeping one tab selected is up to the caller, who
        // must notify after changing the flags.
        holder.text.setTextColor(context.getResources().getColor(group.isSelected() ? R.color.red : R.color.blackText));
        holder.text.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind, so a tab moved
            // since binding reports where it is now. It is -1 when the row is leaving, hence the
            // check.
            int pos = holder.getAdapterPosition();
            if (onItemClickListener != null && pos >= 0) {
                onItemClickListener.onClick(v, pos, list.get(pos));
            }
        });
        holder.text.setOnLongClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (onItemClickListener != null && pos >= 0) {
                onItemClickListener.onLongClick(v, pos, list.get(pos));
            }
            // Returning true consumes the long press, so no click follows it; it does so even with
            // no listener.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.item_group_text);
        }
    }
}
