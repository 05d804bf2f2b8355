/*
 * The selected flag is left out of equals, hashCode and compareTo. Toggling a tab never changes
 * its place in a set or its sort position.
 */
package com.example.hikerview.ui.home.model;

import java.util.Objects;

/**
 * A group tab; tabs are equal and sorted by their group name.
 */
public class GroupModel implements Comparable<GroupModel> {
    private String group;
    private boolean selected;

    public GroupModel(String group, boolean selected) {
        this.group = group;
        this.selected = selected;
    }

    public String getGroup() {
        return group;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GroupModel && Objects.equals(group, ((GroupModel) o).group);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(group);
    }

    @Override
    public int compareTo(GroupModel o) {
        // String.valueOf turns a null group into the text "null", so it sorts among the names as
        // that word. Two null groups compare as equal, which matches equals.
        return String.valueOf(group).compareTo(String.valueOf(o.group));
    }
}
