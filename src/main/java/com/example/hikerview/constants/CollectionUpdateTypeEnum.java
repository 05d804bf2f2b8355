package com.example.hikerview.constants;

/**
 * When the collections screen checks its entries for updates by itself.
 */
public enum CollectionUpdateTypeEnum {
    /**
     * type is the number the setting stores, 0 to 2; the numbers stay fixed if the constants are
     * reordered.
     */
    EVERY_OPEN("每次打开收藏页", 0),
    ONCE_PER_START("每次启动软件仅一次", 1),
    MANUAL("仅手动下拉刷新", 2);

    private final String name;
    private final int type;

    CollectionUpdateTypeEnum(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
