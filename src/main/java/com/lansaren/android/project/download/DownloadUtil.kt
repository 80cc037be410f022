/*
 * Downloads the image files of one project scan point into local directories and reports how many
 * bytes those files add up to. download picks a per-device method from the point's subtype. Each
 * method gets its target directories from ProjectFileManager, requests each file URL with
 * Downloader.executeRequest and passes the response to Downloader.downloadFile, one file after
 * another on the calling thread. getTotalSize sums the sizes of exactly the files that the
 * matching method fetches, so the totals and the downloads stay aligned.
 */
package com.lansaren.android.project.download

import com.lansaren.android.model.DeviceType
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.project.download.model.PointDownloadParam
import com.lansaren.android.project.download.model.ProjectDownloadPointModel
import com.lansaren.android.project.download.model.ProjectDownloadPointModel.GaloisProjectDownloadPointModel
import com.lansaren.android.project.download.model.ProjectDownloadPointModel.OscProjectDownloadPointModel
import com.lansaren.android.project.download.model.ProjectDownloadPointModel.PanProjectDownloadPointModel
import com.lansaren.android.project.download.model.ProjectDownloadPointModel.PhoneProjectDownloadPointModel

object DownloadUtil {
    /**
     * Returns this same object, so DownloadUtil.instance and DownloadUtil refer to one singleton.
     */
    val instance get() = this


    /**
     * Adds the declared sizes of the files that belong to the point's subtype. For example, a
     * Galois point with a 5,000,000 byte pano and a 1,000,000 byte depth file gives 6,000,000. Any
     * subtype not checked here throws NoWhenBranchMatchedException.
     */
    fun getTotalSize(point: ProjectDownloadPointModel): Long {
        if (point is GaloisProjectDownloadPointModel) {
            return point.panoFile.size + point.depthFile.size
        } else if (point is PanProjectDownloadPointModel) {
            return point.panoFile.size + point.panoMaskFile.size
        } else if (point is PhoneProjectDownloadPointModel) {
            return point.panoFile.size + point.panoMaskFile.size
        } else if (point is OscProjectDownloadPointModel) {
            return point.panoFile.size
        }
        throw NoWhenBranchMatchedException()
    }

    /**
     * Dispatches on the point's subtype and passes on the offline and scan ids from downloadParam.
     * A point of any other subtype is ignored without error, unlike in getTotalSize, which throws.
     */
    fun download(downloader: Downloader, downloadParam: PointDownloadParam, point: ProjectDownloadPointModel) {
        if (point is GaloisProjectDownloadPointModel) {
            downloadScanForGalois(downloader, downloadParam.offlineId, downloadParam.scanId, point)
        } else if (point is PanProjectDownloadPointModel) {
            downloadScanForPan(downloader, downloadParam.offlineId, downloadParam.scanId, point)
        } else if (point is PhoneProjectDownloadPointModel) {
            downloadScanForPhone(downloader, downloadParam.offlineId, downloadParam.scanId, point)
        } else if (point is OscProjectDownloadPointModel) {
            downloadScanForOsc(downloader, downloadParam.offlineId, downloadParam.scanId, point)
        }
    }

    /**
     * 下载Galois机位
     */
    fun downloadScanForGalois(downloader: Downloader, offlineId: String, scanId: String, model: GaloisProjectDownloadPointModel) {
        // The non-null assertion throws NullPointerException when ProjectFileManager returns no
        // scan directory, and this happens before any request is made.
        val dir = ProjectFileManager.getScanDir(offlineId, scanId)!!
        //  下载深度图
        val response = downloader.executeRequest(model.depthFile.url)
        // The downloads block and run in order, so if the depth image fails with an RsException
        // the colour image is never requested. A timeout of 0 sets no read deadline, and the empty
        // lambda discards progress.
        downloader.downloadFile(
            "下载深度图${scanId}",
            response,
            dir.absolutePath,
            ProjectFileManager.getDepthImageFileName(DeviceType.GALOIS),
            0
        ) { }
        // 下载彩色图
        val response1 = downloader.executeRequest(model.panoFile.url)
        downloader.downloadFile(
            "下载彩色图${scanId}",
            response1,
            dir.absolutePath,
            ProjectFileManager.getPanoFileName(DeviceType.GALOIS),
            0
        ) { }
    }

    /**
     * 下载Osc机位
     */
    fun downloadScanForOsc(downloader: Downloader, offlineId: String, scanId: String, model: OscProjectDownloadPointModel) {
        // Osc points have only a colour panorama, which is saved into the scan directory under the
        // OSCCAMERA pano name.
        val dir = ProjectFileManager.getScanDir(offlineId, scanId)!!
        // 下载彩色图
        val response = downloader.executeRequest(model.panoFile.url)
        downloader.downloadFile(
            "下载彩色图${scanId}",
            response,
            dir.absolutePath,
            ProjectFileManager.getPanoFileName(DeviceType.OSCCAMERA),
            0
        ) { }
    }

    /**
     * 下载Pan机位
     */
    fun downloadScanForPan(downloader: Downloader, offlineId: String, scanId: String, model: PanProjectDownloadPointModel) {
        val dir = ProjectFileManager.getScanDir(offlineId, scanId)!!
        //  下载Mask图
        val response = downloader.executeRequest(model.panoMaskFile.url)
        // The mask goes under a fixed name into the directory from getPanoramasLowDir, not into
        // the scan directory, and that directory is asserted non-null just like the scan
        // directory.
        downloader.downloadFile(
            "下载Mask图${scanId}",
            response,
            ProjectFileManager.getPanoramasLowDir(offlineId, scanId)!!.absolutePath,
            "cyclops_pano_mask.png",
            0
        ) { }
        // 下载彩色图
        val response1 = downloader.executeRequest(model.panoFile.url)
        downloader.downloadFile(
            "下载彩色图${scanId}",
            response1,
            dir.absolutePath,
            ProjectFileManager.getPanoFileName(DeviceType.PAN),
            0
        ) { }
    }

    /**
     * 下载Phone机位
     */
    fun downloadScanForPhone(downloader: Downloader, offlineId: String, scanId: String, model: PhoneProjectDownloadPointModel) {
        // Runs the same two-file sequence as the Pan method; only the DeviceType passed to
        // getPanoFileName differs.
        val dir = ProjectFileManager.getScanDir(offlineId, scanId)!!
        //  下载Mask图
        val response = downloader.executeRequest(model.panoMaskFile.url)
        downloader.downloadFile(
            "下载Mask图${scanId}",
            response,
            ProjectFileManager.getPanoramasLowDir(offlineId, scanId)!!.absolutePath,
            "cyclops_pano_mask.png",
            0
        ) { }
        // 下载彩色图
        val response1 = downloader.executeRequest(model.panoFile.url)
        downloader.downloadFile(
            "下载彩色图${scanId}",
            response1,
            dir.absolutePath,
            ProjectFileManager.getPanoFileName(DeviceType.PHONE),
            0
        ) { }
    }
}
