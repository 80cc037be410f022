/*
 * Holds one project's state: a project model, its ordered list of scans, a rotate angle, and a
 * version counter with two db_version strings. Scans are added only when not already in the list
 * and are removed by id, with their folders deleted on a background thread. updateFirstScanPic
 * copies the first scan's pano.jpg into the cache directory as display.jpg, or deletes that file
 * when no scans remain. updateSP saves the toString text in PreferenceStore under the project id,
 * and updateDB_version advances the version and then calls updateSP.
 */
package com.lansaren.dimensionplus.model;

import android.util.Log;

import com.lansaren.dimensionplus.uitls.FileUtil;
import com.lansaren.dimensionplus.uitls.PreferenceStore;
import com.lansaren.dimensionplus.uitls.StorageManager2;
import com.lansaren.dimensionplus.uitls.ToStringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProjectInfoModel {

    private static final String TAG = ProjectInfoModel.class.getSimpleName();
    public ProjectModel projectModel;
    public List<ScanModel> scansArray;
    /**
     * 旋转角度
     */
    public String rotateAngle;

    public String db_version;
    public String db_version_next;

    public int version ;

    public boolean hasPly;



    public ProjectInfoModel() {
        this(null, null);
    }

    public ProjectInfoModel(ProjectModel project) {
        this(project, null);
    }
    public ProjectInfoModel(List<ScanModel> scans) {
        this(null, scans);
    }
    /**
     * A null project becomes a new ProjectModel and a null list becomes an empty ArrayList, so
     * addScan and the getters never see null here. A non-null list is kept by reference, so later
     * changes to it through either holder show in both.
     */
    public ProjectInfoModel(ProjectModel project, List<ScanModel> scans) {
        this.projectModel = project == null ? new ProjectModel(): project;
        if (scans == null) {
            this.scansArray = new ArrayList<ScanModel>();
        } else {
            this.scansArray = scans;
        }
    }

    /**
     * Stores the full ToStringUtil description under the project id as key; the result is always
     * true, even though nothing is checked.
     */
    public boolean updateSP() {

        Log.d(TAG, "project id "+ projectModel.getProject_id() );
        PreferenceStore.put(projectModel.getProject_id(),this.toString());
        Log.d(TAG, "updateSP:" + this.toString());
        return true;
    }

    /**
     *  添加一个scan 成功 则返回true 不然返回flase
     * @param scanModel 一次完整的扫描
     */
    public boolean addScan(ScanModel scanModel) {
        Log.d(TAG, "scanModel : " + scanModel.toString());
        Log.d(TAG, "scansArray: " + scansArray.toString());
        // ScanModel does not override equals, so contains compares references: a second ScanModel
        // object with the same scanId is still added.
        if (scansArray.contains(scanModel)) {
            Log.d(TAG, "contains" );
            return false;
        }
        Log.d(TAG, "add scan success" );
        scansArray.add(scanModel);
        return true;
    }

    public void deleteScan(String scanId){
        if (scansArray == null || scansArray.size() == 0){
            return;
        }
        // The loop breaks right after remove, so the for-each iterator is never advanced over the
        // changed list, and only the first scan with a matching id is removed.
        for (ScanModel model:scansArray) {
            if (model.scanId.equals(scanId)){
                scansArray.remove(model);
                File file = new File(model.floderPath);
                if (file.exists()){
                    // The folder is deleted on a new thread, so this method returns before the
                    // files are gone.
                    new Thread(() -> FileUtil.delete(file.getAbsolutePath())).start();
                }
                break;
            }
        }
    }

    /**
     * 设置封面
     */
    public void updateFirstScanPic(){
        if (scansArray == null || scansArray.size() <= 0){

            //没有scan，删除封面
            File cacheDir = StorageManager2.getInstance().getCacheDir();
            if (cacheDir == null){
                return;
            }

            File displayFile = new File(cacheDir,"display.jpg");
            if (displayFile.exists()){
                new Thread(() -> FileUtil.delete(displayFile.getAbsolutePath())).start();
            }
            return;
        }


        // The first scan is read inside the thread, so it reflects the list as it is when the
        // thread runs, not when this method was called.
        new Thread(() -> {
            ScanModel scanModel = scansArray.get(0);
            File floderFile = new File(scanModel.floderPath);
            File pano = new File(floderFile,"pano.jpg");
            File cacheDir = StorageManager2.getInstance().getCacheDir();
            if (cacheDir == null){
                return;
            }
            File displayFile = new File(cacheDir,"display.jpg");
            // An IOException from creating or copying is only printed; display.jpg may then be
            // left empty or stale.
            try {
                if (!displayFile.exists()){
                    displayFile.createNewFile();
                }
                FileUtil.copy(pano,displayFile);
            }catch (IOException e){
                e.printStackTrace();
            }

        }).start();


    }

    /**
     * Builds the label for the next version without changing state, for example version 3 with
     * db_version_next "a" gives "4-a".
     */
    public String buildDBVersion() {
        return (this.version + 1) + "-" + this.db_version_next;
    }

    /**
     * db_version takes the pending value and version rises by one before updateSP, so the saved
     * text matches what buildDBVersion returned before this call.
     */
    public void updateDB_version() {
        this.db_version = this.db_version_next;
        this.version += 1;

        this.updateSP();
    }



    public ProjectModel getProjectModel() {
        return projectModel;
    }

    public void setProjectModel(ProjectModel projectModel) {
        this.projectModel = projectModel;
    }

    public List<ScanModel> getScansArray() {
        return scansArray;
    }

    public void setScansArray(List<ScanModel> scansArray) {
        this.scansArray = scansArray;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * This text is what updateSP writes to preferences.
     */
    @Override
    public String toString() {
        return ToStringUtil.describe(this);
    }
}
