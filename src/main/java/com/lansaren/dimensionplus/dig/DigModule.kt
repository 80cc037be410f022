/*
 * Turns named tracking requests into reported events. A fixed table maps each event name to an id
 * and a label. When the name is not in the table, the id and label are read from the request's
 * action JSON instead. An id of "-1" goes to error reporting through RsEventUploader, and any
 * other non-empty id goes to DigHelper as a normal event. The module keeps no fields, so each
 * request is handled on its own, and its lifecycle hooks do nothing.
 */
package com.lansaren.dimensionplus.dig

import android.text.TextUtils
import androidx.annotation.Keep
import com.lansaren.android.log.RsCustomerError
import com.lansaren.android.log.RsEventUploader
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.BaseModule
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.annotation.Method
import com.lansaren.android.module.annotation.Module
import com.lansaren.dimensionplus.utils.DigHelper
import org.json.JSONObject

@Keep
@Module(name = "DigModule")
class DigModule(moduleScope: ModuleScope) : BaseModule(moduleScope) {
    /**
     * Handles one tracking request in four steps: look up the event name, optionally fall back to
     * the action JSON, drop the request if no id is found, and then choose between error reporting
     * and event reporting. Nothing is returned, and the method ends without a result when no id
     * can be found.
     */
    @Method("doDig")
    fun onDig(digRequest: DigRequest, moduleCallback: ModuleCallback) {
        // The lookup returns Pair("", "") for any name that is not in the table, and that empty
        // pair is what triggers the JSON fallback below.
        val headers = getDigEvent(digRequest.eventName)
        // These are declared as var because the fallback may replace one or both values with
        // fields from the action JSON.
        var evt_id = headers.first
        var event = headers.second
        // Unknown event names fall back to the ids carried in the action JSON
        if (evt_id.isBlank() && event.isBlank()) {
            // The fallback runs only when both values from the table are blank, so a known event
            // name always wins over ids in the action. For example, eventName "foo" with action
            // {"evt_id":"123","event":"x"} gives evt_id "123" and event "x", while eventName
            // "projectUpload" keeps "43930" whatever the action holds.
            try {
                // If the action is not a JSON object, for example plain text or an array, the
                // constructor throws. The catch below swallows that, both values stay blank, and
                // the request is dropped at the isEmpty check.
                val obj = JSONObject(digRequest.action)
                if (obj.has("evt_id")) {
                    // Each key is read independently. An action that has "event" but no "evt_id"
                    // fills only the label, and is still dropped below because the id stays empty.
                    evt_id = obj.getString("evt_id").toString()
                }
                if (obj.has("event")) {
                    event = obj.getString("event")
                }
            } catch (e: java.lang.Exception) {
                // The exception is only printed. The method carries on with whatever values were
                // set before the failure, so no error reaches the caller.
                e.printStackTrace()
            }
        }
        // The raw action string is forwarded unchanged to both reporters, whether or not it was
        // parsed above.
        val action = digRequest.action
        val uiCode = digRequest.uiCode
        // This is the only filter. Note that isEmpty, unlike the isBlank checks above, lets a
        // whitespace-only evt_id from the JSON pass through and be reported as an event.
        if (evt_id.isEmpty()) return
        // "-1" is the marker id for error-type entries. In the table, "projectUploadFail" maps to
        // it, and an action JSON with "evt_id":"-1" reaches this branch the same way.
        // TextUtils.equals compares the content of the two strings.
        if (TextUtils.equals("-1", evt_id)) {
            // In the error path, event (for "projectUploadFail" that is "capture_upload_error") is
            // the name given to the error. uiCode converted with toInt() and the action are packed
            // into RsCustomerError.
            RsEventUploader.getInstance().reportError(
                event,
                RsCustomerError(uiCode.toInt(), action)
            )
        } else {
            // Every other non-empty id, whether from the table or from the JSON, is sent as a
            // normal event together with its label, the raw action and the uiCode.
            DigHelper.getInstance().reportEvent(evt_id, event, action, uiCode)
        }
    }

    /**
     * Resolves an event name to a pair of event id and label by exact, case-sensitive string
     * matching. Some different names share one id or label on purpose: "onAddFeature" and "58642"
     * both give ("58642", "新增特征"), and the numeric names at the end let callers pass an id
     * directly as the event name. Adding an event means adding one branch here. The id must not be
     * "-1" unless the entry should go to error reporting instead of event reporting.
     */
    private fun getDigEvent(eventName: String): Pair<String, String> {
        /***
         * 埋点数据
         */
        return when (eventName) {
            "selectAlignAlgorithmResult" -> Pair("54888", "重选拼接点位拼接")
            "onFusionFinish" -> Pair("67815", "点云融合完成")
            "onPhoneCaptureFinish" -> Pair("63813", "手机点位采集结束")
            "onOSCCaptureFinish" -> Pair("63812", "全景相机点位采集结束")
            "saveMosaic" -> Pair("84353", "点位编辑_退出")
            "alignFailedDialogShow" -> Pair("54882", "模型拼接失败页曝光")
            "alignFailedDialogClick" -> Pair("54883", "模型拼接失败页面点击")
            "onPreviewFileDownloadFinished" -> Pair("58910", "depth&pano文件下载")
            "onPanCaptureFinish" -> Pair("63811", "云台点位采集结束")
            "onFloorAlignFragClick" -> Pair("58641", "楼层对齐页面点击")
            "onTempWarningShow" -> Pair("61526", "发热提醒snackbar曝光")
            "onTempWarningDismiss" -> Pair("61899", "发热提醒snackbar点击")
            "onHelpGuideClick" -> Pair("57182", "帮助引导点击")
            "onDownloadCheckCloudFile" -> Pair("66657", "特写图片_云端下载_点击")
            "onDownloadCheckCloudFileResult" -> Pair("66658", "特写图片_云端下载_结果")
            "onShowCheckCloudFile" -> Pair("66656", "特写图片_云端下载_曝光")
            "onSnackbarDismiss" -> Pair("61898", "性能snackbar点击")
            "onSnackbarShow" -> Pair("61897", "性能snackbar曝光")
            "onCloseupShootFinish" -> Pair("66651", "特写照片_拍摄_完成")
            "onPoincareShootFail" -> Pair("85147", "庞加莱_采集失败_曝光")
            "onBindCloseupToPoint" -> Pair("66652", "关联点位_功能_点击")
            "onBindCloseupListButtonClick" -> Pair("66653", "点位关联列表_功能_点击")
            "onCloseupListButtonClick" -> Pair("66654", "特写列表_功能_点击")
            "onCloseupDetailButtonClick" -> Pair("66655", "特写详情_功能_点击")
            "digHome_TAB_Click" -> Pair("83611", "首页列表切换点击")
            "galoisImportAction" -> Pair("86662", "伽罗华数据同步开始")
            "ProjectCreatePageShow" -> Pair("85487", "命名页_功能_曝光")
            "ProjectCreatePageButtonClick" -> Pair("84355", "命名页_功能_点击")
            "ShootPageButtonClick" -> Pair("84354", "采集结果页_功能_点击")
            "DeviceStorageTipDialogShow" -> Pair("83614", "设备存储空间不足_弹窗_曝光")
            "DeviceStorageTipDialogClick" -> Pair("83615", "设备存储空间不足_弹窗_点击")
            "digPhoneBubblePv" -> Pair("84356", "新手引导_气泡_曝光")
            "digPhoneDialogPv" -> Pair("84357", "新手拦截_曝光")
            "digPhoneDialogCv" -> Pair("84358", "新手拦截_点击")
            "digFullGuidePv" -> Pair("84359", "新手引导_采集页面_曝光")
            "digFullGuideDone" -> Pair("84361", "新手引导_采集页面_开始采集")
            "digFullGuideSkip" -> Pair("84360", "新手引导_采集页面_跳过_点击")
            "digEachFileDownloadStatus" -> Pair("83618", "拼接数据传输_结束")
            "digStartDownload" -> Pair("83617", "拼接数据传输_开始")
            "onMosaicSyncFailed" -> Pair("84741", "马赛克同步失败_曝光")
            "onMosaicSyncFailedClick" -> Pair("84742", "马赛克同步失败_点击")
            "onPoincareReconnect" -> Pair("69414", "设备连接_重连")
            "onPoincareConnectFailWhenShoot" -> Pair("69413", "设备连接_断开")
            "onBalanceCardShow" -> Pair("68530", "资源卡片曝光")
            "onBalanceCardClick" -> Pair("68531", "资源卡片点击")
            "onDeleteFloorStart" -> Pair("69124", "楼层删除_开始")
            "onDeleteFloorResult" -> Pair("69125", "楼层删除_结束")
            "onPanPanoramaQualityCheckErrorDialogShow" -> Pair("69122", "图像检测")
            "onPanPanoramaQualityCheckErrorDialogClick" -> Pair("69123", "图像检测")
            "onPoincareResumePly" -> Pair("69415", "庞加莱_点云拉取")
            "onPanInstallInspectionGuideShow" -> Pair("68526", "云台安装检测曝光")
            "onPanInstallInspectionGuideAction" -> Pair("68527", "云台安装检测点击")
            "onPanInstallInspectionErrorShow" -> Pair("68528", "云台安装检测结果曝光")
            "onPanInstallInspectionErrorAction" -> Pair("68529", "云台安装检测结果点击")
            "onPanOperationStateError" -> Pair("56232", "云台硬件与安装问题曝光")
            "onPanOperationStateErrorHelpClick" -> Pair("56234", "云台硬件与安装问题点击")

            "onShowPaywallPopup" -> Pair("65282", "付费_弹窗_曝光")
            "onPaywallClick" -> Pair("65283", "付费_弹窗_点击")
            "onShowActiveReplacePopup" -> Pair("65284", "替换活跃_弹窗_曝光")
            /**
             * 庞加莱
             */
            "onShowLowBatteryWarning" -> Pair("67335", "设备电量过低_曝光")
            "onShowLowStorageWarning" -> Pair("67336", "设备存储空间不足_曝光")
            "onShowShootSpeedWarning" -> Pair("67334", "步速过快_曝光")
            "onControlPointAddResult" -> Pair("67331", "庞加莱_控制点_添加")
            "onControlPointDeleteResult" -> Pair("67333", "庞加莱_控制点_删除")
            "onControlPointModifyResult" -> Pair("67332", " 庞加莱_控制点_修改")
            "onUserPoincareShootStart" -> Pair("67327", " 庞加莱_轨迹采集_APP_开始")
            "onPoincareShootStartResult" -> Pair("67328", "庞加莱_轨迹采集_设备_开始")
            "onPoincareShootFinish" -> Pair("67329", "庞加莱_轨迹采集_APP_结束")
            "onPoincareShootFinishResult" -> Pair("67330", "庞加莱_轨迹采集_设备_结束")
            "onPlyGenerate" -> Pair("68369", "点云生成")
            "onPoincareDownloadProductFileCompletion" -> Pair("82941", "庞加莱文件传输")
            "onGenerateVrError" -> Pair("82489", "项目生成_生成_异常")
            "onPanShootFailed" -> Pair("55826", "图像采集失败页面曝光")
            "onUploadOrProcessFailedDialogClick" -> Pair("58536", "图像采集失败页面点击")
            "onPoincareStartShootError" -> Pair("82487", "轨迹采集_开始采集_异常")

            "onPoincareBluetoothConnectStart" -> Pair("67341", "设备连接_蓝牙连接_开始")
            "onPoincareBluetoothConnectResult" -> Pair("67342", "设备连接_蓝牙连接_结束")
            "onPoincareBluetoothDeviceStatusStart" -> Pair("67343", "设备连接_获取信息_开始")
            "onPoincareBluetoothDeviceStatusResult" -> Pair("67344", "设备连接_获取信息_结束")
            "onPoincareWifiDeviceConnectStart" -> Pair("67345", "设备连接_wifi连接_开始")
            "onPoincareWifiDeviceConnectResult" -> Pair("67346", "设备连接_wifi连接_结束")

            "onDirectConnectBegin" -> Pair("60609", "直连判断_开始");
            "onDirectConnectEnd" -> Pair("60610", "直连判断_结束");
            //手机端采集界面点击
            "phoneShootSceneFragmentClick" -> Pair("54880", "图像采集页面点击")
            //手机端采集界面曝光
            "phoneShootSceneFragmentShow" -> Pair("54879", "图像采集页面曝光")
            //手机端采集界面提示点击
            "phoneShootDisplayViewClick" -> Pair("54878", "拍摄指导页面点击")
            //手机端采集界面提示曝光
            "phoneShootDisplayViewShow" -> Pair("54877", "拍摄指导页面曝光")
            //手机端拼接界面页面点击--
            "baseShootSettingClickAction" -> Pair("54885", "采集结果页面设置功能点击")
            //手机端拼接界面全景图预览
            "baseShootPreviewClick" -> Pair("54884", "采集结果页面功能点击")
            //手机端拼接界面全景图评分
            "phonePanoramaScore" -> Pair("52858", "全景图分数")
            //手机端拼接界面全景图评分功能点击
            "phonePanoramaScoreAction" -> Pair("52859", "分数弹窗点击")
            "panoQualityTipFragShow" -> Pair("54881", "算法低分弹窗曝光")
            //采集结果界面功能点击 panorama_action_click
            "panoramaActionClick" -> Pair("54887", "点位页面功能点击")
            //采集结果页面工具箱点击
            "baseShootToolBoxClick" -> Pair("54886", "采集结果页面工具箱功能点击")
            //特征上传相关
            "onUseFeatureDuration" -> Pair("58643", "特征使用时长")
            "onModifyFeature" -> Pair("58644", "特征调整类型")

            "phoneShootFailed" -> Pair("52420", "相机拍摄错误类型")
            "oscShootFailed" -> Pair("43174", "相机拍摄错误类型")

            "onServerProcessScanDataDownloadFinished" -> Pair("58501", "图片服务处理结果下载")
            "onServerProcessScanDataPollingFinished" -> Pair("58277", "图片服务处理结果")
            "onGeneratePlyFinished" -> Pair("58911", "点云生成")
            "onGaloisStreamPlyEnd" -> Pair("60246", "实时点云传输")
            "panCreatePanorama" -> Pair("39667", "全景图拼接")
            "instaOscFish2Pano" -> Pair("60249", "全景相机图像拼接")
            "phoneCreatePanorama" -> Pair("52419", "手机点位拼接")
            "galoisAlign" -> Pair("52049", "伽罗华拼接")
            "galoisShoot" -> Pair("43929", "伽罗华拍摄")
            "downloadTar" -> Pair("52050", "Tar包传输")
            "projectUpload" -> Pair("43930", "项目上传")
            "PhoneAlign" -> Pair("52417", "手机点位判别")
            "OscPanoAlign" -> Pair("42265", "相机点位判别")
            "PanPanoAlign" -> Pair("39668", "云台点位判别")
            "panShoot" -> Pair("39665", "云台拍摄")
            "panShootTop" -> Pair("69220", "云台补天图像拍摄")
            "onPanShootImageMessage" -> Pair("61518", "云台图片拍摄")
            "oscShoot" -> Pair("42264", "相机拍摄")
            "phoneShoot" -> Pair("52415", "手机拍摄")
            "phoneShootDepthEstimate" -> Pair("55239", "手机深度推测")
            "panShootDepthEstimate" -> Pair("55240", "云台深度推测")
            "oscShootDepthEstimate" -> Pair("55241", "相机深度推测")
            "onShootFinishAction" -> Pair("55857", "采集结果页面曝光")
            "onPoincareCloseupAdd" -> Pair("81427", "庞加莱_特写照片_添加")
            "onPoincareCloseupEventClick" -> Pair("81428", "庞加莱_特写照片_功能_点击")
            "onPoincareCloseupShoot" -> Pair("81426", "庞加莱_特写照片_拍摄")
            "onPoincareCloseupSyncClick" -> Pair("81540", "庞加莱_特写照片_同步_点击")
            "onPoincareCloseupSyncFinish" -> Pair("81541", "庞加莱_特写照片_同步_完成")
            "onPoincareCloseupDelete" -> Pair("81429", "庞加莱_特写照片_删除")
            "onPoincareFloorAdd" -> Pair("81430", "楼层管理_新增")
            "onPoincareFloorFunction" -> Pair("81431", "楼层管理_楼层_功能")
            "onPoincareFloorReName" -> Pair("81432", "楼层管理_楼层_重命名_确定")
            "onPoincareFloorDelete" -> Pair("81433", "楼层管理_楼层_删除_确定")
            "onPoincareFloorHeight" -> Pair("81434", "楼层管理_层高调整")
            "onPoincareFloorYHeightMoved" -> Pair("81435", "楼层管理_层高调整_移动")
            "phoneManualAlignClickSave" -> Pair("53287", "手机端手动拼接")
            "oscManualAlignClickSave" -> Pair("22151", "相机拍手动拼接")
            "manualAlignRestore" -> Pair("56869", "手动拼接撤销按钮点击")
            "manualAlign" -> Pair("43677", "云台服务端手动拼接拍摄时长及提交次数")
            "galoisShootAction" -> Pair("53290", "伽罗华拍摄按钮点击")
            "galoisShootFinishAction" -> Pair("59073", "点位采集结束")
            "panShootAction" -> Pair("53289", "云台拍摄按钮点击")
            "phoneShootAction" -> Pair("53288", "手机拍摄按钮点击")
            "oscShootAction" -> Pair("33297", "相机拍摄按钮点击")

            "AvifEncoderAction" -> Pair("53668", "图像编码")
            "onShootImageCheck" -> Pair("55894", "图像像素获取")
            "onOriginScanDataUpload" -> Pair("57987", "点位上传")
            "onOriginPictureUpload" -> Pair("57986", "图片上传")
            "onUploadGaloisZipResult" -> Pair("59373", "tar包上传")
            "onFloorChangeTipShow" -> Pair("61524", "楼层更换弹窗曝光")
            "onFloorChangeTipClick" -> Pair("61525", "楼层更换弹窗功能点击")
            "projectUploadStart" -> Pair("58912", "开始上传")
            "projectUploadInit" -> Pair("62331", "上传文件准备完成")
            "projectUploadFail" -> Pair("-1", "capture_upload_error")
            "projectUploadBackground" -> Pair("62330", "APP置于后台")
            "onScanCountLimitDialogClick" -> Pair("62329", "采集上限弹窗点击")
            "onScanCountLimitDialogShow" -> Pair("62328", "采集上限弹窗曝光")

            "onRetainDialogShow" -> Pair("57779", "用户挽留弹窗曝光")
            "onRetainDialogClick" -> Pair("57781", "用户挽留弹窗点击")
            //手动拼接
            "onManualAlignFragClick" -> Pair("58279", "手动拼接页面点击")
            //强制手动拼接
            "onEnforceAlignFailedDialogClick" -> Pair("58278", "手动拼接位姿确认页面点击")
            "onManualAlignCancleDialogClick" -> Pair("58280", "手动拼接放弃确认点击")
            //Snackbar弹窗
            "onDeviceSuspectedDamagedSnackBarShow" -> Pair("61902", "设备疑似损坏snackbar曝光")
            "onDeviceSuspectedDamagedSnackBarClick" -> Pair("61904", "设备疑似损坏snackbar点击")
            "onDeviceNotBindDialogShow" -> Pair("61504", "设备不可用弹窗曝光")
            "onDeviceNotBindToastShow" -> Pair("61505", "设备不可用上传失败")
            "onDeviceDamagedDialogShow" -> Pair("61906", "设备损坏弹窗曝光")
            "onDeviceDamagedDialogClick" -> Pair("61907", "设备损坏弹窗点击")
            /**
             * 特征
             * add
             */
            "onAddFeature" -> Pair("58642", "新增特征")
            "onEnterFeatureEditWhenShooting" -> Pair("55807", "特征标注点击")
            "onShowPhoneBubble" -> Pair("58647", "场景教学曝光")
            "onClickPhoneBubble" -> Pair("58648", "场景教学点击")
            "onShowScanDistanceOutOfRangeSnackBar" -> Pair("62718", "点位拍摄不合规曝光")
            "onCheckScanDistanceOutOfRange" -> Pair("83622", "点位距离检测_开始")
            "onOverseaAppStartFinish" -> Pair("69196", "APP启动_完成")

            "onTarHashCheckedResult" -> Pair("63488", "tar包校验")
            "onShowScanPanorama" -> Pair("62802", "全景图曝光")
            "onTarHashCheckedDialogShow" -> Pair("63971", "tar包检验异常页面曝光")
            "onTarHashCheckedDialogClickItem" -> Pair("63972", "tar包检验异常页面点击")
            "p4AlignFinish" -> Pair("83620", "图像拼接_结束")
            "p4CancelFail" -> Pair("83783", "点位取消失败_曝光")

            "58642" -> Pair("58642", "新增特征")
            "58643" -> Pair("58643", "特征使用时长")
            "58644" -> Pair("58644", "特征调整类型")
            else -> {
                // A name not found here is not an error at this point. It only signals onDig to
                // try the action JSON before the request is dropped.
                Pair("", "")
            }

        }

    }

    /**
     * The lifecycle hooks are intentionally empty because the module holds no state that would
     * need setting up or releasing.
     */
    override fun onCreate() {}
    override fun onResume() {}
    override fun onPause() {}
    override fun onDestroy() {}
}
