/*
 * Shape of a JSON text frame read from the WebSocket: WebSocketManager.onMessage parses each
 * non-empty frame into this class with Gson and routes it by the command value. Fields are matched
 * to JSON keys by their exact snake_case names, and the nested DataBean and WsConfigDataBean model
 * nested objects, so each can be null when its key is absent. The toString methods print nested
 * objects through their own toString for logging.
 */
package com.calroto.android.wsupload.keep;

import androidx.annotation.Keep;

@Keep
public class CommandResult {
    private int code;
    /**
     * Compared against Command.CONNECT.getVal() in WebSocketManager.dispatchResult: a match marks
     * the connection Connected and goes to onConnected, any other value goes to onResult.
     */
    private int command;
    /**
     * Null when the frame has no data object or it is JSON null; toString then prints data=null.
     */
    private DataBean data;
    private String message;
    private String module;
    private String request_id;
    private String system_message;
    private String trace_id;

    public int getCode() {
        return code;
    }

    public int getCommand() {
        return command;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getModule() {
        return module;
    }

    public String getRequest_id() {
        return request_id;
    }

    public String getSystem_message() {
        return system_message;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public void setSystem_message(String system_message) {
        this.system_message = system_message;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    @Override
    public String toString() {
        return "CommandResult{" +
                "code=" + code +
                ", command=" + command +
                ", data=" + data +
                ", message='" + message + '\'' +
                ", module='" + module + '\'' +
                ", request_id='" + request_id + '\'' +
                ", system_message='" + system_message + '\'' +
                ", trace_id='" + trace_id + '\'' +
                '}';
    }

    @Keep
    public static class DataBean {
        private String connection_id;
        private String create_connection;
        /**
         * Parsed from a nested object under the ws_config key; stays null when that key is
         * missing.
         */
        private WsConfigDataBean ws_config;
        private String ws_ping_result;

        public String getConnection_id() {
            return connection_id;
        }

        public String getCreate_connection() {
            return create_connection;
        }

        public WsConfigDataBean getWs_config() {
            return ws_config;
        }

        public String getWs_ping_result() {
            return ws_ping_result;
        }

        public void setConnection_id(String connection_id) {
            this.connection_id = connection_id;
        }

        public void setCreate_connection(String create_connection) {
            this.create_connection = create_connection;
        }

        public void setWs_config(WsConfigDataBean ws_config) {
            this.ws_config = ws_config;
        }

        public void setWs_ping_result(String ws_ping_result) {
            this.ws_ping_result = ws_ping_result;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "connection_id='" + connection_id + '\'' +
                    ", create_connection='" + create_connection + '\'' +
                    ", ws_config=" + ws_config +
                    ", ws_ping_result='" + ws_ping_result + '\'' +
                    '}';
        }

        @Keep
        public static class WsConfigDataBean {
            /**
             * Held as plain ints; a missing key leaves 0, the default for an unset primitive
             * field.
             */
            private int app_ws_life_cycle;
            private String cdn_file_link;
            private int ping_interval;

            public int getApp_ws_life_cycle() {
                return app_ws_life_cycle;
            }

            public String getCdn_file_link() {
                return cdn_file_link;
            }

            public int getPing_interval() {
                return ping_interval;
            }

            public void setApp_ws_life_cycle(int app_ws_life_cycle) {
                this.app_ws_life_cycle = app_ws_life_cycle;
            }

            public void setCdn_file_link(String cdn_file_link) {
                this.cdn_file_link = cdn_file_link;
            }

            public void setPing_interval(int ping_interval) {
                this.ping_interval = ping_interval;
            }

            @Override
            public String toString() {
                // Prints ping_interval first, unlike the declaration order; the order only affects
                // log text.
                return "WsConfigDataBean{" +
                        "ping_interval=" + ping_interval +
                        ", app_ws_life_cycle=" + app_ws_life_cycle +
                        ", cdn_file_link='" + cdn_file_link + '\'' +
                        '}';
            }
        }
    }
}
