/*
 * Builds an UPLOAD_SYSTEM command whose payload describes device state in four sections (network
 * type, network quality, battery and memory) plus a create_connection string. Each command and
 * bean that has a Builder gets it only from the enclosing type's static newBuilder, since every
 * such Builder constructor is private. The caller builds the inner beans first, passes them to
 * DataBean's builder, then hands the DataBean to the command's builder, whose constructor stamps
 * the header and attaches the payload. The command and its beans expose public setters, so they
 * stay mutable after building.
 */
package com.calroto.android.wsupload.keep.command;

import androidx.annotation.Keep;

import com.calroto.android.wsupload.KeepAliveService;
import com.calroto.android.wsupload.utils.TimeUtils;

import java.util.Date;

@Keep
public class SystemInfoCommand extends BaseCommand {

    /**
     * Serialized under the key data; setData can replace it after construction, so a command can
     * carry a fresh payload.
     */
    @Keep
    private DataBean data;

    public static Builder newBuilder() {
        return new Builder();
    }


    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }


    /**
     * Reads the time once so client_timestamp and client_time agree; a reading of 1234 gives
     * client_timestamp "1234" and client_time formatted from that same value.
     */
    private SystemInfoCommand(Builder builder) {
        command = Command.UPLOAD_SYSTEM.getVal();
        event = builder.event;
        long time = TimeUtils.getCurrentTime();
        client_timestamp = time + "";
        client_time = TimeUtils.formatDate(new Date(time));
        source = "";
        // The id is captured at build time, not when the message is sent.
        connection_id = KeepAliveService.getInstance().getConnectionId();
        // Goes through setData rather than a direct assignment; either way the command holds the
        // builder's DataBean reference, not a copy.
        setData(builder.data);
    }

    @Keep
    public static final class Builder {
        private String event;
        private DataBean data;

        /**
         * Private, so a builder is obtained only through newBuilder.
         */
        private Builder() {
        }

        public Builder event(String val) {
            event = val;
            return this;
        }

        public Builder data(DataBean val) {
            data = val;
            return this;
        }

        /**
         * The command shares the builder's DataBean reference, so two commands built from one
         * builder point at the same payload, and a change made through one is seen by the other.
         */
        public SystemInfoCommand build() {
            return new SystemInfoCommand(this);
        }
    }


    /**
     * Any section left unset on the builder stays null and, under Gson's default settings, is left
     * out of the JSON.
     */
    @Keep
    public static class DataBean {
        private NetTypeBean net_type;
        private NetQualityBean net_quality;
        private BatteryBean battery;
        private MemoryBean memory;
        private String create_connection;

        public static Builder newBuilder() {
            return new Builder();
        }

        public NetTypeBean getNet_type() {
            return net_type;
        }

        public NetQualityBean getNet_quality() {
            return net_quality;
        }

        public BatteryBean getBattery() {
            return battery;
        }

        public MemoryBean getMemory() {
            return memory;
        }

        public String getCreate_connection() {
            return create_connection;
        }

        public void setNet_type(NetTypeBean net_type) {
            this.net_type = net_type;
        }

        public void setNet_quality(NetQualityBean net_quality) {
            this.net_quality = net_quality;
        }

        public void setBattery(BatteryBean battery) {
            this.battery = battery;
        }

        public void setMemory(MemoryBean memory) {
            this.memory = memory;
        }

        public void setCreate_connection(String create_connection) {
            this.create_connection = create_connection;
        }


        /**
         * Copies each builder reference through the setters without checking it, so an empty
         * builder yields a DataBean whose fields are all null.
         */
        private DataBean(Builder builder) {
            setNet_type(builder.net_type);
            setNet_quality(builder.net_quality);
            setBattery(builder.battery);
            setMemory(builder.memory);
            setCreate_connection(builder.create_connection);
        }

        @Keep
        public static final class Builder {
            private NetTypeBean net_type;
            private NetQualityBean net_quality;
            private BatteryBean battery;
            private MemoryBean memory;
            private String create_connection;

            private Builder() {
            }

            public Builder net_type(NetTypeBean val) {
                net_type = val;
                return this;
            }

            public Builder net_quality(NetQualityBean val) {
                net_quality = val;
                return this;
            }

            public Builder battery(BatteryBean val) {
                battery = val;
                return this;
            }

            public Builder memory(MemoryBean val) {
                memory = val;
                return this;
            }

            public Builder create_connection(String val) {
                create_connection = val;
                return this;
            }

            /**
             * Each call returns a new DataBean, but the nested beans are the same instances the
             * builder holds.
             */
            public DataBean build() {
                return new DataBean(this);
            }
        }

        /**
         * Holds a type string and an extra object; ExtraBean declares no fields, so when set it
         * serializes as an empty JSON object.
         */
        @Keep
        public static class NetTypeBean {
            private String type;
            private ExtraBean extra;

            public static Builder newBuilder() {
                return new Builder();
            }

            public String getType() {
                return type;
            }

            public ExtraBean getExtra() {
                return extra;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setExtra(ExtraBean extra) {
                this.extra = extra;
            }


            @Keep
            public static class ExtraBean {
            }

            /**
             * Reached only through Builder.build, which passes the builder's current type and
             * extra.
             */
            private NetTypeBean(Builder builder) {
                setType(builder.type);
                setExtra(builder.extra);
            }

            @Keep
            public static final class Builder {
                private String type;
                private ExtraBean extra;

                private Builder() {
                }

                public Builder type(String val) {
                    type = val;
                    return this;
                }

                public Builder extra(ExtraBean val) {
                    extra = val;
                    return this;
                }

                public NetTypeBean build() {
                    return new NetTypeBean(this);
                }
            }
        }

        /**
         * score defaults to 0.0 when the builder's score is never called, so in the JSON an unset
         * score cannot be told apart from a real zero.
         */
        @Keep
        public static class NetQualityBean {
            private double score;
            private ExtraBeanX extra;

            public static Builder newBuilder() {
                return new Builder();
            }

            public double getScore() {
                return score;
            }

            public ExtraBeanX getExtra() {
                return extra;
            }

            public void setScore(double score) {
                this.score = score;
            }

            public void setExtra(ExtraBeanX extra) {
                this.extra = extra;
            }

            /**
             * Carries a single ext string fixed by the constructor; there is no setter and no
             * no-argument constructor, so the value cannot change once made.
             */
            @Keep
            public static class ExtraBeanX {
                public ExtraBeanX(String ext) {
                    this.ext = ext;
                }

                private String ext;
            }

            private NetQualityBean(Builder builder) {
                setScore(builder.score);
                setExtra(builder.extra);
            }

            @Keep
            public static final class Builder {
                private double score;
                private ExtraBeanX extra;

                private Builder() {
                }

                public Builder score(double val) {
                    score = val;
                    return this;
                }

                public Builder extra(ExtraBeanX val) {
                    extra = val;
                    return this;
                }

                public NetQualityBean build() {
                    return new NetQualityBean(this);
                }
            }
        }

        /**
         * leave is an int and defaults to 0 when not set; ExtraBeanXX has no fields and serializes
         * as an empty object when present.
         */
        @Keep
        public static class BatteryBean {
            private int leave;
            private ExtraBeanXX extra;

            public static Builder newBuilder() {
                return new Builder();
            }


            public int getLeave() {
                return leave;
            }

            public ExtraBeanXX getExtra() {
                return extra;
            }

            public void setLeave(int leave) {
                this.leave = leave;
            }

            public void setExtra(ExtraBeanXX extra) {
                this.extra = extra;
            }


            @Keep
            public static class ExtraBeanXX {
            }

            private BatteryBean(Builder builder) {
                setLeave(builder.leave);
                setExtra(builder.extra);
            }

            /**
             * Follows the same pattern as the other builders: a private constructor, fluent
             * setters that return this, and a build that creates a new BatteryBean on each call.
             */
            @Keep
            public static final class Builder {
                private int leave;
                private ExtraBeanXX extra;

                private Builder() {
                }

                public Builder leave(int val) {
                    leave = val;
                    return this;
                }

                public Builder extra(ExtraBeanXX val) {
                    extra = val;
                    return this;
                }

                public BatteryBean build() {
                    return new BatteryBean(this);
                }
            }
        }

        /**
         * Here leave is a String and used is a double, while BatteryBean's leave is an int; Gson
         * writes a String as quoted text and a number bare, so changing a type changes the JSON
         * the receiver sees.
         */
        @Keep
        public static class MemoryBean {
            private String leave;
            private ExtraBeanXXX extra;
            private double used;

            public static Builder newBuilder() {
                return new Builder();
            }

            public String getLeave() {
                return leave;
            }


            public ExtraBeanXXX getExtra() {
                return extra;
            }

            public double getUsed() {
                return used;
            }

            public void setLeave(String leave) {
                this.leave = leave;
            }

            public void setExtra(ExtraBeanXXX extra) {
                this.extra = extra;
            }

            public void setUsed(double used) {
                this.used = used;
            }

            @Keep
            public static class ExtraBeanXXX {

            }

            /**
             * Takes all three values from the builder; used defaults to 0.0 and leave to null when
             * not set.
             */
            private MemoryBean(Builder builder) {
                setLeave(builder.leave);
                setExtra(builder.extra);
                setUsed(builder.used);
            }

            @Keep
            public static final class Builder {
                private String leave;
                private ExtraBeanXXX extra;
                private double used;

                private Builder() {
                }

                public Builder leave(String val) {
                    leave = val;
                    return this;
                }

                public Builder extra(ExtraBeanXXX val) {
                    extra = val;
                    return this;
                }

                public Builder used(double val) {
                    used = val;
                    return this;
                }

                /**
                 * Returns a new MemoryBean on each call; the ExtraBeanXXX reference is shared with
                 * the builder, not copied.
                 */
                public MemoryBean build() {
                    return new MemoryBean(this);
                }
            }
        }
    }
}
