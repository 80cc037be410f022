/*
 * Asks the server whether to show the phone guide for the current user and team type, then calls
 * block inside postWrapped with two flags. The first flag is true in every branch that calls
 * block; the second depends on collectionIsTrigger.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped
import com.lansaren.dimensionplus.model.ShouldShowPhoneGuideModel
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.user.UserCenter

/**
 * 是否要显示引导页
 */
class ShouldShowGuideRequest(
    private val fragment: ProjectListFragment, private val block: (Boolean, Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        DataRepository.request(
            fragment.apiService.shouldShowPhoneGuide(
                UserCenter.getInstance().userId,
                UserCenter.getInstance().userModel?.teamType ?: 1
            )
        ) {
            val data = it.data
            if (it.error == null && data != null) {
                data.collectionIsTrigger.let { int ->
                    when (int) {
                        0 -> {
                            postWrapped {
                                block(true, true)
                            }
                        }
                        1 -> {
                            postWrapped {
                                block(true, false)
                            }
                        }
                        else -> {
                        }
                    }
                }
            } else {
                // Both an error and a null data payload take this branch.
                RsLog.logDefault("shouldShowPhoneGuide 错误e:${it.error}\t${it.message}")
                // 接口出错，默认显示
                postWrapped {
                    block(true, true)
                }
            }
        }
    }
}
