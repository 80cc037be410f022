/*
 * Lets the user crop an image and returns the saved crop to the calling screen. initView must run
 * before loadImage so that imageView is assigned; initView also applies ratio to the clip view.
 * loadImage decodes the file at imagePath through decodeSampledBitmap, which downsamples toward
 * 720x1080 and applies EXIF rotation before the bitmap goes to the ClipImageView. On confirm, the
 * bitmap taken from the view is written as a JPEG by saveAndFinish and saveBitmap, and its path is
 * returned under "select_result". Decode and save failures finish the activity without setting a
 * result.
 */
package com.lansaren.dimensionplus.mine.info

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.donkingliang.imageselector.utils.ImageUtil
import com.donkingliang.imageselector.view.ClipImageView
import com.lansaren.android.log.RsLog
import com.lansaren.dimensionplus.R

import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.Locale

import kotlin.math.roundToInt

import sulpnoisnemid.eeslaer.moc.StubApp

/**
 * @desc 头像裁切页面
 */
class AvatarCropActivity : AppCompatActivity() {
    

    private lateinit var imageView: ClipImageView
    private lateinit var btnConfirm: FrameLayout
    private lateinit var btnBack: FrameLayout

    private var imagePath: String? = null
    /**
     * Aspect ratio handed to the clip view in initView; it stays 1.0 unless changed before
     * initView runs.
     */
    private var ratio: Float = 1.0f

    companion object {
        private const val TAG = "AvatarCropActivity"

        init {
            StubApp.interface11(10500)
        }
    }

    external override fun onCreate(savedInstanceState: Bundle?) 
    

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    fun initView() {
        imageView = findViewById(R.id.process_img)
        btnConfirm = findViewById(R.id.btn_confirm)
        btnBack = findViewById(R.id.btn_back)

        btnConfirm.setOnClickListener(::onConfirmClick)
        btnBack.setOnClickListener(::onBackClick)

        imageView.setRatio(ratio)
    }

    private fun onConfirmClick(view: View) {
        // Nothing happens until an image is shown. The button is disabled before saving, so a
        // second tap cannot start another save while this one runs.
        if (imageView.drawable != null) {
            btnConfirm.isEnabled = false
            val bitmap: Bitmap? = imageView.clipImage()
            saveAndFinish(bitmap)
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    fun saveAndFinish(bitmap: Bitmap?) {
        var path: String? = null
        if (bitmap != null) {
            // The file name is the current local time, and HH is the 24-hour field, so 3:05:09 PM
            // gives a name ending in _150509.
            val fileName = DateFormat.format(
                "yyyyMMdd_HHmmss",
                Calendar.getInstance(Locale.getDefault())
            ).toString()
            // Whatever path ImageUtil.e returns is used as the directory the JPEG is written into.
            val parent = ImageUtil.getImageCacheDir(this)
            path = saveBitmap(bitmap, parent, fileName)
            // The bitmap is recycled after the write, so anything still holding it must not draw
            // or read it again.
            bitmap.recycle()
        }
        // A null bitmap or a failed save leaves path null; the activity then finishes without
        // setResult, and the caller sees the default cancelled result.
        if (!path.isNullOrEmpty()) {
            val result = arrayListOf(path)
            val data = Intent()
            data.putStringArrayListExtra("select_result", result)
            data.putExtra("is_camera_image", false)
            setResult(Activity.RESULT_OK, data)
        }
        finish()
    }

    /**
     * Ratios are rounded to the nearest integer, not floored, and the larger one wins. For a
     * 4000x3000 image with reqWidth 720 and reqHeight 1080, round(3000/1080)=3 and
     * round(4000/720)=6, so the sample size is 6; an image no larger than the request keeps 1.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            val halfHeight = (height.toFloat() / reqHeight.toFloat()).roundToInt()
            val halfWidth = (width.toFloat() / reqWidth.toFloat()).roundToInt()
            inSampleSize = Math.max(halfHeight, halfWidth)
        }

        return inSampleSize
    }

    fun decodeSampledBitmap(path: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        return try {
            var rotate = 0
            // A failed EXIF read only skips rotation
            try {
                val exif = ExifInterface(path)
                val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
                // EXIF orientations 3, 6 and 8 are the plain 180, 90 and 270 degree rotations;
                // mirrored orientations and a missing tag map to 0 and are left as decoded.
                rotate = when (orientation) {
                    3 -> 180
                    6 -> 90
                    8 -> 270
                    else -> 0
                }
                RsLog.I("$TAG Image rotation degree: $rotate")
            } catch (e: Exception) {
                RsLog.I("$TAG Failed to read EXIF: ${e.message}")
            }

            // Get image dimensions
            val options = BitmapFactory.Options()
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // returns no pixels, so the size is known without allocating the full image.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            
            RsLog.I("$TAG Original image size: ${options.outWidth}x${options.outHeight}")

            // Validate image dimensions
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                // Non-positive bounds mean the file could not be read as an image.
                RsLog.I("$TAG Invalid image dimensions")
                return null
            }

            // Calculate sample size
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
            RsLog.I("$TAG Calculated inSampleSize: ${options.inSampleSize}")
            
            // Must be reset before the second decode; otherwise that decode would again return
            // only the bounds and no bitmap.
            options.inJustDecodeBounds = false

            var bitmap = BitmapFactory.decodeFile(path, options)
            if (bitmap == null) {
                RsLog.I("$TAG BitmapFactory.decodeFile returned null")
                return null
            }
            
            RsLog.I("$TAG Decoded bitmap size: ${bitmap.width}x${bitmap.height}")

            // Apply rotation if needed
            if (rotate != 0) {
                val matrix = Matrix()
                matrix.postRotate(rotate.toFloat())
                // The sample size was chosen from the unrotated dimensions, so a 90 or 270 degree
                // turn swaps width and height after sampling. The original is recycled only once
                // the rotated copy exists.
                val rotated = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
                )
                bitmap.recycle()
                bitmap = rotated
                RsLog.I("$TAG Rotated bitmap size: ${bitmap.width}x${bitmap.height}")
            }
            
            bitmap
        } catch (e: OutOfMemoryError) {
            RsLog.I("$TAG OutOfMemoryError while decoding bitmap: ${e.message}")
            null
        } catch (e: Exception) {
            RsLog.I("$TAG Error decoding bitmap: ${e.message}")
            null
        }
    }

    fun loadImage() {
        // Does nothing when imagePath is null, which leaves the view without a drawable and keeps
        // confirm a no-op.
        imagePath?.let { path ->
            RsLog.I("$TAG Loading image from: $path")
            // 720 is the target width and 1080 the target height for sampling; a null result
            // closes the screen.
            val bitmap = decodeSampledBitmap(path, 720, 1080)
            if (bitmap != null) {
                RsLog.I("$TAG Bitmap loaded successfully: ${bitmap.width}x${bitmap.height}")
                imageView.setBitmapData(bitmap)
            } else {
                RsLog.I("$TAG Failed to decode bitmap from: $path")
                finish()
            }
        }
    }

    fun setupStatusBar() {
        // statusBarColor exists only from Lollipop on, and the system-bar-background flag must be
        // set for that color to be drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#373c3d")
        }
    }

    fun saveBitmap(bitmap: Bitmap, parentPath: String, fileName: String): String? {
        return try {
            val parentDir = File(parentPath)
            // The mkdirs result is not checked; if the directory still does not exist, the
            // FileOutputStream constructor throws and the catch returns null.
            if (!parentDir.exists()) {
                parentDir.mkdirs()
            }
            val filePath = "$parentPath${File.separator}$fileName.jpg"
            // use closes the stream even when compress throws; 75 is the JPEG quality passed to
            // compress.
            FileOutputStream(filePath).use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream)
                outputStream.flush()
            }
            RsLog.I("$TAG Image saved to: $filePath")
            filePath
        } catch (e: Exception) {
            // Any failure yields null, which saveAndFinish treats as no result.
            RsLog.I("$TAG Failed to save image: ${e.message}")
            null
        }
    }
}
