/*
 * Flutter plugin on the "rs_basic_render" channel that gives each Dart-side handler string a
 * native RSRender drawing into a SurfaceTexture registered with Flutter. It also copies packaged
 * Flutter assets into the app's files directory so they can be opened by path. The renderers map
 * ties a handler to its renderer, texture and registry entry: getTextureId creates the entry on
 * first use, updateSize resizes its buffer, and dispose releases and removes it. Calls rely on
 * onAttachedToEngine having set the lateinit context and texture registry.
 */
package com.lansaren.rs_basic_render

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface
import com.lansaren.rsrender.cppinterface.RSRender
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.view.TextureRegistry
import java.io.FileOutputStream
import java.io.InputStream

class RsBasicRenderPlugin: FlutterPlugin, MethodCallHandler {

  private lateinit var channel: MethodChannel
  private lateinit var flutterEngine: FlutterEngine
  private lateinit var applicationContext: Context
  private lateinit var textureRegistry: TextureRegistry

  /**
   * Keyed by handler; a call without a handler is stored under the empty string.
   */
  private var renderers: MutableMap<String, RSRenderRes> = mutableMapOf()
  /**
   * Keeps a renderer together with the texture it draws into and the registry entry that must be
   * released to free it.
   */
  class RSRenderRes(
    val rsRender: RSRender,
    val surface: SurfaceTexture,
    val surfaceTextureEntry: TextureRegistry.SurfaceTextureEntry
  ) {
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is RSRenderRes) return false

      if (rsRender != other.rsRender) return false
      if (surface != other.surface) return false
      if (surfaceTextureEntry != other.surfaceTextureEntry) return false

      return true
    }

    override fun hashCode(): Int {
      var result = rsRender.hashCode()
      result = 31 * result + surface.hashCode()
      result = 31 * result + surfaceTextureEntry.hashCode()
      return result
    }

    override fun toString(): String {
      return "RSRenderRes(rsRender=$rsRender, surface=$surface, surfaceTextureEntry=$surfaceTextureEntry)"
    }
  }

  /**
   * Copies into a sibling ".temp" file and renames it only after the whole stream is written, so
   * out never holds a half-written copy. A stale temp file and any existing out are deleted first,
   * and both streams are closed in finally even when reading or writing throws.
   */
  @Throws(Exception::class)
  fun copyAsset(context: Context, assetPath: String, out: java.io.File) {
    val assets = context.assets
    var inputStream: InputStream? = null
    var outputStream: FileOutputStream? = null
    try {
      inputStream = assets.open(assetPath)
      val tempOut = java.io.File(out.parent, out.name + ".temp")
      if (!tempOut.parentFile!!.exists()) {
        tempOut.parentFile!!.mkdirs()
      }

      if (tempOut.exists()) {
        tempOut.delete()
      }

      if (out.exists()) {
        out.delete()
      }
      outputStream = FileOutputStream(tempOut)
      val buffer = ByteArray(1024)
      var read: Int
      // read returns -1 at end of stream; also stores the count before it is compared.
      while (inputStream.read(buffer).also { read = it } != -1) {
        outputStream.write(buffer, 0, read)
      }
      tempOut.renameTo(out)
    } finally {
      inputStream?.close()
      outputStream?.close()
    }
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
    flutterEngine = flutterPluginBinding.flutterEngine
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "rs_basic_render")
    channel.setMethodCallHandler(this)
    applicationContext = flutterPluginBinding.applicationContext
    textureRegistry = flutterPluginBinding.textureRegistry
  }

  override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    // Releases every texture still held, since Dart can no longer send dispose once the channel is
    // detached.
    renderers.values.forEach { it.surfaceTextureEntry.release() }
    renderers.clear()
  }

  companion object {
    init {
      // A companion init runs when the class is loaded, so the native library is present before
      // any RSRender is built.
      System.loadLibrary("RSRender")
    }
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when {
      call.method == "getPlatformVersion" -> {
        result.success("Android ${android.os.Build.VERSION.RELEASE}")
      }

      call.method == "getTextureId" -> {
        // Sizes arrive as Dart doubles, and toInt truncates, so 320.7 becomes 320.
        val width = call.argument<Double>("width")
        val height = call.argument<Double>("height")
        val handler = call.argument<String>("handler")
        var rsRenderRes = renderers[handler]
        // A handler seen before reuses its renderer and texture, and the width and height in this
        // call are ignored; resizing goes through updateSize.
        if (rsRenderRes == null) {
          // 创建 textureEntry
          val textureEntry = textureRegistry.createSurfaceTexture()
          val surfaceTexture = textureEntry.surfaceTexture()
          if (width != null && height != null) {
            surfaceTexture.setDefaultBufferSize(width.toInt(), height.toInt())
          }

          val renderNative = RSRender()
          // The native side receives the handler and a Surface wrapping the new texture.
          val res = renderNative.initNativeView(handler, Surface(surfaceTexture))
          val tips = "res = $res width = $width height = $height"

          rsRenderRes = RSRenderRes(
            renderNative,
            surfaceTexture,
            textureEntry
          )
          renderers[handler ?: ""] = rsRenderRes
        }
        val textureEntry = rsRenderRes.surfaceTextureEntry
        // contextPtr is always 0; only textureId comes from the registry entry.
        result.success(mapOf(
        "textureId" to if (textureEntry == null) 0L else textureEntry.id(),
        "contextPtr" to 0L
        ))
      }

      call.method == "lookupAsset" -> {
        val assetKey = call.argument<String>("key")
        if (assetKey == null || assetKey.isEmpty()) {
          result.error("key is null or empty", "key is null or empty", "key is null or empty")
          return
        }
        val assetPackage = call.argument<String>("package")
        // The target is filesDir/flutter_assert/packages/<package>/<key>; a missing package
        // argument becomes the text "null" in the path through string templating.
        val destDir = java.io.File(applicationContext.filesDir, "flutter_assert")
        val destDirPackage = java.io.File(destDir, "packages/$assetPackage")
        val outFile = java.io.File(destDirPackage, assetKey)
        // A file already copied is returned as it is, without comparing it to the asset.
        if (outFile.exists()) {
          result.success(outFile.absolutePath)
        } else {
          if (!destDirPackage.exists()) {
            destDirPackage.mkdirs()
          }
          try {
            // Flutter packs assets declared by a package under flutter_assets/packages/<package>/
            // inside the app's assets.
            val assetPath = "flutter_assets/packages/$assetPackage/$assetKey"
            copyAsset(applicationContext, assetPath, outFile)
          } catch (e :Exception) {
            e.printStackTrace()
            result.error("copy assert error", "copy assert error", e.message.toString())
            return
          }
          result.success(outFile.absolutePath)
        }
      }

      call.method == "flushFrame" -> {
        result.success("")
      }

      call.method == "updateSize" -> {
        val handler = call.argument<String>("handler")
        // An unknown handler changes nothing but still gets an empty reply.
        val data = renderers[handler]
        var tip = "devuser, ${call.method}, ${call.arguments}"
        if (data != null) {
          val width = call.argument<Double>("width")
          val height = call.argument<Double>("height")
          if (width != null && height != null) {
            data.surface.setDefaultBufferSize(width.toInt(), height.toInt())
          }
        }
        result.success("")
      }

      call.method == "dispose" -> {
        val handler = call.argument<String>("handler")
        // Releases the texture before dropping the map entry; an unknown handler is a no-op.
        renderers[handler]?.surfaceTextureEntry?.release()
        renderers.remove(handler)
        result.success("")
      }

      else -> {
        // Unrecognised methods also succeed with an empty string rather than reporting that they
        // are not implemented.
        result.success("")
      }
    }
  }
}
