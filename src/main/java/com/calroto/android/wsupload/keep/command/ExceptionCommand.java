/*
 * Builds an EXCEPTION command that carries an error text and a description. The caller sets an
 * event name and an ExceptionData, which is made through its own builder, then calls build. The
 * constructor stamps the shared header with the command code, one time reading written in two
 * formats, and the connection id.
 */
package com.calroto.android.wsupload.keep.command;

import androidx.annotation.Keep;

import com.calroto.android.wsupload.KeepAliveService;
import com.calroto.android.wsupload.utils.TimeUtils;

import java.util.Date;

@Keep
public class ExceptionCommand extends BaseCommand {

    @Keep
    private ExceptionData data;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Keep
    public static final class Builder {
        private String event;
        private ExceptionData data;

        public Builder event(String event) {
            this.event = event;
            return this;
        }

        public Builder data(ExceptionData val) {
            data = val;
            return this;
        }

        public ExceptionCommand build() {
            return new ExceptionCommand(this);
        }
    }

    private ExceptionCommand(Builder builder) {
        command = Command.EXCEPTION.getVal();
        event = builder.event;
        long time = TimeUtils.getCurrentTime();
        client_timestamp = time + "";
        client_time = TimeUtils.formatDate(new Date(time));
        source = "";
        // The connection id is read when the command is built, not when it is sent.
        connection_id = KeepAliveService.getInstance().getConnectionId();
        data = builder.data;
    }

    @Keep
    public static class ExceptionData {
        private String error;
        private String des;

        public static Builder newBuilder() {
            return new Builder();
        }

        @Keep
        public static final class Builder {
            private String error;
            private String des;

            /**
             * Despite its name, action stores its argument in the error field; desc fills des.
             */
            public Builder action(String val) {
                error = val;
                return this;
            }

            public Builder desc(String val) {
                des = val;
                return this;
            }

            /**
             * Each call makes a new ExceptionData from the builder's current values, so one
             * builder can produce several.
             */
            public ExceptionData build() {
                return new ExceptionData(this);
            }
        }

        private ExceptionData(Builder builder) {
            error = builder.error;
            des = builder.des;
        }
    }
}
