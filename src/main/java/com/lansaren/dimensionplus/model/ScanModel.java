/*
 * Describes one scan point by id, a matrix string and the folder holding its images. The constants
 * name image files inside that folder, and toString prints indented JSON through fastjson.
 */
package com.lansaren.dimensionplus.model;

import com.alibaba.fastjson.JSON;

public class ScanModel {
    public static  final String PANO_IMAGE_640 = "pano.jpg";
    public static  final String PANO_IMAGE_1280 = "pano_preview.jpg";
    public static  final String PANO_IMAGE_224 = "pano_clip.jpg";
    public static  final String PANO_IMAGE = "panoImage.jpg";
    public String scanId; //拍摄点的id
    public String  matrix;//拍摄点对应的投影矩阵
    public String floderPath;//存图片的地址

    public ScanModel() {

    }

    public ScanModel(String scanId)
    {
        this.scanId = scanId;
    }

    public String getScanId() {
        return scanId;
    }

    public void setScanId(String scanId) {
        this.scanId = scanId;
    }

    public String getMatrix() {
        return matrix;
    }

    public void setMatrix(String matrix) {
        this.matrix = matrix;
    }

    public String getFloderPath() {
        return floderPath;
    }

    public void setFloderPath(String floderPath) {
        this.floderPath = floderPath;
    }

    /**
     * equals and hashCode stay the Object versions, so list lookups such as
     * ProjectInfoModel.addScan match by reference only.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this, true);
    }
}
