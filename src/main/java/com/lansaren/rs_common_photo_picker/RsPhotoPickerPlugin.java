/*
 * Bridges the Flutter method channel "rs_common_photo_picker" to Android image pickers and the
 * camera, and returns local file paths to Dart. onMethodCall stores the call's Result in
 * pendingResult. It may first request camera permission, which is answered in
 * onRequestPermissionsResult, and then launches a system photo picker, a GET_CONTENT chooser or
 * the camera through startActivityForResult. onActivityResult matches the request code and either
 * copies picked content URIs into app storage via copyUriToCache or returns the camera file
 * recorded in photoPath, then completes pendingResult and clears it. maxSelectLimit, showCamera
 * and multipleResults carry the current call's options across these asynchronous callbacks, so a
 * new call replaces the stored Result and options of any earlier one.
 */
package com.lansaren.rs_common_photo_picker;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ke.common.mobiledataprivacycompliance.MobilePermissionPrivacyComplianceHook;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class RsPhotoPickerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener, PluginRegistry.RequestPermissionsResultListener {
  public MethodChannel channel;
  public Context context;
  public Activity activity;
  /**
   * Result of the call waiting for an activity or permission callback; every completion path sets
   * it back to null so a later callback cannot answer the same call twice.
   */
  public MethodChannel.Result pendingResult;
  /**
   * Absolute path of the file a capture intent was told to write to; it is cleared after every
   * picker or camera result, so a non-null value tells onActivityResult that a capture may have
   * happened.
   */
  public String photoPath;
  /**
   * Upper bound on picked images: values above 1 enable the multi-select extras, and
   * onActivityResult truncates ClipData to this count.
   */
  public int maxSelectLimit = 9;
  public boolean showCamera = true;
  /**
   * True for pickPhotos and pickFromGallery, which answer with a list of paths; false for
   * takePhoto, which answers with one path string.
   */
  public boolean multipleResults = false; // 标志：是否返回多个结果

  /**
   * Request codes route the callbacks: this one goes to onRequestPermissionsResult, while the
   * others go to onActivityResult, where the image picker and gallery codes share one branch and
   * the camera code has its own.
   */
  private static final int CAMERA_PERMISSION_REQUEST_CODE = 2001;
  private static final int REQUEST_IMAGE_PICKER = 1001;
  private static final int REQUEST_TAKE_PHOTO = 1002;
  private static final int REQUEST_GALLERY_PICKER = 1003;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "rs_common_photo_picker");
    channel.setMethodCallHandler(this);
    context = flutterPluginBinding.getApplicationContext();
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // Every launch and permission check needs an Activity, which is null between a detach and the
    // next attach, so calls fail fast here instead of throwing later.
    if (activity == null) {
      result.error("NO_ACTIVITY", "Plugin requires a foreground activity", null);
      return;
    }

    if (call.method.equals("pickPhotos")) {
      // 获取maxSelectLimit参数，如果没有则默认为9
      Integer limit = call.argument("maxSelectLimit");
      // A Dart int arrives as an Integer; when the key is missing the lookup gives null and the
      // limit falls back to 9.
      maxSelectLimit = (limit != null) ? limit : 9;

      // 获取showCamera参数，如果没有则默认为true
      Boolean showCameraFlag = call.argument("showCamera");
      showCamera = (showCameraFlag != null) ? showCameraFlag : true;

      multipleResults = true;
      // 只有当showCamera为true时才检查相机权限
      pendingResult = result;
      // With showCamera false no permission is needed and the picker opens at once; otherwise a
      // missing permission defers the launch to onRequestPermissionsResult, which reads
      // multipleResults to choose showImagePicker.
      if (showCamera && !hasCameraPermission()) {
        requestCameraPermission();
      } else {
        showImagePicker();
      }
    } else if (call.method.equals("takePhoto")) {
      multipleResults = false;
      pendingResult = result;
      if (!hasCameraPermission()) {
        requestCameraPermission();
      } else {
        // result and pendingResult are the same object here, so launchCamera's error path answers
        // the stored call.
        launchCamera(result);
      }
    } else if (call.method.equals("pickFromGallery")) {
      // 获取maxSelectLimit参数，如果没有则默认为9
      Integer limit = call.argument("maxSelectLimit");
      maxSelectLimit = (limit != null) ? limit : 9;

      multipleResults = true;
      pendingResult = result;
      // The gallery path never asks for camera permission and neither reads nor changes
      // showCamera.
      showGalleryPicker();
    } else {
      result.notImplemented();
      // Unknown methods are answered at once; clearing pendingResult also detaches any earlier
      // waiting call from later callbacks.
      pendingResult = null;
    }
  }

  public final boolean hasCameraPermission() {
    // Uses the current activity, so it must only run while activity is non-null, as onMethodCall
    // checks before any route gets here.
    boolean hasPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    return hasPermission;
  }

  public final void requestCameraPermission() {
    // The grant or denial comes back through onRequestPermissionsResult, matched by
    // CAMERA_PERMISSION_REQUEST_CODE.
    MobilePermissionPrivacyComplianceHook.requestPermissions(
        activity,
        new String[]{
            Manifest.permission.CAMERA
        },
        CAMERA_PERMISSION_REQUEST_CODE
    );
  }

  // 根据Android系统版本显示不同的图片选择器
  public final void showImagePicker() {
    // Both conditions are needed: ACTION_PICK_IMAGES exists from API 33, and
    // isPhotoPickerAvailable confirms that some installed activity resolves it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isPhotoPickerAvailable()) {
      // ✅ Android 13+ 系统：使用Photo Picker，但在其中可以选择拍照
      startPhotoPicker();
    } else {
      // Android 13以下或Photo Picker不可用：使用传统的Intent选择器
      startChooserWithCamera();
    }
  }

  // 显示只包含相册的图片选择器（不包含拍照功能）
  public final void showGalleryPicker() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isPhotoPickerAvailable()) {
      // Android 13+ 系统：使用Photo Picker，只选择图片，不包含拍照
      startPhotoPickerOnly();
    } else {
      // Android 13以下或Photo Picker不可用：使用传统的Intent选择器
      startGalleryPicker();
    }
  }

  /**
   * 检查Photo Picker是否可用
   */
  public final boolean isPhotoPickerAvailable() {
    // 检查是否有能处理PICK_IMAGES的Activity
    Intent testIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);
    // resolveActivity gives null when nothing handles the action, which sends the caller to the
    // GET_CONTENT fallback.
    return testIntent.resolveActivity(activity.getPackageManager()) != null;
  }

  // 根据showCamera标志启动Photo Picker
  public final void startPhotoPicker() {
    try {
      Intent pickerIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);

      // 设置最大选择数量
      if (maxSelectLimit > 1) {
        // The extra is only set above 1, so a limit of 1 or less keeps single-select; for example,
        // 9 lets the user pick up to nine images.
        pickerIntent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxSelectLimit);
      }

      // 设置MIME类型为图片
      pickerIntent.setType("image/*");

      // The camera is offered as an extra initial intent inside the chooser, and photoPath is
      // recorded so onActivityResult can tell a capture from a pick.
      if (showCamera) {
        // ✅ 当允许拍照时，将Photo Picker和拍照都放在Chooser中
        Intent chooser = Intent.createChooser(pickerIntent, "选择图片");

        // 添加拍照Intent作为初始Intent
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
          photoFile = createImageFile();
          // The authority must match a FileProvider declared as packageName + ".fileprovider";
          // getUriForFile throws when the authority or path is not configured, which lands in the
          // catch below.
          Uri photoURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
          cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
          cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

          // 添加拍照Intent
          chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
          photoPath = photoFile.getAbsolutePath();

          activity.startActivityForResult(chooser, REQUEST_IMAGE_PICKER);
        } catch (Exception e) {
          // If the file or URI cannot be made, the chooser still opens, only without the camera
          // entry.
          activity.startActivityForResult(chooser, REQUEST_IMAGE_PICKER);
        }
      } else {
        // ✅ 不允许拍照时，直接启动Photo Picker
        activity.startActivityForResult(pickerIntent, REQUEST_IMAGE_PICKER);
      }
    } catch (Exception e) {
      // 如果Photo Picker失败，降级到传统方式
      startChooserWithCamera();
    }
  }

  /**
   * 启动只包含相册的Photo Picker（仅选择图片，不包含拍照功能）
   */
  public final void startPhotoPickerOnly() {
    try {
      Intent pickerIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);

      if (maxSelectLimit > 1) {
        pickerIntent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxSelectLimit);
      }

      pickerIntent.setType("image/*");
      // This route sets no photoPath, so its result is always handled as a pick in the shared
      // onActivityResult branch.
      activity.startActivityForResult(pickerIntent, REQUEST_GALLERY_PICKER);
    } catch (Exception e) {
      // 降级到传统相册选择器
      startGalleryPicker();
    }
  }

  // 传统方式，根据showCamera标志添加拍照选项
  public final void startChooserWithCamera() {
    try {
      // 图片选择Intent
      Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
      getContentIntent.setType("image/*");
      // The multiple flag is only a request to the provider; onActivityResult still caps ClipData
      // at maxSelectLimit in case more items come back.
      getContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectLimit > 1);
      getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);

      // 添加MIME类型支持
      String[] mimeTypes = {"image/jpeg", "image/png", "image/jpg", "image/bmp", "image/webp", "image/gif", "image/heic", "image/heif"};
      getContentIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

      if (showCamera) {
        // ✅ 当允许拍照时，创建chooser让用户选择相册或拍照
        Intent chooserIntent = Intent.createChooser(getContentIntent, "选择图片");

        // 创建拍照Intent
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
          photoFile = createImageFile();
          Uri photoURI = null;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
          } else {
            photoURI = Uri.fromFile(photoFile);
          }
          takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
          takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

          // 将拍照Intent添加到chooser中
          chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});
          photoPath = photoFile.getAbsolutePath();

          activity.startActivityForResult(chooserIntent, REQUEST_IMAGE_PICKER);
        } catch (Exception e) {
          activity.startActivityForResult(chooserIntent, REQUEST_IMAGE_PICKER);
        }
      } else {
        // ✅ 不允许拍照时，直接启动图片选择器，不附加拍照选项
        activity.startActivityForResult(Intent.createChooser(getContentIntent, "选择图片"), REQUEST_IMAGE_PICKER);
      }
    } catch (Exception e) {
      // finishWithError answers the stored call with the error and clears it, so the Dart future
      // does not hang.
      finishWithError("PICKER_ERROR", "Failed to open image picker", e.getMessage());
    }
  }

  /**
   * 传统方式，只启动相册选择器
   */
  public final void startGalleryPicker() {
    try {
      Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
      getContentIntent.setType("image/*");
      getContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectLimit > 1);
      getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);

      String[] mimeTypes = {"image/jpeg", "image/png", "image/jpg", "image/bmp", "image/webp", "image/gif", "image/heic", "image/heif"};
      getContentIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

      activity.startActivityForResult(Intent.createChooser(getContentIntent, "选择图片"), REQUEST_GALLERY_PICKER);
    } catch (Exception e) {
      finishWithError("PICKER_ERROR", "Failed to open image picker", e.getMessage());
    }
  }

  public final void launchCamera(final MethodChannel.Result result) {
    try {
      File photoFile = createImageFile();

      Uri photoURI = null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        photoURI = FileProvider.getUriForFile(activity,
            activity.getPackageName() + ".fileprovider",
            photoFile);
      } else {
        photoURI = Uri.fromFile(photoFile);
      }

      Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
      takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      activity.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
      // Recorded for onActivityResult, which returns this path under REQUEST_TAKE_PHOTO.
      photoPath = photoFile.getAbsolutePath();
    } catch (Exception e) {
      // Any exception from file creation, URI building or the launch itself answers the passed
      // result with CAMERA_ERROR.
      result.error("CAMERA_ERROR", e.getMessage(), null);
    }
  }

  public final File createImageFile() throws IOException {
    // The name is JPEG_ plus a yyyyMMdd_HHmmss stamp plus a random suffix added by createTempFile,
    // which creates an empty .jpg; the suffix keeps two captures in the same second apart.
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    String imageFileName = "JPEG_" + timeStamp + "_";
    File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    return File.createTempFile(imageFileName, ".jpg", storageDir);
  }

  // 统一处理所有选择方式的返回结果
  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_IMAGE_PICKER || requestCode == REQUEST_GALLERY_PICKER) {
      if (resultCode == Activity.RESULT_OK) {
        // 检查是否是拍照结果（这种情况下data可能为null或不包含URI）
        if (photoPath != null && (data == null || (data.getData() == null && data.getClipData() == null))) {
          // 这是拍照结果
          if (pendingResult != null) {
            // This branch is only reached from pickPhotos, which sets multipleResults to true, so
            // the path is wrapped in a one-element list.
            if (multipleResults) {
              List<String> results = new ArrayList<>();
              results.add(photoPath);
              pendingResult.success(results);
            } else {
              pendingResult.success(photoPath);
            }
            pendingResult = null;
          }
        } else {
          // 这是从相册选择的结果
          List<String> results = new ArrayList<>();
          if (data != null) {
            if (data.getClipData() != null) {
              // 处理多选
              ClipData clipData = data.getClipData();
              // For example, 12 clip items with maxSelectLimit 9 copy only the first 9; items
              // whose copy returns null are skipped, so the list can be shorter than count.
              int count = Math.min(clipData.getItemCount(), maxSelectLimit);

              for (int i = 0; i < count; i++) {
                Uri imageUri = clipData.getItemAt(i).getUri();
                String path = copyUriToCache(imageUri);
                if (path != null) {
                  results.add(path);
                }
              }
            } else if (data.getData() != null) {
              // 处理单选
              Uri imageUri = data.getData();
              String path = copyUriToCache(imageUri);
              if (path != null) {
                results.add(path);
              }
            }
          }

          if (pendingResult != null) {
            // An empty list is answered with null, the same value as the cancel branch.
            if (results.isEmpty()) {
              pendingResult.success(null);
            } else {
              pendingResult.success(results);
            }
            pendingResult = null;
          }
        }
      } else {
        // Cancellation or any other non-OK result completes the call with null rather than an
        // error.
        if (pendingResult != null) {
          pendingResult.success(null);
          pendingResult = null;
        }
      }
      // Cleared on every outcome so that a camera path from this request cannot be taken as a
      // capture in a later picker result.
      photoPath = null;
      return true;
    } else if (requestCode == REQUEST_TAKE_PHOTO) {
      if (resultCode == Activity.RESULT_OK) {
        if (pendingResult != null) {
          // The shown callers only reach launchCamera with multipleResults false, so in practice
          // the single-path branch answers here.
          if (multipleResults) {
            // 包装为列表返回
            List<String> results = new ArrayList<>();
            results.add(photoPath);
            pendingResult.success(results);
          } else {
            // 单独返回路径
            pendingResult.success(photoPath);
          }
          pendingResult = null;
        }
      } else {
        if (pendingResult != null) {
          pendingResult.success(null);
          pendingResult = null;
        }
      }
      photoPath = null;
      return true;
    }
    // Returning false leaves unrelated request codes to the activity's other listeners.
    return false;
  }

  /**
   * 复制Uri内容到缓存目录
   */
  public final String copyUriToCache(Uri uri) {
    // Streams the content into a new file under filesDir/picker_images and returns its absolute
    // path, or null when the stream cannot be opened or any step throws. It uses the application
    // context, so it does not depend on the activity.
    try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
      if (inputStream != null) {
        // 获取文件扩展名
        String extension = ".jpg"; // 默认扩展名

        // 尝试从ContentResolver获取MIME类型来确定扩展名
        try {
          // The extension comes only from the provider's MIME type: unknown or missing types keep
          // .jpg, and both heic and heif map to .heic.
          String mimeType = context.getContentResolver().getType(uri);
          if (mimeType != null) {
            if (mimeType.equals("image/jpeg") || mimeType.equals("image/jpg")) {
              extension = ".jpg";
            } else if (mimeType.equals("image/png")) {
              extension = ".png";
            } else if (mimeType.equals("image/webp")) {
              extension = ".webp";
            } else if (mimeType.equals("image/bmp")) {
              extension = ".bmp";
            } else if (mimeType.equals("image/gif")) {
              extension = ".gif";
            } else if (mimeType.equals("image/heic") || mimeType.equals("image/heif")) {
              extension = ".heic";
            }
          }
        } catch (Exception e) {
          // 如果无法确定MIME类型，保持默认扩展名
        }

        String fileName = "picker_" + System.currentTimeMillis() + "_" + UUID.randomUUID() + extension;

        // 使用应用私有的内部存储目录
        File cacheDir = context.getFilesDir();
        File pickerDir = new File(cacheDir, "picker_images");

        if (!pickerDir.exists()) {
          // The folder is created on first use; if it still cannot be written, the
          // FileOutputStream below throws and the method returns null.
          pickerDir.mkdirs();
        }

        File outputFile = new File(pickerDir, fileName);

        try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
          byte[] buffer = new byte[8192];
          int bytesRead;
          // Reads in 8 KB chunks until read returns -1, and writes only bytesRead bytes each time
          // so the final partial chunk is copied correctly.
          while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
          }
        }

        return outputFile.getAbsolutePath();
      }
    } catch (Exception e) {
      // 复制失败时返回null
    }
    return null;
  }

  @Override
  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Without a waiting call there is nothing to resume, so the callback is left for other
    // listeners.
    if (pendingResult == null) {
      return false;
    }

    // Only the first entry is read because only CAMERA is requested; an empty array, as when the
    // request is interrupted, counts as a denial.
    boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

    if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
      if (permissionGranted) {
        // multipleResults tells a waiting pickPhotos, which opens the picker, apart from
        // takePhoto, which opens the camera.
        if (multipleResults) {
          showImagePicker();
        } else {
          launchCamera(pendingResult);
        }
      } else {
        finishWithError("PERMISSION_DENIED", "Camera permission denied", null);
      }
      return true;
    }
    return false;
  }

  /**
   * Does nothing when no call is waiting; otherwise it answers that call with the error and resets
   * photoPath along with pendingResult.
   */
  public final void finishWithError(String errorCode, String errorMessage, String errorDetails) {
    if (pendingResult != null) {
      pendingResult.error(errorCode, errorMessage, errorDetails);
      pendingResult = null;
      photoPath = null;
    }
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    activity = binding.getActivity();
    // Listeners are added on attach and again on reattach after a configuration change, because
    // each attach brings a new binding.
    binding.addActivityResultListener(this);
    binding.addRequestPermissionsResultListener(this);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }

  @Override
  public void onDetachedFromActivity() {
    // With activity null, onMethodCall rejects new calls with NO_ACTIVITY until the plugin is
    // attached again.
    activity = null;
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    activity = null;
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    activity = binding.getActivity();
    binding.addActivityResultListener(this);
    binding.addRequestPermissionsResultListener(this);
  }
}
