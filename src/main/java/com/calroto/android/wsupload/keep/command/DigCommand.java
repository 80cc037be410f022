/*
 * Builds a DIG command whose payload is a DigEventDataBean wrapped in a DigEventData. Callers fill
 * the bean through setters, wrap it with DigEventData.setEvent, pass the wrapper to the Builder
 * and call build. The constructor stamps the header like the other commands but never sets the
 * inherited event field, so it stays null.
 */
package com.calroto.android.wsupload.keep.command;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;
import com.calroto.android.wsupload.KeepAliveService;
import com.calroto.android.wsupload.utils.TimeUtils;

import java.util.Date;

@Keep
public class DigCommand extends BaseCommand {

    @Keep
    private DigEventData data;

    public static Builder newBuilder() {
        return new Builder();
    }

    private DigCommand(Builder builder) {
        command = Command.DIG.getVal();
        long time = TimeUtils.getCurrentTime();
        client_timestamp = time + "";
        client_time = TimeUtils.formatDate(new Date(time));
        source = "";
        connection_id = KeepAliveService.getInstance().getConnectionId();
        data = builder.data;
    }

    @Keep
    public static class DigEventDataBean {
        private String event;
        private String name;
        /**
         * Gson writes a JsonObject as its tree, so data appears as nested JSON rather than as a
         * quoted string.
         */
        @Keep
        private JsonObject data;
        private String id;
        /**
         * Sent as "custom" unless setSource is called with another value.
         */
        private String source = "custom";

        public void setEvent(String event) {
            this.event = event;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setData(JsonObject data) {
            this.data = data;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }

    public final static class Builder {

        public DigEventData data;

        public Builder data(DigEventData val) {
            data = val;
            return this;
        }

        public DigCommand build() {
            return new DigCommand(this);
        }
    }

    @Keep
    public static class DigEventData {
        private DigEventDataBean event;

        public void setEvent(DigEventDataBean event) {
            this.event = event;
        }
    }
}
