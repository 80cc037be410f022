/*
 * Builds a command message of type UPLOAD_APP that carries an action payload. A caller gets a
 * Builder from newBuilder, sets an event name and an ActionData made through its own nested
 * builder, then calls build. The private constructor fills the inherited header with the command
 * code, one time reading shown two ways, and the current connection id. Field names become JSON
 * keys through BaseCommand.toString, so renaming a field changes the message format.
 */
package com.calroto.android.wsupload.keep.command;

import androidx.annotation.Keep;

import com.calroto.android.wsupload.KeepAliveService;
import com.calroto.android.wsupload.bean.ExtraDataBean;
import com.calroto.android.wsupload.utils.TimeUtils;

import java.util.Date;

@Keep
public class ActionCommand extends BaseCommand {

    private ActionData data;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Keep
    public static final class Builder {
        private String event;
        private ActionData data;

        public Builder event(String event) {
            this.event = event;
            return this;
        }

        public Builder data(ActionData val) {
            data = val;
            return this;
        }

        public ActionCommand build() {
            return new ActionCommand(this);
        }
    }

    private ActionCommand(Builder builder) {
        command = Command.UPLOAD_APP.getVal();
        event = builder.event;
        // The time is read once and reused for both stamps, so they always describe the same
        // instant; a reading of 1234 gives client_timestamp "1234".
        long time = TimeUtils.getCurrentTime();
        client_timestamp = time + "";
        client_time = TimeUtils.formatDate(new Date(time));
        source = "";
        connection_id = KeepAliveService.getInstance().getConnectionId();
        data = builder.data;
    }

    @Keep
    public static class ActionData {
        private int action;
        private ExtraDataBean extra;

        public static ActionData.Builder newBuilder() {
            return new ActionData.Builder();
        }

        public static final class Builder {
            public int action;

            public ExtraDataBean extra;

            public Builder action(int action) {
                this.action = action;
                return this;
            }

            public Builder extra(ExtraDataBean extra) {
                this.extra = extra;
                return this;
            }

            /**
             * build2 is the only way to make an ActionData; an action never set stays 0 and an
             * unset extra stays null.
             */
            public ActionData build2() {
                return new ActionData(this);
            }
        }

        private ActionData(Builder builder) {
            action = builder.action;
            extra = builder.extra;
        }
    }

}
