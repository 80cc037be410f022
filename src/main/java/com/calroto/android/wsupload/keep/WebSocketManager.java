/*
 * Singleton that owns one OkHttp WebSocket and turns its listener callbacks into a
 * ConnectionStatus plus ConnectionHandler calls. connect() builds the request with headers from
 * the optional configuration, replaces any earlier socket and stores the handler; text frames are
 * parsed into CommandResult and dispatched. The read-write lock guards which socket is current:
 * connect() and reconnect() swap it under the write lock, while sends, close() and the isCurrent()
 * check in callbacks take the read lock, so events from a replaced socket are ignored.
 */
package com.calroto.android.wsupload.keep;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.calroto.android.wsupload.keep.command.Command;
import com.calroto.android.wsupload.log.WsLog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketManager extends WebSocketListener implements KeepAliveConnection {

    public static class Holder {
        public static WebSocketManager INSTANCE = new WebSocketManager();

        public static WebSocketManager getInstance() {
            return INSTANCE;
        }
    }

    public static WebSocketManager getInstance() {
        return Holder.getInstance();
    }

    /**
     * May be null; then no headers are added and the cookie jar neither adds nor saves cookies.
     */
    public WsConfigurationDel configuration;
    private WebSocketManager() {
    }

    public ConnectionStatus status = ConnectionStatus.Init;
    public WebSocket webSocket;
    public ReadWriteLock lock = new ReentrantReadWriteLock();
    public ConnectionHandler connectionHandler;
    public OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            // Builds the outgoing cookies from the store entry for the URL's domain key: stored
            // cydetec_token cookies are dropped and, when the configured token is non-empty, a
            // fresh one scoped to that domain and path / is appended. The list is written back, so
            // after this call the entry holds at most one such token.
            List<Cookie> cookies = new ArrayList<>();
            /* 增加access_token */
            if (configuration != null) {
                HashMap<String, List<Cookie>> cookieStore =  configuration.getCookieStore();
                List<Cookie> cookieList = cookieStore.get(cookieKey(url));
                cookies.addAll(cookieList == null ? new ArrayList<>() : cookieList);
                Iterator<Cookie> cookieIterator = cookies.iterator();
                while (cookieIterator.hasNext()) {
                    Cookie cookie = cookieIterator.next();
                    if (cookie.name().equals("cydetec_token")) {
                        cookieIterator.remove();
                    }
                }
                Cookie.Builder cookies_builder = new Cookie.Builder();
                String accessToken = configuration.getAccessToken();
                if (!TextUtils.isEmpty(accessToken)) {
                    cookies.add(cookies_builder.domain(cookieKey(url)).path("/").name("cydetec_token").value(accessToken).build());
                }
                cookieStore.put(cookieKey(url), cookies);
            }
            return cookies;
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            if (configuration != null) {
                HashMap<String, List<Cookie>> cookieStore = configuration.getCookieStore();
                for (Cookie cookie : cookies) {
                    // The whole response list is stored under the request's store key, replacing any
                    // earlier list for that key.
                    cookieStore.put(cookieKey(url), cookies);
                }
            }
        }
    }).build();

    /**
     * Sends a normal closure (code 1000) and marks the status Closed at once; onFailure then keeps
     * Closed instead of writing Failure, so reconnect() does nothing after a deliberate close.
     */
    public void close() {
        lock.readLock().lock();
        try {
            if (webSocket != null) {
                webSocket.close(1000, null);
                status = ConnectionStatus.Closed;
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * The write lock makes the swap atomic against sends and callbacks: isCurrent() blocks until
     * it is released, so the new socket's events run only after this method has stored the
     * handler.
     */
    public void connect(String url, ConnectionHandler connectionHandler) {
        lock.writeLock().lock();
        try {
            Request.Builder builder = new Request.Builder();
            if (configuration != null) {
                builder.header("User-Agent", configuration.geUserAgent()).
                        header("Lansaren-VR-Source", configuration.getSource());
                WsLog.a("webSocket UA: " + configuration.geUserAgent());
            }

            Request wsRequest = builder.url(url).build();
            if (webSocket != null) {
                webSocket.cancel();
            }
            webSocket = client.newWebSocket(wsRequest, this);
            status = ConnectionStatus.Connecting;
            this.connectionHandler = connectionHandler;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public ConnectionStatus getStatus() {
        return this.status;
    }

    /**
     * Key for both cookie methods: the registrable domain, so sibling subdomains share one store
     * entry; OkHttp returns null for IP addresses and similar hosts, which fall back to the bare
     * host.
     */
    private static String cookieKey(HttpUrl url) {
        String domain = url.topPrivateDomain();
        return domain != null ? domain : url.host();
    }

    private boolean isCurrent(WebSocket socket) {
        lock.readLock().lock();
        try {
            return socket == webSocket;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * A frame whose command equals the CONNECT value marks the connection Connected and goes to
     * onConnected; any other command goes to onResult. With no handler, only the status change
     * happens.
     */
    public final void dispatchResult(CommandResult result) {
        if (result.getCommand() == Command.CONNECT.getVal()) {
            status = ConnectionStatus.Connected;
            if (connectionHandler != null) {
                connectionHandler.onConnected(result);
            }
        } else {
            if (connectionHandler != null) {
                connectionHandler.onResult(result);
            }
        }
    }

    /**
     * When the status is Failure it becomes ReConnection, and if a previous socket exists a new
     * one opens with that socket's request, reusing its URL and headers. Any other status leaves
     * everything unchanged.
     */
    public void reconnect() {
        lock.writeLock().lock();
        try {
            if (status == ConnectionStatus.Failure) {
                status = ConnectionStatus.ReConnection;
                if (webSocket != null) {
                    webSocket = client.newWebSocket(webSocket.request(), this);
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Returns false when no socket was ever created; otherwise OkHttp's send result, which is
     * false once the socket is closing or its outgoing queue is full.
     */
    public boolean sendMessage(String bizBody) {
        lock.readLock().lock();
        try {
            if (webSocket != null) {
                boolean b = webSocket.send(bizBody);
                WsLog.a("webSocket send message: " + bizBody + " result: " + b);
                return b;
            }
            return false;
        } finally {
            lock.readLock().unlock();
        }
    }

    public void setConfiguration(WsConfigurationDel configuration) {
        this.configuration = configuration;
    }

    @Override
    public void onClosed(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
        super.onClosed(webSocket, code, reason);
        if (!isCurrent(webSocket)) return;
        WsLog.a("webSocket onClosed ~~~~~code: " + code);
        status = ConnectionStatus.Closed;
        if (connectionHandler != null) {
            connectionHandler.onDisconnected();
        }
    }

    @Override
    public void onClosing(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
        super.onClosing(webSocket, code, reason);
        if (!isCurrent(webSocket)) return;
        WsLog.a("webSocket onClosing ~~~~~code: " + code);
        status = ConnectionStatus.Closing;
    }

    @Override
    public void onFailure(@NotNull WebSocket webSocket, @NotNull Throwable t, @Nullable Response response) {
        super.onFailure(webSocket, t, response);
        if (!isCurrent(webSocket)) return;
        WsLog.a("webSocket onFailure ~~~~~t: " + t.getMessage());
        // A failure after close() keeps the Closed status. An EOFException, where the peer ended
        // the stream, reports onDisconnected; any other error reports onError, after which the
        // handler's owner must call reconnect().
        if (status != ConnectionStatus.Closed) {
            status = ConnectionStatus.Failure;
        }
        if (t instanceof EOFException) {
            if (connectionHandler != null) {
                connectionHandler.onDisconnected();
            }
        } else {
            if (connectionHandler != null) {
                connectionHandler.onError();
            }
        }
    }

    @Override
    public void onMessage(@NotNull WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        if (!isCurrent(webSocket)) return;
        WsLog.a("webSocket onMessage ~~~~~" + text);
        // Empty frames are dropped; Gson yields null for whitespace-only input, and that case is
        // skipped below.
        if (TextUtils.isEmpty(text)) return;
        Gson gson = new Gson();
        CommandResult commandResult = gson.fromJson(text, CommandResult.class);
        if (commandResult != null) {
            dispatchResult(commandResult);
        }
    }

    @Override
    public void onMessage(@NotNull WebSocket webSocket, @NotNull ByteString bytes) {
        super.onMessage(webSocket, bytes);
        // Binary frames are only logged and are not checked against the current socket.
        WsLog.a("webSocket onMessage ~~~~~ByteString: " + bytes);
    }

    @Override
    public void onOpen(@NotNull WebSocket webSocket, @NotNull Response response) {
        super.onOpen(webSocket, response);
        if (!isCurrent(webSocket)) return;
        WsLog.a("webSocket onOpen ~~~~~");
        // Open marks the transport as ready; Connected is set only once a CONNECT command frame
        // arrives through dispatchResult.
        status = ConnectionStatus.Open;
    }
}
