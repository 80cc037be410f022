/*
 * Queue marker holding only a group id; its files stay null.
 */
package com.lansaren.filecompressor

open class RSGroupCompleteTask (gid : String) : RSCompressTask(gid){
    val completedGroupId = gid
}
