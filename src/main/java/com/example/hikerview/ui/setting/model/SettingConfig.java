package com.example.hikerview.ui.setting.model;

import com.example.hikerview.ui.Application;
import com.example.hikerview.utils.PreferenceMgr;

public class SettingConfig {

    public static void setAdBlock(boolean adBlock) {
        PreferenceMgr.put(Application.getContext(), PreferenceMgr.SETTING_CONFIG, "adBlock", adBlock);
    }
}
