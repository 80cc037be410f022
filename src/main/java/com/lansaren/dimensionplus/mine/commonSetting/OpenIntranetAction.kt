/*
 * Function object that, when invoked, opens the intranet activation screen from the given settings
 * activity with the settings source tag.
 */
package com.lansaren.dimensionplus.mine.commonSetting

import com.lansaren.dimensionplus.intranet.ui.IntranetActiveActivity
import com.lansaren.dimensionplus.intranet.ui.Source

class OpenIntranetAction(val activity: CommonSettingActivity): () -> Unit {
   override fun invoke() {
      IntranetActiveActivity.openIntranetActivity(activity, Source.SETTING.form)
   }
}
