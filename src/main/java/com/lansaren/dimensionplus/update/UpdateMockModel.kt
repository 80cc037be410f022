/*
 * Builds fake AppVersionModel objects for the upgrade types "force", "guide" and "none", so the
 * update dialog can be driven without a real version response. The three public factories differ
 * only in the upgrade type they pass to buildModel. buildModel fills every field with fixed sample
 * values and picks the content and title text from that type.
 */
package com.lansaren.dimensionplus.update

import com.lansaren.dimensionplus.model.AppVersionModel

class UpdateMockModel {
    companion object{
        fun createForceUpdateModel():AppVersionModel{
            return buildModel("force")
        }

        fun createGuideUpdateModel():AppVersionModel{
            return buildModel("guide")
        }

        fun createNoUpdateModel():AppVersionModel{
            return buildModel("none")
        }

        /**
         * 构建一个模拟对象
         */
        private fun buildModel(upgradeType:String):AppVersionModel{
            val appVersion = AppVersionModel().apply {
                // Adding the current time gives each built model a different id, even when two
                // calls ask for the same upgrade type.
                id = "mock_id_${System.currentTimeMillis()}"
                channel = "android"
                platform = "android"
                package_id = 1
                version = "3.53.1"
                // Any upgrade type other than "force" or "guide" gets the "none" text. The title
                // below follows the same three-way choice.
                content = if(upgradeType == "force"){
                    "1. 修复了一些严重问题, 主要是优化了核心布局问题，你懂的，真的那我必须说真的\n2. 优化了用户体验\n3. 添加了新功能\n4. 必须更新到此版本才能继续使用"
                } else if(upgradeType == "guide") {
                    "1.伽罗华专属新人引导，1分钟解锁专业教程\n" +
                            "2.VR马赛克编辑，家居隐私无忧守护\n" +
                            "3.互动三连，让每次采集值得被收藏\n" +
                            "4.文本描述本描述本描述"
                } else {
                    "当前已是最新版本"
                }
                url = "https://example.com/download"
                min_version = "1.0.0"
                max_version = "2.0.0"
                is_grayscale = "0"
                content_url = "https://example.com/content"
                // The type string is stored exactly as passed. UpdateDialog compares upgrade_type
                // with "guide" to decide whether a failed download shows the close icon.
                upgrade_type = upgradeType
                file_md5 = "7c6757b3ef69030e24dade17beba70a0"
                file_url = "https://files.example/app-packages/dimensionplus/base/dimensionplus_3.52.0_305101_debug_develop_1b8bc8b9_20250407034709.apk"
                title = if(upgradeType == "force"){
                    "重要更新"
                } else if(upgradeType == "guide") {
                    "推荐更新"
                } else {
                    "当前已是最新版本"
                }
                remind_times = 100
            }
            return appVersion
        }
    }
}
