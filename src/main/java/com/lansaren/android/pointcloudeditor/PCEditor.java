package com.lansaren.android.pointcloudeditor;

import com.lansaren.android.base.Float2;
import com.lansaren.android.base.Float3;
import com.lansaren.android.pointcloudeditor.models.OperateMode;
import com.lansaren.android.render.objects.PointCloudObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 点云编辑接口
 */
public interface PCEditor {

    /**
     * Ends editing of the selected cloud. With takeWorld its edited transform is returned;
     * otherwise its transform from before the edit is restored and returned. Empty without a
     * selection.
     */
    float[] takeOperateTransform(boolean takeWorld);

    /**
     * Ends a group edit and returns the transforms of the group's clouds by scan id.
     */
    Map<String, Float[]> finishGroupEdit();

    /**
     * Groups the clouds with these scan ids so they move together.
     */
    boolean selectPartOfNodes(Set<String> scanIds);

    float[] getLookAtCenter();

    PointCloudObject getSelectedPointObject();

    boolean selectPointById(String id);

    void setSectionIndexScale(float scale, int[] indexes);

    /**
     * Moves the camera to the point, optionally turning it to the given direction.
     */
    boolean moveTo(Float3 to, Float2 coordinateLatLon, boolean animated);

    void setAccuratePC(boolean c);

    void setCurrentSelectObject(PointCloudObject pc);

    void setFreedomMoving(boolean enable);

    void setPointCloudsType(int type);

    void setDimension(int dimension);

    void updateDisplayData(List<PointCloudObject> newDisplayModelList);

    float finishHeightCutSquare(boolean makeSure);

    void setEditorListener(PCEditorListener listener);

    void setOperateMode(OperateMode model);

    void refreshWorld();

    void resetToDisplay();

    void setCurrentSelectScan(String scanId);

    String getCurrentSelectScanId(boolean exceptCamera);
}
