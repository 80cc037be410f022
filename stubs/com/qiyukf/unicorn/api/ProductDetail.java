/* Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn, not served by any registry): only the members the app calls. */
package com.qiyukf.unicorn.api;

public class ProductDetail {
    private String title;
    private String desc;
    private int show;
    private boolean alwaysSend;

    public String getTitle() { return title; }

    public String getDesc() { return desc; }

    public int getShow() { return show; }

    public boolean isAlwaysSend() { return alwaysSend; }

    public static class Builder {
        private final ProductDetail detail = new ProductDetail();

        public Builder setTitle(String title) { detail.title = title; return this; }

        public Builder setDesc(String desc) { detail.desc = desc; return this; }

        public Builder setShow(int show) { detail.show = show; return this; }

        public Builder setAlwaysSend(boolean alwaysSend) { detail.alwaysSend = alwaysSend; return this; }

        public ProductDetail build() { return detail; }
    }
}
