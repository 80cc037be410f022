/*
 * Reads PLY point-cloud files on a background pool and hands the parsed data to a
 * PointCloudObject. Each job first waits while more than five PlyData instances exist, polling
 * every 100 ms. It abandons the load and clears loaded if the object becomes dirty or not ready2
 * in the meantime. Otherwise it reads the file with a threshold chosen from the object's mode and
 * passes the result with numPoints to setPlyData.
 */
package com.lansaren.android.render.models;

import androidx.annotation.NonNull;

import com.lansaren.android.log.RsLog;
import com.lansaren.android.render.objects.PointCloudObject;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlyLoadManager {
    public static ConcurrentHashMap<String, PlyReaderNew.PlyData> plyCache = new ConcurrentHashMap<>();

    /**
     * Two worker threads mean at most two files are parsed at once; further calls queue until a
     * worker frees up.
     */
    public static final ExecutorService loadExecutor = Executors.newFixedThreadPool(2);

    public interface LoaderCallBack {
    }

    public static void loadPly(@NonNull PointCloudObject pointCloudObject, @NonNull String path, int numPoints) {
        // start is taken on the calling thread, so the logged time also includes queueing and the
        // throttle wait, not only parsing.
        long start = System.currentTimeMillis();
        loadExecutor.execute(() -> {
            int javaHeapNum = PlyReaderNew.PlyData.instanceCount.get();
            RsLog.logDefault("----------------准备加载点位 " + pointCloudObject.index
                    + " floor = " + pointCloudObject.getColorMode()
                    + " javaHeapNum=" + javaHeapNum
                    + " isInScreen=" + pointCloudObject.ready2
            );

            // Wait while too many ply buffers are held in memory
            while (PlyReaderNew.PlyData.instanceCount.get() > 5) {
                try {
                    // Checking inside the loop lets a cloud that turned dirty or left the screen
                    // stop waiting instead of blocking a worker thread.
                    if(pointCloudObject.dirty || !pointCloudObject.ready2 ){
                        pointCloudObject.loaded = false;
                        return;
                    }
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop keeps polling, so it does not cancel
                    // the wait.
                    e.printStackTrace();
                }
            }
            if(pointCloudObject.dirty || !pointCloudObject.ready2 ){
                // Not read: the next frame that shows the cloud (loadFromPath) loads it again.
                pointCloudObject.loaded = false;
                return;
            }
            // Mode 0 passes -0.5 as minLevel to loadPly, and any other mode passes -100.
            float minLevel = pointCloudObject.mode == 0 ? -0.5f : -100f;
            // 耗时操作
            PlyReaderNew.PlyData plyData = PlyReaderNew.loadPly(path, minLevel);
            // An incomplete result is released and dropped; loaded is left unchanged on this path.
            if (plyData == null || plyData.colors == null || plyData.vertices == null) {
                if (plyData != null) {
                    plyData.release("ply read error");
                }
                return;
            }
            // javaHeapNum is the count sampled before the wait, not the current one.
            RsLog.logDefault("----------------读取ply完成"
                    + " 点位 " + pointCloudObject.index
                    + " 点数：" + plyData.vertexCount
                    + " floor = " + pointCloudObject.getColorMode()
                    + " javaHeapNum=" + javaHeapNum
                    + " isInScreen=" + pointCloudObject.ready2
                    + " time = " + (System.currentTimeMillis() - start)
            );
            pointCloudObject.setPlyData(plyData, numPoints);
        });
    }
}
