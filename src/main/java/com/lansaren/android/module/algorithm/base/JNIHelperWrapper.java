/*
 * Builds a point cloud PLY through the native PointCloudWrapper.genPly10M call: it loads the
 * native library on first use, checks the input paths, converts each LodRequest into a native
 * request vector and runs the generation. Failures come back as an RsException return value rather
 * than a throw, and null means success.
 */
package com.lansaren.android.module.algorithm.base;

import androidx.annotation.Nullable;

import com.lansaren.android.log.RsLog;
import com.lansaren.android.model.RsException;
import com.lansaren.android.utils.StringUtil;
import com.lansaren.pointcloudmodule.cppinterface.PlyLodRequest;
import com.lansaren.pointcloudmodule.cppinterface.PointCloudWrapper;
import com.lansaren.pointcloudmodule.cppinterface.StdVectorPlyLodRequest;

import java.util.List;

public class JNIHelperWrapper {

    /**
     * Static flag shared by all callers; it is set only after loadLibrary returns, so a failed
     * load is tried again on the next call.
     */
    public static boolean libraryLoaded = false;

    public static @Nullable RsException generatePly(String outputDir, String rss, String rssConf, String mask,
                                                            List<LodRequest> requestList, String src_ply, String config,
                                                            String param) {
        RsLog.logDefault("pgm2ply_cyclops_10m_upsampling colorProcParam = " + param);
        try {
            if (!libraryLoaded) {
                System.loadLibrary("PointcloudUtil");
                libraryLoaded = true;
            }
            
            // Only outputDir, rss and rssConf are checked, and any empty one returns -10006 before
            // native work; mask and src_ply go to native code as given.
            if ((StringUtil.isEmpty(outputDir))
                    || (StringUtil.isEmpty(rss))
                    || (StringUtil.isEmpty(rssConf))) {
                return new RsException(-10006, "path is empty or count<=0", null);
            }

            StdVectorPlyLodRequest lodRequestVector = new StdVectorPlyLodRequest();
            // A null requestList throws here and is reported by the catch below as "gen ply
            // exception".
            for (LodRequest lodRequest : requestList) {
                PlyLodRequest aPlyLodRequest = new PlyLodRequest();
                aPlyLodRequest.setLevel(lodRequest.lodValue);
                aPlyLodRequest.setPlyPath(lodRequest.lodPath);
                lodRequestVector.add(aPlyLodRequest);
            }


            // The native call gets an empty string, never null, for config.
            if (config == null) {
                config = "";
            }

            long start = System.currentTimeMillis();
            boolean isSuccess = PointCloudWrapper.getSharedInstance()
                    .genPly10M(outputDir,
                            rss,
                            rssConf,
                            mask,
                            lodRequestVector,
                            src_ply,
                            config,
                            param);
            RsLog.logDefault("pgm2ply_cyclops_10m_upsampling duration = " + (System.currentTimeMillis() - start));
            if (!isSuccess) {
                return new RsException(-10000, "unsuccess", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new RsException(-10000, "gen ply exception", e);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            return new RsException(-10000, "gen ply exception", null);
        }
        return null;
    }

    public class LodRequest {
        public float lodValue;
        public String lodPath;
    }
}
