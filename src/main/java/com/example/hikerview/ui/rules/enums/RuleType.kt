package com.example.hikerview.ui.rules.enums

enum class RuleType(val code: String, val title: String, val icon: String) {
    ALL("all", "聚合", "hiker://images/rule_type_all"),
    VIDEO("video", "视频", "hiker://images/rule_type_video"),
    MUSIC("music", "音频", "hiker://images/rule_type_audio"),
    LIVE("live", "直播", "hiker://images/rule_type_live"),
    CARTOON("cartoon", "漫画", "hiker://images/rule_type_comics"),
    READ("read", "阅读", "hiker://images/rule_type_read"),
    PICTURE("picture", "图集", "hiker://images/rule_type_pic"),
    NEWS("news", "资讯", "hiker://images/rule_type_news"),
    TOOL("tool", "工具", "hiker://images/rule_type_tool"),
    OTHER("other", "其它", "hiker://images/rule_type_other");

    companion object {
        /**
         * Titles come out in declaration order, so index i matches values()[i].
         */
        val names: Array<String>
            get() = RuleType.values().map {  it.title }.toTypedArray()

        /**
         * A null or unknown code maps to OTHER's title, so getTitle("x") returns 其它. getCode does
         * the reverse lookup by title, with the same fallback.
         */
        fun getTitle(t: String?) : String {
            RuleType.values().forEach {
                if (t == it.code) {
                    return it.title
                }
            }
            return OTHER.title
        }

        fun getCode(t: String?) : String {
            RuleType.values().forEach {
                if (t == it.title) {
                    return it.code
                }
            }
            return OTHER.code
        }
    }
}
