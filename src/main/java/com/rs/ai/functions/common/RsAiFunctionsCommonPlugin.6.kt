/*
 * Reads images from the device's media store and returns them as JSON. queryImages first checks
 * the storage read permission that matches the Android version. It then queries images newest
 * first, optionally limited to one album, and turns up to limit rows into JSON objects. For each
 * row, when metadata is requested and the file path exists, it calls readExif, which groups GPS,
 * camera, shooting settings, dates and orientation into a nested object. Failures are put into the
 * JSON as error fields instead of being thrown. Both methods wrap their body in try/finally so
 * every tracing entry call with a number is matched by an exit call with the same number.
 */
package com.rs.ai.functions.common

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import com.tencent.matrix.trace.core.AppMethodBeat
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class RsAiFunctionsCommonPlugin: FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.RequestPermissionsResultListener {
  
  // 权限请求相关
  var pendingPermissions: List<String>? = null
  val REQUEST_CODE: Int
  
  /**
   * Builds the result key by key, so if ExifInterface throws partway through, the keys already
   * added stay and an "error" string is added beside them.
   */
  fun readExif(path: String): JSONObject {
    try { AppMethodBeat.i(10217)
    val result = JSONObject()
    
    try {
      val exif = ExifInterface(path)
      
      // GPS信息
      val latLng = FloatArray(2)
      // getLatLong fills the array with decimal-degree latitude and longitude and returns false
      // when the GPS tags are absent, in which case no "gps" key is written; altitude falls back
      // to 0.0 when its tag is missing.
      if (exif.getLatLong(latLng)) {
        val gps = JSONObject().apply {
          put("latitude", latLng[0])
          put("longitude", latLng[1])
          put("altitude", exif.getAltitude(0.0))
        }
        result.put("gps", gps)
      }
      
      // 相机信息
      val camera = JSONObject().apply {
        // Each tag is put only when getAttribute returns non-null, so camera and settings may end
        // up empty.
        exif.getAttribute("Make")?.let { put("make", it) }
        exif.getAttribute("Model")?.let { put("model", it) }
        exif.getAttribute("LensModel")?.let { put("lens", it) }
        exif.getAttribute("Software")?.let { put("software", it) }
      }
      
      // 拍摄参数
      val settings = JSONObject().apply {
        exif.getAttribute("FNumber")?.let { put("fNumber", it) }
        exif.getAttribute("ExposureTime")?.let { put("exposureTime", it) }
        exif.getAttribute("ISOSpeed")?.let { put("iso", it) }
        exif.getAttribute("FocalLength")?.let { put("focalLength", it) }
        exif.getAttribute("WhiteBalance")?.let { put("whiteBalance", it) }
        exif.getAttribute("Flash")?.let { put("flash", it) }
      }
      
      // 日期时间
      exif.getAttribute("DateTime")?.let { result.put("dateTime", it) }
      exif.getAttribute("DateTimeOriginal")?.let { result.put("dateTimeOriginal", it) }
      
      // 其他信息
      exif.getAttribute("Orientation")?.let { result.put("orientation", it) }
      exif.getAttribute("ColorSpace")?.let { result.put("colorSpace", it) }
      
      // Empty groups are left out, so callers see "camera" or "settings" only when at least one of
      // their tags was present.
      if (camera.length() > 0) result.put("camera", camera)
      if (settings.length() > 0) result.put("settings", settings)
      
    } catch (e: Exception) {
      result.put("error", "无法读取EXIF信息: ${e.message}")
    }
    
    return result}
    finally { AppMethodBeat.o(10217) }
  }
  
  /**
   * 查询图库图片
   */
  fun queryImages(context: Context, limit: Int, albumName: String?, includeMetadata: Boolean): String {
    // Always returns a JSON string, never throws; "images" is always present, even on failure.
    try { AppMethodBeat.i(10122)
    try {
      val resultJson = JSONObject()
      val imagesArray = JSONArray()
      
      // 检查权限
      val hasPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
      } else {
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
      }
      
      if (!hasPermission) {
        resultJson.put("error", "没有访问图库的权限")
        resultJson.put("images", imagesArray)
        resultJson.put("totalFound", 0)
        resultJson.put("needPermission", true)
        return resultJson.toString()
      }
      
      // 查询的列
      val projection = arrayOf(
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.SIZE,
        MediaStore.Images.Media.DATE_ADDED,
        MediaStore.Images.Media.DATE_TAKEN,
        MediaStore.Images.Media.WIDTH,
        MediaStore.Images.Media.HEIGHT,
        MediaStore.Images.Media.ORIENTATION,
        MediaStore.Images.Media.MIME_TYPE,
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME
      )
      
      // 构建查询条件
      val selection: String?
      val selectionArgs: Array<String>?
      if (albumName.isNullOrEmpty()) {
        // 查询所有图片
        selection = null
        // A null or empty albumName means no filter, so every image is returned.
        selectionArgs = null
      } else {
        // 查询特定相册
        selection = "${MediaStore.Images.Media.BUCKET_DISPLAY_NAME} = ?"
        // Matches the bucket display name exactly, passed as a bound argument so quotes in the
        // name need no escaping.
        selectionArgs = arrayOf(albumName)
      }
      
      val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
      
      // If the full query throws, it is retried with four columns and no selection, so the album
      // filter is dropped in that path; an exception from the retry falls to the outer catch.
      val cursor: Cursor? = try {
        context.contentResolver.query(
          contentUri,
          projection,
          selection,
          selectionArgs,
          "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )
      } catch (e: Exception) {
        // 查询失败时，用较少的列且不带条件重试
        val fallbackUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        context.contentResolver.query(
          fallbackUri,
          arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED
          ),
          null,
          null,
          "${MediaStore.Images.Media.DATE_ADDED} DESC"
        )
      }
      
      // use closes the cursor when the block ends, even on exceptions.
      cursor?.use {
        // getColumnIndex returns -1 for columns not in the projection (such as DATA or WIDTH after
        // the fallback query), so every read below checks for >= 0 and uses a default.
        val idColumn = it.getColumnIndex(MediaStore.Images.Media._ID)
        val nameColumn = it.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
        val dataColumn = it.getColumnIndex(MediaStore.Images.Media.DATA)
        val sizeColumn = it.getColumnIndex(MediaStore.Images.Media.SIZE)
        val dateAddedColumn = it.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)
        val dateTakenColumn = it.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)
        val widthColumn = it.getColumnIndex(MediaStore.Images.Media.WIDTH)
        val heightColumn = it.getColumnIndex(MediaStore.Images.Media.HEIGHT)
        val orientationColumn = it.getColumnIndex(MediaStore.Images.Media.ORIENTATION)
        val mimeTypeColumn = it.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)
        val bucketColumn = it.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        
        var count = 0
        
        // moveToNext runs before the count check, and count rises only for rows that succeed, so
        // skipped rows do not use up the limit: with limit 3 and the second row throwing, rows 1,
        // 3 and 4 are returned.
        while (it.moveToNext() && count < limit) {
          val imageJson = JSONObject()
          
          try {
            val id = if (idColumn >= 0) it.getLong(idColumn) else 0L
            val name = if (nameColumn >= 0) it.getString(nameColumn) ?: "unknown" else "unknown"
            val path = if (dataColumn >= 0) it.getString(dataColumn) ?: "" else ""
            val size = if (sizeColumn >= 0) it.getLong(sizeColumn) else 0L
            // DATE_ADDED is in seconds, so 1700000000 becomes 1700000000000 ms; without the column
            // the current time is used.
            val dateAdded = if (dateAddedColumn >= 0) it.getLong(dateAddedColumn) * 1000 else System.currentTimeMillis()
            val dateTaken = if (dateTakenColumn >= 0) it.getLong(dateTakenColumn) else 0L
            val width = if (widthColumn >= 0) it.getInt(widthColumn) else 0
            val height = if (heightColumn >= 0) it.getInt(heightColumn) else 0
            val orientation = if (orientationColumn >= 0) it.getInt(orientationColumn) else 0
            val mimeType = if (mimeTypeColumn >= 0) it.getString(mimeTypeColumn) ?: "image/jpeg" else "image/jpeg"
            val bucketName = if (bucketColumn >= 0) it.getString(bucketColumn) ?: "Unknown" else "Unknown"
            
            // 构建URI
            val uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id.toString())
            
            // 构建缩略图URI
            val thumbnailUri = getImageThumbnailUri(context, id)
            
            imageJson.put("id", id)
            imageJson.put("name", name)
            imageJson.put("path", path)
            imageJson.put("uri", uri.toString())
            imageJson.put("thumbnailUri", thumbnailUri)
            imageJson.put("size", size)
            imageJson.put("sizeFormatted", formatFileSize(size))
            imageJson.put("dateAdded", dateAdded)
            // A missing or zero DATE_TAKEN (already in milliseconds) falls back to dateAdded, so
            // "dateTaken" is always set.
            imageJson.put("dateTaken", if (dateTaken > 0) dateTaken else dateAdded)
            imageJson.put("width", width)
            imageJson.put("height", height)
            imageJson.put("orientation", orientation)
            imageJson.put("mimeType", mimeType)
            imageJson.put("albumName", bucketName)
            
            // 添加格式化日期
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            imageJson.put("dateAddedFormatted", dateFormat.format(Date(dateAdded)))
            if (dateTaken > 0) {
              imageJson.put("dateTakenFormatted", dateFormat.format(Date(dateTaken)))
            }
            
            // EXIF信息读取 (可选功能)
            if (includeMetadata && path.isNotEmpty()) {
              val file = File(path)
              if (file.exists()) {
                try {
                  val exifData = readExif(path)
                  imageJson.put("metadata", exifData)
                } catch (e: Exception) {
                  imageJson.put("metadataError", "无法读取元数据: ${e.message}")
                }
              }
            }
            
            // The object is appended only after every put above has succeeded, so a failing row
            // leaves no partial entry.
            imagesArray.put(imageJson)
            count++
          } catch (e: Exception) {
            // 读取失败的图片直接跳过
          }
        }
      }
      
      // 如果没有找到图片，提供详细的诊断信息
      if (imagesArray.length() == 0) {
        // When nothing was collected, an unfiltered query with a null projection is run only to
        // report how many images the store holds; a failure there is stored as "countError".
        resultJson.put("debug", "未找到图片，可能原因：权限不足、存储中无图片、或查询条件过严")
        
        // 尝试查询总数
        try {
          val testCursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            null,
            null,
            null,
            null
          )
          testCursor?.use { tc ->
            val totalCount = tc.count
            resultJson.put("totalImagesInSystem", totalCount)
          }
        } catch (e: Exception) {
          resultJson.put("countError", e.message)
        }
      }
      
      resultJson.put("images", imagesArray)
      resultJson.put("totalFound", imagesArray.length())
      resultJson.put("limit", limit)
      // A null albumName is reported as "all", but an empty string is reported unchanged.
      resultJson.put("albumName", albumName ?: "all")
      resultJson.put("includeMetadata", includeMetadata)
      resultJson.put("hasPermission", hasPermission)
      
      return resultJson.toString()
      
    } catch (e: Exception) {
      // Any other exception returns a reduced object with the message, an empty array and
      // totalFound 0, without the permission or limit fields.
      val errorJson = JSONObject()
      errorJson.put("error", "获取图库图片失败: ${e.message}")
      errorJson.put("images", JSONArray())
      errorJson.put("totalFound", 0)
      return errorJson.toString()
    }
    
    }
    finally { AppMethodBeat.o(10122) }
  }
  
}
