/*
 * Function object that runs the activity's file-tree log share when invoked.
 */
package com.lansaren.dimensionplus.mine.commonSetting

class RunShareFileTreeAction(val activity: CommonSettingActivity):  () -> Unit {
   override fun invoke() {
      activity.shareFileTree()
   }
}
