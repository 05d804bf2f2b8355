/*
 * Carries a list of remote search engine entries through a plain getter and setter, with no checks
 * or copying.
 */
package com.example.hikerview.ui.setting.model;

import java.util.List;

public class RemoteConfig {
    private List<SearchModel.RemoteEngine> engines;


    public List<SearchModel.RemoteEngine> getEngines() {
        return engines;
    }

    public void setEngines(List<SearchModel.RemoteEngine> engines) {
        this.engines = engines;
    }
}
