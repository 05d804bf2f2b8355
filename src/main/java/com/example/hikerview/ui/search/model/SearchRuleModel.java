/*
 * Reads every stored SearchEngineDO and returns them in display order.
 */
package com.example.hikerview.ui.search.model;

import com.example.hikerview.model.SearchEngineDO;

import org.litepal.LitePal;

import java.util.List;

public class SearchRuleModel {

    /**
     * The stored search engines by their order.
     */
    public static List<SearchEngineDO> getSortedSearchEngines() {
        List<SearchEngineDO> engines = LitePal.findAll(SearchEngineDO.class);
        // Sorts ascending, so orders 2, 0, 1 become 0, 1, 2. List.sort is stable, so ties keep
        // their database order.
        engines.sort((a, b) -> Integer.compare(a.getOrder(), b.getOrder()));
        return engines;
    }
}
