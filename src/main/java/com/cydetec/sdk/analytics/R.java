package com.cydetec.sdk.analytics;

public final class R {

    private R() {
    }

    public static final class string {
        public static final int app_name = 2131886120;

        private string() {
        }
    }

    public static final class id {
        public static final int analytics_sdk_event_extra = 2131361919;
        public static final int analytics_sdk_tracker_frame_layout = 2131361920;
        public static final int analytics_sdk_view_associated_id = 2131361921;
        public static final int analytics_sdk_view_item_id = 2131361922;

        private id() {
        }
    }
}
