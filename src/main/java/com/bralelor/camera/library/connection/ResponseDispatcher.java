/*
 * Turns raw incoming bytes into typed replies and routes each reply to the callback waiting for
 * it. StreamBuffer cuts the byte stream at trailers and carries incomplete pieces from one call to
 * the next. receiveBytes picks DeviceInfoResponse or JsonResponse by status byte, parses it, and
 * passes it to dispatch. dispatch matches the reply's request id to a registered packet id, or
 * falls back to the default callback. A TimeoutMonitor thread started with the dispatcher drops
 * callbacks that have been silent too long, and cancelAll answers every callback at once and then
 * clears the map.
 */
package com.bralelor.camera.library.connection;

import android.text.TextUtils;

import com.bralelor.camera.library.command2.ByteUtils;
import com.velvilix.camera.basic.helper.tools.ThreadSafeMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class ResponseDispatcher {

    public static class StreamBuffer {
        /**
         * The lock is the shared Boolean.TRUE constant, so every StreamBuffer instance
         * synchronizes on the same monitor.
         */
        final public Boolean lock = Boolean.TRUE;
        /**
         * Holds, in arrival order, the bytes received since the last complete frame until a later
         * trailer completes them.
         */
        public ArrayList<byte[]> pending = new ArrayList<>();

        public static ArrayList<byte[]> split(StreamBuffer buffer, byte[] bytes) {
            return buffer.extractPackets(bytes);
        }

        public final void addLast(byte[] item ) {
            synchronized (lock) {
                pending.add(item);
            }
        }

        public final void clear() {
            synchronized (lock){
                pending.clear();
            }
        }

        /**
         * Returns the complete frames found in src, each ending with its trailer, or null when src
         * contains no trailer; in that case all of src is kept in pending for the next call.
         */
        public final ArrayList<byte[]> extractPackets(byte[] src) {
            // 寻找 trailer 分割包
            ArrayList<byte[]> result = null;
            int delimiterLength = CameraProtocol.trailer.length;
            int totalLength = src.length;
            ArrayList<Integer> idxList = null;
            // If src is shorter than a trailer, no match is found and src is buffered whole.
            if (delimiterLength <= totalLength) {
                for (int pos = 0; pos <= totalLength - delimiterLength; pos++) {
                    boolean matched = true;
                    for (int k = 0; k < delimiterLength; k++) {
                        if (CameraProtocol.trailer[k] != src[pos + k]) {
                            matched = false;
                            break;
                        }
                    }
                    if (matched) {
                        if (idxList == null) {
                            idxList = new ArrayList<>();
                        }
                        idxList.add(pos);
                    }
                }
            }

            if (idxList == null || idxList.size() <= 0) {
                // 没有找到 trailer
                // 缓存，等待下一段数据和前面的一起成为一个完整的包
                this.addLast(src);
            } else {
                // 分割包
                int startIndex = -delimiterLength;
                // startIndex begins one trailer length before zero so that the first segment
                // starts at index 0. Each segment runs from just past the previous trailer through
                // the end of its own trailer. Example: a 40-byte src with trailers at 14 and 30
                // gives segments [0,20) and [20,36), and bytes 36 to 39 go to pending.
                int i = 0;
                int listSize = idxList.size();
                result = new ArrayList<>();
                while (i < listSize){
                    int indexOfMark = idxList.get(i);
                    int copyLength = (indexOfMark + delimiterLength) - (startIndex + delimiterLength);
                    startIndex += delimiterLength;
                    byte[] segment = ByteUtils.copyOfRange(src, startIndex, copyLength);
                    // Only the first segment can continue a frame begun in an earlier call; later
                    // segments follow a trailer inside src and are taken as whole frames.
                    if (i == 0) {
                        // 是一个完整的包，直接拼接；也可能是剩余的补充包，拼接前一个包
                        int headerIndex = ByteUtils.indexOf(CameraProtocol.header, segment);
                        // A first segment that does not start with the header is treated as the
                        // tail of buffered data. It is appended to pending, and the joined bytes
                        // are split again from their first header; if the joined bytes contain no
                        // header, they are discarded by the clear below.
                        if (headerIndex != 0) {
                            // 表示一个不完整的，补充数据的包
                            this.addLast(segment);
                            // 拼接
                            byte[] bytes = ByteUtils.concatAll(this.pending);
                            headerIndex = ByteUtils.indexOf(CameraProtocol.header, bytes);
                            // 可能存在多个完整的包
                            // 处理完后，清空缓存
                            if (headerIndex >= 0) {
                                if (headerIndex > 0) {
                                    bytes = ByteUtils.copyOfRange(bytes, headerIndex, bytes.length - headerIndex);
                                }
                                // 递归拆分
                                ArrayList<byte[]> listInPending = new StreamBuffer().extractPackets(bytes);
                                if (listInPending != null && listInPending.size() > 0) {
                                    result.addAll(listInPending);
                                }
                            }
                        } else {
                            result.add(segment);
                        }
                        // Pending is cleared after the first segment in both branches, which
                        // discards older buffered bytes even when that segment began with a
                        // header. This clear comes before the leftover tail is buffered below, so
                        // the tail survives into the next call.
                        this.clear();
                    } else {
                        result.add(segment);
                    }
                    startIndex = indexOfMark;
                    i++;
                }

                // 缓存最后一个 trailer 之后的剩余数据
                int lastPackStartIndex = idxList.get(idxList.size() - 1);
                // Bytes after the last trailer form an incomplete frame and become the start of
                // the buffer for the next call.
                if (lastPackStartIndex < totalLength - delimiterLength) {
                    // 不完整的包
                    lastPackStartIndex += delimiterLength;
                    byte[] lastPackBytes = ByteUtils.copyOfRange(src, lastPackStartIndex, totalLength - lastPackStartIndex);
                    this.addLast(lastPackBytes);
                }
            }

            return result;
        }
    }

    public static class TimeoutMonitor extends Thread {
        /**
         * The weak reference lets the dispatcher be collected while this thread keeps looping;
         * once the dispatcher is gone, each pass just sleeps.
         */
        public WeakReference<ResponseDispatcher> dispatcher;
        public boolean isRunning = true;

        public TimeoutMonitor(ResponseDispatcher dispatcher) {
            if (dispatcher != null) {
                this.dispatcher = new WeakReference<ResponseDispatcher>(dispatcher);
            }
            setName("HZTimeoutMonitor");
        }

        @Override
        public void run() {
            super.run();

            // Checks once a second, so removal can lag the timeout by about a second: with the
            // default 30000 ms, a callback last refreshed at time T goes on the first pass after T
            // + 30000.
            while (isRunning) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException exception) {
                }

                if (this.dispatcher == null) {
                    continue;
                }

                ResponseDispatcher dispatcher = this.dispatcher.get();
                if (dispatcher == null) {
                    continue;
                }

                if (dispatcher.callbacks == null) {
                    continue;
                }

                // Iterates a snapshot so that entries can be removed from the live map during the
                // loop.
                Map<Packet, DeviceConnector.ResponseCallback> callbackMap = dispatcher.callbacks.snapshot();

                for (Map.Entry<Packet, DeviceConnector.ResponseCallback> entry : callbackMap.entrySet()) {
                    Packet packet = entry.getKey();
                    DeviceConnector.ResponseCallback callback = entry.getValue();
                    long timestamp = callback.getTimestamp();

                    if (System.currentTimeMillis() - timestamp > callback.getTimeout()) {
                        // 通信超时移除
                        dispatcher.callbacks.remove(packet);
                        // 告诉相关人员失败了
                        callback.setId(packet.getId());
                    }
                }
            }
        }
    }

    /**
     * Keyed by the sent packet. Entries are added by registerCallback from the send tasks and are
     * read or removed by dispatch, dispatchToAll and the monitor thread.
     */
    public ThreadSafeMap<Packet, DeviceConnector.ResponseCallback> callbacks;
    public StreamBuffer buffer;
    public TimeoutMonitor timeoutMonitor;
    public DeviceConnector.ResponseCallback defaultCallback;

    public ResponseDispatcher() {
        callbacks = new ThreadSafeMap<>();
        buffer = new StreamBuffer();

        if (timeoutMonitor == null) {
            timeoutMonitor = new TimeoutMonitor(this);
            timeoutMonitor.start();
        }
    }

    public void cancelAll() {
        // 用空响应通知所有回调并清空
        CameraProtocol.Reply response = JsonResponse.createHandshake();
        dispatchToAll(response);
    }

    public void registerCallback(Packet packet, DeviceConnector.ResponseCallback callback) {
        callbacks.put(packet, callback);
    }

    public void setDefaultCallback(DeviceConnector.ResponseCallback callback) {
        defaultCallback = callback;
    }

    /**
     * Every callback gets the same reply whatever handleResponse returns, and then the whole map
     * is cleared.
     */
    public final synchronized void dispatchToAll(CameraProtocol.Reply response) {
        Map<Packet, DeviceConnector.ResponseCallback> callbackMap = callbacks.snapshot();

        for (Map.Entry<Packet, DeviceConnector.ResponseCallback> entry : callbackMap.entrySet()) {
            DeviceConnector.ResponseCallback callback = entry.getValue();
            callback.handleResponse(response);
        }

        callbacks.clear();
    }

    public void receiveBytes(byte[] bytes) {
        // 分割完整的包
        ArrayList<byte[]> packets = StreamBuffer.split(buffer, bytes);
        // Null means the bytes held no trailer and were buffered; nothing is dispatched until a
        // later call completes them.
        if (packets == null) {
            return;
        }

        for (byte[] itemBytes : packets) {
            // Bytes too short to carry a status become -1 and, like any status other than 6 or 5,
            // are skipped.
            int status = -1;
            try {
                status = CameraResponse.parseStatus(itemBytes);
            } catch (CameraProtocolException exception) {
            }
            // 通过状态位区分类型
            CameraResponse response = null;
            if (status == 6) { // application data
                response = new DeviceInfoResponse(itemBytes);
            }  else if(status == 5) { // application text
                response = new JsonResponse(itemBytes);
            }

            if (response == null) {
                continue;
            }

            try {
                response.parse(); // 为避免exception停止
            }
            catch (CameraProtocolException exception) {
            }

            dispatch(response);
        }
    }

    /**
     * Synchronized with dispatchToAll, so routing a single reply and cancelling all callbacks
     * never interleave.
     */
    public final synchronized void dispatch(CameraProtocol.Reply response) {
        CameraResponse responseProxy = (CameraResponse)response;
        String requestId = responseProxy.getRequestId();

        Packet key = null;
        // The request id is compared with each registered packet's ensureId, which also assigns
        // ids to packets that had none; an empty request id skips the search.
        if (!TextUtils.isEmpty(requestId)) {
            Set<Packet> packets = callbacks.snapshot().keySet();
            for (Packet packet : packets) {
                if (packet.ensureId().equals(requestId)) {
                    key = packet;
                    break;
                }
            }
        }

        DeviceConnector.ResponseCallback callback = callbacks.get(key);

        // A matched callback has its timeout clock restarted and is removed only when
        // handleResponse returns true, so one command can receive several replies.
        if (callback != null) {
            callback.refreshTimestamp();
            boolean isTerminated = callback.handleResponse(responseProxy);
            if (isTerminated) {
                callbacks.remove(key);
            }
        } else {
            // Unmatched replies go to the default callback if one is set; otherwise they are
            // dropped.
            if (defaultCallback != null) {
                defaultCallback.handleResponse(responseProxy);
            }
        }
    }
}
