/*
 * Defines the hit-test search mode, plus a result record that pairs the hit node with world-space
 * and local-space positions.
 */
package com.lansaren.rsscenekit_module.RSSceneKit.HitTest;

import com.lansaren.rsscenekit_module.RSSceneKit.SCNNode;
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNVector3;

public class SCNHitTest {
    /**
     * FIRST makes TriangleTypeGeometry.performHitTest stop at the first hit triangle in index
     * order, which need not be the nearest; ALL collects every hit.
     */
    public enum SCNHitTestSearchModel{
        ALL, FIRST
    }



    public static class SCNHitTestResult{

        public SCNVector3 localPosition;

        public SCNHitTestResult(SCNNode node, SCNVector3 worldPosition, SCNVector3 localPosition){
            this.node = node;
            this.worldPosition = worldPosition;
            this.localPosition = localPosition;
        }
        /**
         * 命中模型node
         * */
        public SCNNode node;

        public SCNNode getNode(){
            return this.node;
        }


        /**
         * 屏幕触摸点转换为世界坐标系中的点坐标
         * */
        public SCNVector3 worldPosition;

        public SCNVector3 getWorldPosition(){
            return this.worldPosition;
        }
    }
}
