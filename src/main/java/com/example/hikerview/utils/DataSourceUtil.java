package com.example.hikerview.utils;

import com.example.hikerview.model.ViewCollection;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

public class DataSourceUtil {

    /**
     * The distinct non-empty groups of the stored collections, in the order first met.
     */
    public static List<String> getCollectionGroups() {
        List<String> groups = new ArrayList<>();
        // Loads every stored collection just to read its group, so the cost grows with the table.
        for (ViewCollection collection : LitePal.findAll(ViewCollection.class)) {
            String group = collection.getGroup();
            // Null and "" groups are skipped. contains keeps each group at the place it was first
            // met.
            if (StringUtil.isNotEmpty(group) && !groups.contains(group)) {
                groups.add(group);
            }
        }
        return groups;
    }
}
