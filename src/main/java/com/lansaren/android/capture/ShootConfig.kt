/*
 * Carries the fixed settings for a shooting session: project ids, orientation, step length, and
 * switches for checks, UI and upload. The constructor is private, so other code can only get an
 * instance through Builder. Callers chain its setters, each of which stores one value, then call
 * build to copy the current values into a new ShootConfig. The class is Serializable, so Java
 * serialization writes every field, including the optional ProjectModel, which must then be
 * serializable too.
 */
package com.lansaren.android.capture

import androidx.annotation.Keep
import com.lansaren.android.model.ProjectModel
import java.io.Serializable

/**
 * The constructor defaults only apply to calls made inside this class, because Builder always
 * passes all eighteen arguments.
 */
@Keep
class ShootConfig private constructor(
    val projectId: String,
    val localProjectId: String,
    val orientation: Int,
    val checkStatus: Boolean,//是否检查 shootStatus
    val checkLocal: Boolean,//是否检查本地有无该项目的工程
    val walking: Int,//表示1步相当于n厘米的距离
    val sectionEnable: Boolean,//是否强制分段
    val hasProjectOuter: Boolean,//已有项目
    val isLocalize: Boolean = false,
    val isNeedTar: Boolean = true,//上传时是否需要压缩包
    val isShowShootControl: Boolean = true, //是否展示拍摄相关UI按钮，比如开始拍摄
    val isShowNegativeFloor: Boolean = true,//是否有负楼层
    val isServerVerify: Boolean = false,//是否参考服务器端的管家验证
    val isAli : Boolean = false,
    val canCaptureByDifferentGalois:Boolean = true,//是否允许不在同一个galois下继续拍摄
    val toNamePage: Boolean = false,  //true时无法跳转至楼层选择界面
    val serverModelData: ProjectModel? = null,  //接口获得的model数据
    val isFromNewProject: Boolean = false,//是否是从新建项目页面过来的
) : Serializable {

    /**
     * Its defaults match the constructor defaults except where noted below, so an unconfigured
     * builder yields the same values the constructor would.
     */
    @Keep
    class Builder {
        /**
         * An empty string stays as the project id if projectId is never called, because build does
         * not check it.
         */
        private var projectId = ""
        /**
         * orientation accepts any Int, not only the two constants in the companion object.
         */
        private var orientation = ShootConfig.ORIENTATION_PORTRAIT
        private var checkStatus = false
        /**
         * The local-project check is on by default, while checkStatus starts off.
         */
        private var checkLocal = true
        private var localProjectId = ""
        /**
         * Per the walking note in the constructor, 15 means one step counts as 15 cm.
         */
        private var walking = 15
        private var sectionEnable = false
        private var hasProjectOuter = false
        private var isLocalize = false
        private var isNeedTar = true
        private var isShowShootControl = true
        private var isShowNegativeFloor = true
        private var isServerVerify = false
        private var isAli = false
        private var canCaptureByDifferentGalois = true
        private var toNamePage = false
        private var serverModelData : ProjectModel? = null
        private var isFromNewProject : Boolean = false

        /**
         * Each call creates a new ShootConfig from the current values. One builder can therefore
         * make several configs, and later setter calls do not change configs already built.
         */
        fun build(): ShootConfig {
            // Arguments are positional and many are Boolean, so they must follow the constructor's
            // order exactly. Swapping two of them would still compile but would mix up settings.
            return ShootConfig(
                projectId,
                localProjectId,
                orientation,
                checkStatus,
                checkLocal,
                walking,
                sectionEnable,
                hasProjectOuter,
                isLocalize,
                isNeedTar,
                isShowShootControl,
                isShowNegativeFloor,
                isServerVerify,
                isAli,
                canCaptureByDifferentGalois,
                toNamePage,
                serverModelData,
                isFromNewProject
            )
        }

        /**
         * Each setter stores its argument and returns this builder so calls can be chained in any
         * order. For any field, the last call wins.
         */
        fun checkLocal(checkLocal: Boolean): Builder {
            this.checkLocal = checkLocal
            return this
        }

        fun checkStatus(checkStatus: Boolean): Builder {
            this.checkStatus = checkStatus
            return this
        }

        fun hasProjectOuter(hasProjectOuter: Boolean): Builder {
            this.hasProjectOuter = hasProjectOuter
            return this
        }

        fun localProjectId(localProjectId: String): Builder {
            this.localProjectId = localProjectId
            return this
        }

        fun localize(isLocalize: Boolean): Builder {
            this.isLocalize = isLocalize
            return this
        }

        fun needTar(isNeedTar: Boolean): Builder {
            this.isNeedTar = isNeedTar
            return this
        }

        fun orientation(orientation: Int): Builder {
            this.orientation = orientation
            return this
        }

        fun projectId(projectId: String): Builder {
            this.projectId = projectId
            return this
        }

        fun sectionEnable(sectionEnable: Boolean): Builder {
            this.sectionEnable = sectionEnable
            return this
        }

        fun serverVerify(isServerVerify: Boolean): Builder {
            this.isServerVerify = isServerVerify
            return this
        }

        fun setCanCaptureByDifferentGalois(canCaptureByDifferentGalois: Boolean): Builder {
            this.canCaptureByDifferentGalois = canCaptureByDifferentGalois
            return this
        }

        fun setFromNewProject(isFromNewProject: Boolean): Builder {
            this.isFromNewProject = isFromNewProject
            return this
        }

        fun setIsAli(isAli: Boolean): Builder {
            this.isAli = isAli
            return this
        }

        /**
         * This setter takes only a non-null model, so once a model is set this builder cannot
         * clear it back to null.
         */
        fun setServerModelData(data: ProjectModel): Builder {
            serverModelData = data
            return this
        }

        fun setToNamePage(toNamePage: Boolean): Builder {
            this.toNamePage = toNamePage
            return this
        }

        fun showNegativeFloor(isShowNegativeFloor: Boolean): Builder {
            this.isShowNegativeFloor = isShowNegativeFloor
            return this
        }

        fun showShootControl(isShowShootControl: Boolean): Builder {
            this.isShowShootControl = isShowShootControl
            return this
        }

        fun walking(walking: Int): Builder {
            this.walking = walking
            return this
        }
    }


    companion object {
        /**
         * These are the codes stored in orientation. The builder defaults to ORIENTATION_PORTRAIT,
         * which is 2.
         */
        const val ORIENTATION_LANDSCAPE = 1
        const val ORIENTATION_PORTRAIT = 2
    }
}
