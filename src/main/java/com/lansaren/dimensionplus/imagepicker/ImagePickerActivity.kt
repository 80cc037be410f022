/*
 * Lets a web page's caller pick photos or videos, crop the photos, upload everything and return a
 * JSON result. The launch intent's "uri" query sets counts, content type and crop aspect ratio,
 * and setupPager builds one AlbumFragment per allowed media tab, all sharing selectList.
 * onImageChosen previews the chosen item in the crop view or the video player. nextStep crops each
 * photo into the cache, and uploadToCos waits until every photo is cropped before copying videos
 * and extracting their cover frames. startFileUpload merges per-file results into one ResultBean
 * per selection and finishes with code 0; onBackPressed returns a code -2 result instead.
 */
package com.lansaren.dimensionplus.imagepicker

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.MediaController
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.cydetec.common.utils.base.SafeParseUtil
import com.cydetec.common.utils.base.StringUtil
import com.lansaren.android.base.RsBase
import com.lansaren.android.filetransfer.base.FileEntity
import com.lansaren.android.filetransfer.base.UploadCallback
import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.utils.BitmapUtils
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.UploadHelper
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.imagepicker.imagerloader.MediaType
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.FileUtils2
import com.lansaren.dimensionplus.utils.StatusUtil
import com.ellario.android.viewmodel.VModelGlobal
import kotlinx.android.synthetic.main.activity_image_pikcer.*
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlin.collections.ArrayList
import kotlin.collections.LinkedHashMap

/**
 * Hosts the album pages and receives their chosen-item callbacks through
 * AlbumFragment.ImagePickerCallback.
 */
class ImagePickerActivity : BaseActivity(), AlbumFragment.ImagePickerCallback {
    /**
     * Created in setupPager; holds only the pages allowed by contentType.
     */
    private var bottomAdapter: BottomAdapter? = null

    /**
     * Read from the launch intent and echoed back in every result intent, so the caller can route
     * the reply.
     */
    var functionName: String? = null
        private set
    /**
     * Limits read from the "uri" query in onCreate and passed unchanged to every AlbumFragment; a
     * missing or unparsable value becomes 0.
     */
    var imageCount = 0
    var videoCount = 0
    var totalCount = 0
    /**
     * 1 means photos only, 2 means video only, and any other value shows all three tabs (see
     * setupPager).
     */
    var contentType = 0
    /**
     * Built on first use and attached to the video preview each time a video is chosen.
     */
    private val mediaController: MediaController by lazy { MediaController(this) }

    /**
     * Cannot be dismissed by the user; shown in nextStep, its message tracks cropping and upload
     * progress, and it is cancelled on upload success or error.
     */
    private val waitingDialog: ProgressDialog by lazy {
        ProgressDialog(this).also {
            it.setTitle(getString(R.string.rs_resource_uploading))
            it.setMessage(getString(R.string.rs_text_wait))
            it.isIndeterminate = true
            it.setCancelable(false)
        }
    }

    /**
     * The same list instance is passed to every AlbumFragment and read by nextStep and
     * uploadToCos, so all tabs share one selection.
     */
    val selectList = arrayListOf<SelectImageModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_pikcer)

        // Both extras are required; without either one the activity closes at once with no result
        // set.
        val uri = intent.getStringExtra("uri")
        functionName = intent.getStringExtra("functionName")
        if (functionName == null || uri == null) {
            finish()
            return
        }

        StatusUtil.getStatusBarHeight(this)
        val parseUri = Uri.parse(uri)
        imageCount = SafeParseUtil.parseInt(parseUri.getQueryParameter("imageCount"), 0)
        videoCount = SafeParseUtil.parseInt(parseUri.getQueryParameter("videoCount"), 0)
        // The query key is read exactly as "totalCout".
        totalCount = SafeParseUtil.parseInt(parseUri.getQueryParameter("totalCout"), 0)
        contentType = SafeParseUtil.parseInt(parseUri.getQueryParameter("contentType"), 0)
        var ratioW = SafeParseUtil.parseFloat(parseUri.getQueryParameter("ratioW"), 0f)
        var ratioH = SafeParseUtil.parseFloat(parseUri.getQueryParameter("ratioH"), 0f)
        // A missing or zero side falls back to a square crop; for example ratioW=16 and ratioH=9
        // give an aspect of 16/9 ≈ 1.78.
        if (ratioW == 0f || ratioH == 0f) {
            ratioW = 1f
            ratioH = 1f
        }
        SafeParseUtil.parseInt(parseUri.getQueryParameter("showType"), 0)
        SafeParseUtil.parseInt(parseUri.getQueryParameter("maxZoom"), 0)

        // The crop preview takes its shape from this ratio, and nextStep later crops using the
        // rectangles it records.
        image_preview.setAspectRatio(ratioW / ratioH)

        setupPager(viewpager)
    }

    /**
     * Switches the preview between the crop view and the video player according to the media type
     * of the tapped item.
     */
    override fun onImageChosen(path: String, mediaType: Int) {
        if (mediaType == MediaType.imageType || mediaType == MediaType.cameraType) {
            video_preview.visibility = View.INVISIBLE
            zoom_iv_select.visibility = View.VISIBLE
            nine_grid_view.visibility = View.VISIBLE
            // The path is set before the bitmap loads, so cropRectMap can key the crop rectangle
            // by this path.
            zoom_iv_select.imagePath = path
            // Decodes 100 ms later through Glide; the result is passed through
            // BitmapUtils.compressBitmap with 500 * 1024 (512000), and the view is updated only if
            // that returns a bitmap.
            zoom_iv_select?.postDelayed({
                Glide.with(this).asBitmap().load(path).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        runLoggedSafely {
                            val compressBitmap = BitmapUtils.compressBitmap(500 * 1024, bitmap)
                            if (null != compressBitmap) {
                                postWrapped { zoom_iv_select.setImageBitmap(compressBitmap) }
                            }
                        }
                    }
                })
            }, 100)
        }

        if (mediaType == MediaType.videoType) {
            video_preview.visibility = View.VISIBLE
            zoom_iv_select.visibility = View.INVISIBLE
            nine_grid_view.visibility = View.INVISIBLE
            // An empty path leaves the player visible but does not start it.
            if (!TextUtils.isEmpty(path)) {
                video_preview.setVideoPath(path)
                video_preview.setMediaController(mediaController)
                video_preview.seekTo(0)
                video_preview.requestFocus()
                video_preview.start()
            }
        }
    }

    /**
     * Adds pages in a fixed order, photo, camera and video, so page positions 0, 1 and 2 line up
     * with tv_photo, tv_camera and tv_video.
     */
    private fun setupPager(pager: ViewPager) {
        bottomAdapter = BottomAdapter(supportFragmentManager)
        val type1 = AlbumFragment.newInstance(MediaType.imageType, imageCount, videoCount, totalCount, selectList)
        val type2 = AlbumFragment.newInstance(MediaType.cameraType, imageCount, videoCount, totalCount, selectList)
        val type3 = AlbumFragment.newInstance(MediaType.videoType, imageCount, videoCount, totalCount, selectList)
        var title = getString(R.string.rs_text_select_photo_video)
        when (contentType) {
            // Photos only: the video tab is hidden and only the photo and camera pages exist.
            1 -> {
                bottomAdapter?.addFragment(type1)
                bottomAdapter?.addFragment(type2)
                tv_video.visibility = View.GONE
                title = getString(R.string.rs_text_select_photo)
            }
            // Video only: a single page, with the photo and camera tabs hidden.
            2 -> {
                bottomAdapter?.addFragment(type3)
                tv_photo.visibility = View.GONE
                tv_camera.visibility = View.GONE
                title = getString(R.string.rs_text_select_video)
            }
            else -> {
                bottomAdapter?.addFragment(type1)
                bottomAdapter?.addFragment(type2)
                bottomAdapter?.addFragment(type3)
            }
        }
        tv_title.text = title

        // Keeps all three pages alive so switching tabs does not recreate the fragments.
        pager.offscreenPageLimit = 3
        pager.adapter = bottomAdapter
        viewpager.addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                // Resets all three tab labels to the unselected color, then highlights the label
                // for the page at this position.
                override fun onPageSelected(position: Int) {
                    tv_photo.setTextColor(Color.parseColor("#FF6B7599"))
                    tv_camera.setTextColor(Color.parseColor("#FF6B7599"))
                    tv_video.setTextColor(Color.parseColor("#FF6B7599"))
                    when (position) {
                        0 -> tv_photo.setTextColor(Color.parseColor("#FFE6EDFF"))
                        1 -> tv_camera.setTextColor(Color.parseColor("#FFE6EDFF"))
                        2 -> tv_video.setTextColor(Color.parseColor("#FFE6EDFF"))
                        else -> {}
                    }
                }
            }
        )
        tv_photo?.setOnClickListener { viewpager.currentItem = 0 }
        tv_camera?.setOnClickListener { viewpager.currentItem = 1 }
        tv_video?.setOnClickListener { viewpager.currentItem = 2 }
    }

    /**
     * Writes the bitmap as a PNG named by the current time in milliseconds in the app cache. It
     * returns the absolute path, or "" if opening or writing the file fails; nextStep treats "" as
     * a write failure.
     */
    fun saveBitmapToCache(bitmap: Bitmap): String {
        val absolutePath = cacheDir.absolutePath
        val dirFile = File(absolutePath)
        val nativeFile = File(dirFile, "${System.currentTimeMillis()}.png")
        if (!dirFile.exists()) dirFile.mkdirs()

        try {
            nativeFile.createNewFile()
            val fos = FileOutputStream(nativeFile)
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return ""
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }
        return nativeFile.absolutePath
    }

    /**
     * Has the (View) signature that a layout onClick handler needs; it goes through onBackPressed
     * so the caller still gets the cancel result.
     */
    fun finishActivity(view: View) {
        onBackPressed()
    }

    /**
     * Starts cropping and upload for the current selection. Every photo needs a crop rectangle
     * from zoom_iv_select.cropRectMap, keyed by file path; if one is missing, the user is told to
     * retry and the activity exits.
     */
    fun nextStep(view: View) {
        if (selectList.isEmpty()) {
            Toast.makeText(this, getString(R.string.rs_text_please_choose_resource), Toast.LENGTH_SHORT).show()
            return
        }
        val rectFMap = zoom_iv_select.cropRectMap
        // Clearing the crop paths keeps uploadToCos's gate closed until every photo in this run
        // has been cropped again.
        selectList.forEach { it.afterClipCachePath = "" }
        // If only videos are selected, nothing is cropped, so the upload starts once, when the
        // loop reaches the last item. Otherwise each finished crop calls uploadToCos, and only the
        // last one gets past its gate.
        val allVideos = selectList.all { it.isVideo }
        waitingDialog.show()
        selectList.forEach {
            if (it.isVideo) {
                if (allVideos && it === selectList.last()) uploadToCos(selectList)
            } else {
                val rectF = rectFMap[it.filePath]
                if (rectF != null) {
                    waitingDialog.setMessage(getString(R.string.rs_text_clip_photo))
                    Glide.with(this).asBitmap().load(it.filePath).into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                            // The rectangle holds fractions of the image; x and y come from left
                            // and top, and the width and height come from width() and height().
                            // For example, on a 2000×1000 bitmap a rect of (0.1, 0.2) with size
                            // 0.5×0.5 gives x=200, y=200, width 1000, height 500.
                            val originWidth = bitmap.width
                            val originHeight = bitmap.height
                            var left = (rectF.left * originWidth).toInt()
                            var top = (rectF.top * originHeight).toInt()
                            val right = (rectF.width() * originWidth).toInt()
                            val bottom = (rectF.height() * originHeight).toInt()
                            // Only negative offsets are clamped; a region that runs past the
                            // bitmap's edge makes createBitmap throw, and that is caught below.
                            if (left <= 0) left = 0
                            if (top <= 0) top = 0
                            // Scale the clipped image down to at most 1080 px wide
                            val uploadMaxWidth = 1080f
                            // The scale is based on the full image width, not the crop width; in
                            // the example above it is 1080/2000 = 0.54, so the 1000×500 crop is
                            // saved at 540×270. Images already 1080 px wide or narrower are not
                            // scaled.
                            val scale = uploadMaxWidth / originWidth
                            val matrix = Matrix()
                            if (scale < 1) {
                                matrix.postScale(scale, scale)
                            }
                            try {
                                val clipBitmap = Bitmap.createBitmap(bitmap, left, top, right, bottom, matrix, false)
                                val clipBitmapPath = saveBitmapToCache(clipBitmap)
                                if (!StringUtil.isBlanks(clipBitmapPath)) {
                                    val selectModel = it
                                    selectModel.afterClipCachePath = clipBitmapPath
                                    // Sets this item's crop path and then tries to start the
                                    // upload; the gate in uploadToCos lets it through only once
                                    // every photo has a path.
                                    uploadToCos(selectList)
                                } else {
                                    throw IllegalArgumentException(getString(R.string.rs_text_write_file_failed))
                                }
                            } catch (e: Exception) {
                                // Any crop or save failure is logged with the computed region and
                                // bitmap size, and the activity exits with the cancel result.
                                RsLog.logMediaPicker("dealImage e = ${e.message}  $left $top $right $bottom $originWidth $originHeight")
                                onBackPressed()
                            }
                        }
                    })
                } else {
                    Toast.makeText(this@ImagePickerActivity, getString(R.string.rs_text_exit_retry), Toast.LENGTH_SHORT).show()
                    onBackPressed()
                }
            }
        }
    }

    /**
     * Replaces plain back navigation: it always returns RESULT_OK with code -2 and one empty
     * ResultBean serialized by Gson, written into the launching intent together with functionName.
     */
    override fun onBackPressed() {
        val resultBean = ResultBean(ExtensionBean(0, "image/jpeg", 0), "", ResponseBean(DataBean("", "", ""), 0), CoverImageBean("", ResponseBean(DataBean("", "", ""), 0)))
        val backResult = Gson().toJson(CallBackH5Model(-2, listOf(resultBean)))
        intent.putExtra("backResult", backResult)
        intent.putExtra("functionName", functionName)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Builds the list of files to upload. Photos use their cropped cache files. Each video is
     * copied from its content URI into a cache .mp4, and its frame at time 0 is saved as a .jpg
     * cover.
     */
    private fun uploadToCos(uploadList: ArrayList<SelectImageModel>) {
        // Wait until every selected image has been clipped
        val notComplete = uploadList.find { StringUtil.isBlanks(it.afterClipCachePath) && !it.isVideo }
        if (notComplete != null) return

        waitingDialog.setMessage(
            "${getString(R.string.rs_text_resource_uploading)} ${0}/${uploadList.size}"
        )
        runLoggedSafely {
            val fileList = ArrayList<FileEntity>()
            try {
                uploadList.forEach {
                    // The cover entity of a video is added before the video's own entity, and both
                    // carry the selection's filePath as their id; startFileUpload tells them apart
                    // by file extension.
                    val uploadPath = if (it.isVideo) {
                        val videoUri = Uri.parse(it.filePath)
                        val dest = File(cacheDir, "${System.currentTimeMillis()}.mp4")
                        FileUtils.copyStream(contentResolver.openInputStream(videoUri), FileOutputStream(dest))
                        val path = dest.absolutePath

                        val coverFile = File(cacheDir, "${System.currentTimeMillis()}.jpg")
                        val metadataRetriever = MediaMetadataRetriever()
                        // The retriever is released even if setDataSource or frame extraction
                        // throws; in that case the exception goes to the outer catch and the whole
                        // upload is abandoned.
                        val bitmap = try {
                            metadataRetriever.setDataSource(path)
                            metadataRetriever.getFrameAtTime(0)
                        } finally {
                            metadataRetriever.release()
                        }
                        // If no frame is returned or the cover fails to write, the video is still
                        // uploaded without a cover; the failure is only printed.
                        bitmap?.apply {
                            try {
                                val picFile = FileOutputStream(coverFile)
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, picFile)
                                picFile.flush()
                                picFile.close()
                                val coverFileEntity = FileEntity(it.filePath, coverFile.absolutePath, File(coverFile.absolutePath).name)
                                fileList.add(coverFileEntity)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        path
                    } else {
                        it.afterClipCachePath
                    }

                    val file = File(uploadPath)
                    val s3Path = File(uploadPath).name
                    // Only this main entity records its byte size; the cover entity is built
                    // without it.
                    val fileEntity = FileEntity(it.filePath, uploadPath, s3Path, bytes = file.length())
                    fileList.add(fileEntity)
                    RsLog.logMediaPicker("localUploadPath :$uploadPath s3Path = $s3Path")
                }
            } catch (e: Exception) {
                RsLog.logMediaPicker("cosUpload failed e = ${e.message}")
                postWrapped { onBackPressed() }
                return@runLoggedSafely
            }
            postWrapped { startFileUpload(fileList, uploadList) }
        }
    }

    /**
     * Uploads all files as one batch whose id combines the current time with COMMON_FILES. Results
     * are collected per selection in a LinkedHashMap keyed by filePath, so the final list follows
     * the order in which the first file of each selection finished.
     */
    private fun startFileUpload(fileList: List<FileEntity>, uploadList: ArrayList<SelectImageModel>) {
        val resultMap = LinkedHashMap<String, ResultBean>()
        val bizId = "${System.currentTimeMillis()}::${UploadHelper.UploadType.COMMON_FILES}"

        VModelGlobal.client.startUpload(
            bizId,
            fileList,
            uploadCallback = object : UploadCallback() {
                override fun onProgress(progress: Int) {
                    RsLog.logMediaPicker("onTaskProgress :$progress")
                }

                override fun onStart() {
                    RsLog.logMediaPicker("onTaskStart")
                }

                override fun onSuccess() {
                    RsLog.logMediaPicker("onTaskSuccess")
                    val result = resultMap.values.toList()
                    val callBackH5Model = CallBackH5Model(0, result)
                    val interface2Backs = JsonUtil.toJson(callBackH5Model)
                    val intent = Intent()
                    intent.putExtra("backResult", interface2Backs)
                    intent.putExtra("functionName", functionName)
                    setResult(Activity.RESULT_OK, intent)
                    waitingDialog.cancel()
                    finish()
                }

                // A video's .mp4 and .jpg arrive as separate calls with the same id, so both merge
                // into one ResultBean: the mp4 sets addr and the MIME type, and the jpg sets
                // coverImage.addr. The size field comes from whichever of the two files arrives
                // first.
                override fun onFileUploaded(origin: FileEntity, accessUrl: String) {
                    val find = uploadList.find { it.filePath == origin.id }
                    // Falls back to "image/jpeg" when the selection has no MIME type or cannot be
                    // found.
                    val mimeType = find?.mineType ?: "image/jpeg"
                    var resultBean = resultMap[origin.id]
                    if (resultBean == null) {
                        resultBean = ResultBean(ExtensionBean(0, "", 0), "", ResponseBean(DataBean("", origin.bytes.toString(), ""), 0), CoverImageBean("", ResponseBean(DataBean("", origin.bytes.toString(), ""), 0)))
                    }

                    if (find?.isVideo == true) {
                        val file = File(origin.path)
                        when (file.extension) {
                            "mp4" -> {
                                resultBean.extension.mimeType = mimeType
                                resultBean.addr = accessUrl
                            }
                            "jpg" -> {
                                resultBean.coverImage.addr = accessUrl
                            }
                        }
                    } else {
                        resultBean.extension.mimeType = mimeType
                        resultBean.addr = accessUrl
                    }

                    resultMap[origin.id] = resultBean
                    // The counter counts selections, not files, so a video and its cover advance
                    // it by one in total.
                    waitingDialog.setMessage(
                        "${getString(R.string.rs_text_resource_uploading)} ${resultMap.size} / ${uploadList.size}"
                    )
                    // Removes the cropped cache file once its upload has finished.
                    FileUtils2.deleteFile(find?.afterClipCachePath)
                    RsLog.logMediaPicker("onSuccess find = $find fileEntity = $origin url = $accessUrl")
                }

                // The activity stays open on failure with the dialog closed, so the user can press
                // next again or go back.
                override fun onError(t: Throwable) {
                    RsLog.logMediaPicker("onTaskFailed :${t.message}")
                    runOnUiThread {
                        Toast.makeText(RsBase.application, getString(R.string.rs_text_file_upload_failed), Toast.LENGTH_LONG).show()
                    }
                    waitingDialog.cancel()
                }
            }
        )
    }
}
