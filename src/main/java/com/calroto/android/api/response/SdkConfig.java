/*
 * Models the startup configuration returned by SdkApi and read back from the MMKV cache by Gson.
 * The envelope comes from BaseResponse and the payload sits in DataBean, which nests HTTP settings
 * in HttpBean and WebSocket settings in WebsocketBean. Field names follow the snake_case JSON
 * keys, and the Keep annotations stop code shrinking from removing or renaming them.
 */
package com.calroto.android.api.response;

import androidx.annotation.Keep;

@Keep
public class SdkConfig extends BaseResponse {

    /**
     * Null when the response carries no data object, so callers must check it before reading the
     * nested beans.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Nested beans print through their own toString, and a missing section appears as
        // data=null.
        return "SdkConfig{" +
                "data=" + data +
                ", request_id='" + request_id + '\'' +
                ", code=" + code +
                ", status='" + status + '\'' +
                ", cost=" + cost +
                '}';
    }

    @Keep
    public static class DataBean {

        /**
         * Stored as an int flag; when the key is absent from the JSON it stays at 0.
         */
        private int connect_websocket_immediately;
        private HttpBean http;
        private WebsocketBean websocket;

        public int getConnect_websocket_immediately() {
            return connect_websocket_immediately;
        }

        public HttpBean getHttp() {
            return http;
        }

        public WebsocketBean getWebsocket() {
            return websocket;
        }

        /**
         * True only for the value 1; 0, 2 or an absent key all give false.
         */
        public boolean isConnectWebSocketImmediateLy() {
            return connect_websocket_immediately == 1;
        }

        public void setConnect_websocket_immediately(int connect_websocket_immediately) {
            this.connect_websocket_immediately = connect_websocket_immediately;
        }

        public void setHttp(HttpBean http) {
            this.http = http;
        }

        public void setWebsocket(WebsocketBean websocket) {
            this.websocket = websocket;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "connect_websocket_immediately=" + connect_websocket_immediately +
                    ", http=" + http +
                    ", websocket=" + websocket +
                    '}';
        }

        @Keep
        public static class HttpBean {

            /**
             * Value of the core key, kept as text exactly as sent.
             */
            private String core;

            public String getCore() {
                return core;
            }

            public void setCore(String core) {
                this.core = core;
            }

            @Override
            public String toString() {
                return "HttpBean{" +
                        "core='" + core + '\'' +
                        '}';
            }
        }

        @Keep
        public static class WebsocketBean {

            private String endpoint;
            /**
             * Kept as a string, so any numeric parsing of the period is left to the caller.
             */
            private String heartbeat_period;

            public String getEndpoint() {
                return endpoint;
            }

            public String getHeartbeat_period() {
                return heartbeat_period;
            }

            public void setEndpoint(String endpoint) {
                this.endpoint = endpoint;
            }

            public void setHeartbeat_period(String heartbeat_period) {
                this.heartbeat_period = heartbeat_period;
            }

            @Override
            public String toString() {
                return "WebsocketBean{" +
                        "endpoint='" + endpoint + '\'' +
                        ", heartbeat_period='" + heartbeat_period + '\'' +
                        '}';
            }
        }
    }
}
