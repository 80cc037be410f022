/*
 * Groups the lenses of one camera mode and builds them from an underscore-separated offset string.
 * parseOffset reads the lens count and the version code, and asks FishEyeModeFactory for lens
 * objects of the matching type. It then writes each lens's radius, centre and angles, plus the
 * shared image size, into those objects. getLens guards index access, so callers such as
 * SeamlessWorker can test for null.
 */
package com.melsatra.sdk.api.temp;

import android.text.TextUtils;
import android.util.Log;

/**
 * 保存当前相机当前模式下的鱼眼镜头信息
 */
public class FishEyeMode {
    private int mCount;
    private IFishEyeLens[] mLens;

    public FishEyeMode(int count, IFishEyeLens[] lenses) {
        // A count of zero or less is reported as one lens; with a zero-length array, getLens(0)
        // still returns null.
        this.mCount = Math.max(count,1);
        this.mLens = lenses;
    }

    @Override
    public String toString() {
        StringBuilder lens = new StringBuilder();
        if(mLens != null){
            for (int i=0;i<mLens.length;i++){
                lens.append(" "+(1+i)+":");
                lens.append(mLens[i]);
            }
        }

        return "FishEyeTextureVO[ " +
                " mCount:" + mCount +
                " mLens:" +lens.toString()+
                ']';
    }

    /**
     * 获取镜头的个数。
     */
    public int getLensCount() {
        return mCount;
    }

    /**
     * 要依据lens的个数遍历options，获取相关信息
     * @param index   保证在0～getLensCount()内。
     * @return 不存在时返回null
     */
    public IFishEyeLens getLens(int index) {
        // The index is checked against the lens count and against the array length.
        if(index >= 0 && index < getLensCount() && index < mLens.length){
            return mLens[index];
        }
        return null;
    }


    /**
     * 解析字符串，生成 FishEyeMode
     * @return 可能返回空，使用前要做空判断
     */
    public static FishEyeMode parseOffset(String offsets){
        String[] temp = offsets.split("_");

        String first = temp[0];
        int count = Integer.parseInt(first);
        // The layout is the count, then six fields per lens, then width and height, then an
        // optional version code. For count 2 that is 15 required fields, with width at index 13,
        // height at 14 and the version at 15.
        if (temp.length < count * 6 + 3) {
            return null;
        }

        int w =  Integer.parseInt(temp[count*6+1]);
        int h =  Integer.parseInt(temp[count*6+2]);

        int lenVersion = LENSTYPE.B_HUAKE.getType();
        int offsetVersion = 1;
        if (temp.length > count * 6 + 3 && !TextUtils.isEmpty(temp[count * 6 + 3])) {
            int versionCode = Integer.parseInt(temp[count * 6 + 3].trim());
            lenVersion = versionCode & 0xff;
            // >> binds tighter than &, so bits 8 to 15 give the offset version and bits 0 to 7
            // give the lens version. For example, 259 (0x103) gives lens version 3 and offset
            // version 1.
            offsetVersion = versionCode >> 8 & 0xff;
            if (offsetVersion == 0) {
                // 高字段默认为1
                offsetVersion = 1;
            }
        }
        Log.i("OneFishEyeMode", " lenVersion " + lenVersion);
        Log.i("OneFishEyeMode", " offsetVersion " + offsetVersion);

        // 创建 FishEyeMode 对象
        FishEyeMode pFishMode = FishEyeModeFactory.makeByVersion(count,lenVersion,offsetVersion);
        for (int i = 0; i < count; i++) {
            IFishEyeLens lens = pFishMode.mLens[i];
            // A lens version with no lens class leaves its entries null; they stay unset.
            if (lens == null) {
                continue;
            }
            // Lens i's block starts at i*6+1 and begins with the radius, not X; lens 1 reads
            // indices 7 to 12. A non-numeric field throws NumberFormatException out of
            // parseOffset.
            int index = i*6;
            lens.setCenterR(Float.parseFloat(temp[index + 1]));   // 半径
            lens.setCenterX(Float.parseFloat(temp[index + 2]));  // 中心点坐标X
            lens.setCenterY(Float.parseFloat(temp[index + 3]));  // 中心点坐标Y
            lens.setYawAngle(Float.parseFloat(temp[index + 4]));  // yaw角度
            lens.setPitchAngle(Float.parseFloat(temp[index + 5]));  // pitch 角度
            lens.setRollAngle(Float.parseFloat(temp[index + 6]));  // roll 角度
            lens.setOriginWidth(w);
            lens.setOriginHeight(h);
        }
        return pFishMode;
    }
}
