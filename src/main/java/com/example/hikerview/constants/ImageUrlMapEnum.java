/*
 * Ties each built-in picture to its drawable resource. The constant's lower-cased name is how
 * rules and settings refer to a picture, and getDrawable gives the resource id to load.
 */
package com.example.hikerview.constants;

import com.example.hikerview.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The built-in pictures, named "hiker://images/NAME" in rules and settings; NAME is the constant's
 * name in lower case.
 */
public enum ImageUrlMapEnum {
    /**
     * The constant names are the public picture names. Renaming or removing one changes what
     * getImageName returns, so any rule still using the old name finds no match.
     */
    HOME_PIC4(R.drawable.home_pic4),
    ICON_360(R.drawable.icon_360),
    ICON_360AI(R.drawable.icon_360ai),
    ICON_ANDI(R.drawable.icon_andi),
    ICON_BAIDU(R.drawable.icon_baidu),
    ICON_BING(R.drawable.icon_bing),
    ICON_DUCK(R.drawable.icon_duck),
    ICON_FSOU(R.drawable.icon_fsou),
    ICON_GOOGLE(R.drawable.icon_google),
    ICON_KUAKE(R.drawable.icon_kuake),
    ICON_META(R.drawable.icon_meta),
    ICON_PHIND(R.drawable.icon_phind),
    ICON_R(R.drawable.icon_r),
    ICON_SHENMA(R.drawable.icon_shenma),
    ICON_SOUGOU(R.drawable.icon_sougou),
    ICON_TOUTIAO(R.drawable.icon_toutiao),
    ICON_WEIBO(R.drawable.icon_weibo),
    ICON_WEIXIN(R.drawable.icon_weixin),
    ICON_WUZHUI(R.drawable.icon_wuzhui),
    ICON_YANDEX(R.drawable.icon_yandex),
    ICON_YEP(R.drawable.icon_yep),
    ICON_ZHIHU(R.drawable.icon_zhihu),
    ICON_ZHIWANG(R.drawable.icon_zhiwang),
    RULE_TYPE_ALL(R.drawable.rule_type_all),
    RULE_TYPE_AUDIO(R.drawable.rule_type_audio),
    RULE_TYPE_COMICS(R.drawable.rule_type_comics),
    RULE_TYPE_LIVE(R.drawable.rule_type_live),
    RULE_TYPE_NEWS(R.drawable.rule_type_news),
    RULE_TYPE_OTHER(R.drawable.rule_type_other),
    RULE_TYPE_PIC(R.drawable.rule_type_pic),
    RULE_TYPE_READ(R.drawable.rule_type_read),
    RULE_TYPE_TOOL(R.drawable.rule_type_tool),
    RULE_TYPE_VIDEO(R.drawable.rule_type_video);

    /**
     * Built once from values(), in declaration order. Arrays.asList gives a fixed-size list, so
     * add or remove throws.
     */
    public static final List<ImageUrlMapEnum> list = Arrays.asList(values());

    private final int drawable;

    ImageUrlMapEnum(int drawable) {
        this.drawable = drawable;
    }

    public String getImageName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public int getDrawable() {
        return drawable;
    }
}
