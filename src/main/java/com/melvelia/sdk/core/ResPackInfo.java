/*
 * Carries one page of resource pack query results: a product code, the page position, totals and a
 * single nested ResPackDetail. Both classes only hold public fields and build a one-line text form
 * in toString. The outer toString embeds the detail's own text, so printing a ResPackInfo prints
 * both levels.
 */
package com.melvelia.sdk.core;

import com.tencent.matrix.trace.core.AppMethodBeat;

public final class ResPackInfo {
    /**
     * 当前产品编码
     */
    public String servCode;
    /**
     * 当前页
     */
    public int curPage;
    /**
     * 总页数
     */
    public int totalPage;
    /**
     * 总可用容量
     */
    public float totalAvailCapacity;
    /**
     * 总个数
     */
    public int totalNum;

    /**
     * There is one detail object per page object. When it is null, the outer toString shows
     * resPackDetail=null, because string concatenation turns a null reference into the text null.
     */
    public ResPackDetail resPackDetail;

    @Override
    public String toString() {
        AppMethodBeat.i(90043);
        // String fields are wrapped in single quotes, so an empty code shows as '' and stays
        // visible in logs. Numeric fields print bare, with floats in Java's default float form, so
        // 12.5f prints as 12.5.
        String s = "ResPackInfo{" +
                "servCode='" + servCode + '\'' +
                ", curPage=" + curPage +
                ", totalPage=" + totalPage +
                ", totalAvailCapacity=" + totalAvailCapacity +
                ", totalNum=" + totalNum +
                ", resPackDetail=" + resPackDetail +
                '}';
        AppMethodBeat.o(90043);
        return s;
    }

    /**
     * Static nested class, so a detail can be built without an outer ResPackInfo. Capacities are
     * floats and times are longs, and the code here fixes no unit for either.
     */
    public static class ResPackDetail {
        /**
         * 资源包实例编码
         */
        public String instanceNum;
        /**
         * 产品编码
         */
        public String goodsCode;
        /**
         * 资源项
         */
        public String resItem;
        /**
         * 资源单位
         */
        public int unit;
        /**
         * 状态
         */
        public int resPackStatus;
        /**
         * 总容量
         */
        public float totalCapacity;
        /**
         * 可用容量
         */
        public float availCapacity;
        /**
         * 冻结容量
         */
        public float frozenCapacity;
        /**
         * 已用容量
         */
        public float usedCapacity;
        /**
         * 开始时间
         */
        public long startTime;
        /**
         * 结束时间
         */
        public long endTime;

        @Override
        public String toString() {
            AppMethodBeat.i(89845);
            // Appends all eleven fields in declaration order and quotes the three strings.
            // startTime and endTime print as raw long numbers, not formatted dates.
            String s = "ResPackDetail{" +
                    "instanceNum='" + instanceNum + '\'' +
                    ", goodsCode='" + goodsCode + '\'' +
                    ", resItem='" + resItem + '\'' +
                    ", unit=" + unit +
                    ", resPackStatus=" + resPackStatus +
                    ", totalCapacity=" + totalCapacity +
                    ", availCapacity=" + availCapacity +
                    ", frozenCapacity=" + frozenCapacity +
                    ", usedCapacity=" + usedCapacity +
                    ", startTime=" + startTime +
                    ", endTime=" + endTime +
                    '}';
            AppMethodBeat.o(89845);
            return s;
        }
    }
}
