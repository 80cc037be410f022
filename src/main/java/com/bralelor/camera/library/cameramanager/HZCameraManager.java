/*
 * Sends photo-related commands to the camera over the shared DeviceConnector and adapts the
 * replies to caller callbacks. Each public method builds one command object and one handler, and
 * the handler receives the reply and calls the caller back. Listing uses a protocol version chosen
 * from the firmware model and version, and downloading uses PhotoDownloader, which requests images
 * one at a time and sends the next request only after the previous reply has been handled.
 * PhotoPaths builds local save paths and rejects any that resolve outside the save folder.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;

import com.bralelor.camera.library.command.BaseCommandHandler;
import com.bralelor.camera.library.command.CommonCommandHandler;
import com.bralelor.camera.library.command.FileListCommandHandler;
import com.bralelor.camera.library.command.OneBasedNameFormatter;
import com.bralelor.camera.library.command.PhotoNameFormatter;
import com.bralelor.camera.library.command.TakePhotoCommandHandler;
import com.bralelor.camera.library.command.ZeroBasedNameFormatter;
import com.bralelor.camera.library.command2.ByteUtils;
import com.bralelor.camera.library.command2.DeletePartFileCommand;
import com.bralelor.camera.library.command2.GetOnePictureCommand;
import com.bralelor.camera.library.command2.GetFileNameListCommand;
import com.bralelor.camera.library.command2.GetCalibrationTableCommand;
import com.bralelor.camera.library.command2.TakePhotoCommand;
import com.bralelor.camera.library.connection.CameraCommand;
import com.bralelor.camera.library.connection.DeviceConnector;
import com.bralelor.camera.library.connection.DeviceInfoResponse;
import com.bralelor.camera.library.connection.CameraProtocol;
import com.bralelor.camera.library.connection.CameraResponse;
import com.velvilix.camera.basic.helper.tools.HZFileTool;
import com.velvilix.camera.basic.helper.tools.VersionCompareUtils;
import com.velvilix.camera.firmware.FirmwareModelNormalizer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HZCameraManager {
    public static HZCameraManager instance = null;

    public DeviceConnector cameraClient = DeviceConnector.getInstance();

    public static HZCameraManager getInstance() {
        synchronized (HZCameraManager.class) {
            if (instance == null) {
                instance = new HZCameraManager();
            }
        }

        return instance;
    }

    /**
     * The protocol version is 1 when info is null or lacks a model or firmware version. Otherwise
     * the normalized model picks it: an empty result gives 2, "S8_1" gives 1, "S8_2" gives 1 only
     * when isVersionGreater("2.6.0", firmwareVersion) holds, and every other model gives 2.
     */
    public final void queryPhotoNames(HZFirmwareInfoModel info, final HZIPhotoNameObjListCallback callback) {
        int version = 1;
        if (info != null) {
            if ((!TextUtils.isEmpty(info.deviceModel)) && (!TextUtils.isEmpty(info.firmwareVersion))) {
                String modelName = FirmwareModelNormalizer.normalizeModel(info.deviceModel, info.firmwareVersion);
                if (TextUtils.isEmpty(modelName)) {
                    version = 2;
                } else if (modelName.equals("S8_2") && VersionCompareUtils.isVersionGreater("2.6.0", info.firmwareVersion)) {
                    version = 1;
                } else if (modelName.equals("S8_1")) {
                    version = 1;
                } else {
                    version = 2;
                }
            }
        }

        GetFileNameListCommand command = new GetFileNameListCommand(version);
        PhotoNameObjListRequest handler = new PhotoNameObjListRequest(callback);
        cameraClient.sendCommand(command, handler);
    }

    /**
     * Names are one-based when info is null or the loading mode is kMultiple, and zero-based for
     * any other mode; the formatter also supplies the number of images fetched.
     */
    public final void downloadPhotoFile(HZFirmwareInfoModel info, String prefix, String savePath, HZICommandWithTimeoutResultCallback callback) {
        PhotoNameFormatter.BaseNameFormatter source;
        boolean useOneOriginIndex = true;
        if (info != null) {
            useOneOriginIndex = (info.loadingMode == HZFirmwareInfoModel.HZPhotoLoadingMode.kMultiple);
        }

        if (useOneOriginIndex) {
            source = new OneBasedNameFormatter(prefix);
        } else {
            source = new ZeroBasedNameFormatter(prefix);
        }

        PhotoDownloader downloader = new PhotoDownloader(cameraClient, source, savePath, callback);
        downloader.start();
    }

    public void deleteFiles(ArrayList<String> files, final HZICommandCommonResultCallback callback) {
        // A null list sends nothing and the callback is never invoked.
        if (files != null) {
            DeletePartFileCommand command = new DeletePartFileCommand(files);
            CommonCommandHandler commandHandler = new CommonCommandHandler(callback);
            cameraClient.sendCommand(command, commandHandler);
        }
    }

    public void requestCalibrationTable(final String savePath, final String requestVersion, final HZICommandCommonResultCallback callback) {
        // An empty savePath returns without calling the callback.
        if (TextUtils.isEmpty(savePath)) {
            return;
        }

        GetCalibrationTableCommand command = new GetCalibrationTableCommand(requestVersion);
        SaveFileResultHandler requestHandler = new SaveFileResultHandler(callback, PhotoPaths.FileType.kCalibrationTable, savePath, callback);
        cameraClient.sendCommand(command, requestHandler);
    }

    public void requestPhotoResFile(String modelName, String version, final HZICommandWithTimeoutResultCallback callback) {
        // With a missing model or version the failure (code 2009) is reported synchronously, so
        // callback must not be null; otherwise the firmware info, cached or freshly read, goes to
        // FirmwareInfoForwarder along with the request details.
        if (!TextUtils.isEmpty(modelName) && !TextUtils.isEmpty(version)) {
            HZCameraConfigure.getInstance().fetchFirmwareInfo(new FirmwareInfoForwarder(this, modelName, version, callback));
        } else {
            callback.onFailure(HZCameraEvent.kRequestPhotoResFile, 2009);
        }
    }

    public void takePhotoWithoutLocation(HZCameraStateModel.HZTakePhotoDelayInterval interval, HZITakePhotoProgressDelegate delegate) {
        takePhotoWithLocation(interval, null, null, delegate);
    }

    public void takePhotoWithLocation(HZCameraStateModel.HZTakePhotoDelayInterval interval, HZGPSData gpsData, String extraParameter, HZITakePhotoProgressDelegate delegate) {
        TakePhotoCommand command = null;

        // Without GPS data the command carries null coordinates and a satellite count of 0.
        if (gpsData == null) {
            command = new TakePhotoCommand(interval.getValue(), null, null, 0, extraParameter);
        } else {
            command = new TakePhotoCommand(interval.getValue(), gpsData.latitude, gpsData.longitude, gpsData.satelliteCount, extraParameter);
        }

        TakePhotoCommandHandler handler = new TakePhotoCommandHandler(delegate);
        cameraClient.sendCommand(command, handler);
    }

    public interface HZIPhotoNameListCallback extends HZICommandCommonResultCallback {
        void onFileNamesReceived(ArrayList<String> fileNames);
    }

    public interface HZIPhotoNameObjListCallback extends HZICommandCommonResultCallback {
        void onPhotoNamesReceived(ArrayList<HZPhotoName> photoNames);
    }

    public interface HZITakePhotoProgressDelegate extends HZICameraCommandResultCallback.IFailureCallback {
        void onTakePhotoStarted();
        void onTakePhotoFinished();

        void onPhotoProgress(String fileName, int progress, boolean justSuccessResponse);

        void onSteeringPositionChanged(HZCameraSettings.HZSteeringEnginePosition position);
    }

    public static class PhotoPaths {
        /**
         * Returns null for a null, empty or whitespace-only file name, or when the joined path
         * leaves parentFolder. Example: parent /data/p, folder .., file x.jpg resolves to
         * /data/x.jpg, which lacks the /data/p/ prefix, so null is returned.
         */
        public static String buildPhotoPath(final String parentFolder, String folderName, String fileName) {
            if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileName.trim())) {
                return null;
            }

            String representedPath = HZFileTool.appendPath(parentFolder, folderName);
            String photoPath = HZFileTool.appendPath(representedPath, fileName);
            if (photoPath == null || !isInsideFolder(parentFolder, photoPath)) {
                return null;
            }

            return photoPath;
        }

        /**
         * Both paths are canonicalized, so .. segments and symbolic links are resolved before the
         * prefix test; the separator appended to base stops /data/pp from matching /data/p and
         * keeps the folder itself from counting as inside. A null parent resolves against the
         * working directory, and any IOException counts as outside.
         */
        private static boolean isInsideFolder(final String parentFolder, final String path) {
            try {
                String base = new File(parentFolder == null ? "" : parentFolder).getCanonicalPath();
                String target = new File(path).getCanonicalPath();
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return target.startsWith(prefix);
            } catch (IOException e) {
                return false;
            }
        }

        public enum FileType {
            kImage,
            kCalibrationTable,
            kOthers,
        }
    }

    public static class PhotoNameListRequest extends FileListCommandHandler {
        public HZIPhotoNameListCallback callback;

        /**
         * Forwards the superclass's fileNames exactly as they are held.
         */
        @Override
        public void onDataReady() {
            if (callback != null) {
                callback.onFileNamesReceived(fileNames);
            }
        }

        @Override
        public void onCommandDone(HZCameraEvent event) {
            if (callback != null) {
                callback.onSuccess(event);
            }
        }

        /**
         * The superclass gets no callback and the callback field stays null until assigned, so
         * nothing is forwarded before then.
         */
        protected PhotoNameListRequest() {
            super(null);
        }
    }

    public static class PhotoNameObjListRequest extends FileListCommandHandler {
        public HZIPhotoNameObjListCallback callback;

        public PhotoNameObjListRequest(HZIPhotoNameObjListCallback callback0) {
            super(callback0);
            this.callback = callback0;
        }

        @Override
        public void onDataReady() {
            // Parsed photoNames are preferred; when only plain fileNames exist, each becomes an
            // HZPhotoName with just fileName set, and when both are null nothing is delivered.
            if (callback != null) {
                ArrayList<HZPhotoName> photoNames_ = photoNames;
                if ((photoNames_ == null) && (fileNames != null)) {
                    photoNames_ = new ArrayList<>();
                    for (String fileName : fileNames) {
                        HZPhotoName photoNameObj = new HZPhotoName();
                        photoNameObj.fileName = fileName;
                        photoNames_.add(photoNameObj);
                    }
                }

                if (photoNames_ != null) {
                    callback.onPhotoNamesReceived(photoNames_);
                }
            }
        }

        @Override
        public void onCommandDone(HZCameraEvent event) {
            if (callback != null) {
                callback.onSuccess(event);
            }
        }
    }

    public interface HZIResetCameraPositionDelegate extends HZICameraCommandResultCallback.IFailureCallback {
        void onResetStarted();
        void onResetSucceeded();
    }

    public static class PhotoDownloader extends BaseCommandHandler {
        public ArrayList<CameraCommand> requests;
        public PhotoNameFormatter.BaseNameFormatter photoNameSource;
        public WeakReference<DeviceConnector> clientRef;
        public String savePath;
        public int downloadedCount = 0;
        public HZICommandWithTimeoutResultCallback callback;
        public boolean allSaved = true;

        /**
         * The constructor can stop early: an empty prefix or savePath leaves photoNameSource and
         * requests null, and a null client leaves requests null; in each case start sends nothing
         * and no callback fires.
         */
        public PhotoDownloader(final DeviceConnector client, PhotoNameFormatter.BaseNameFormatter nameSource, final String savePath0, final HZICommandWithTimeoutResultCallback callback0) {
            super(callback0);

            if (TextUtils.isEmpty(nameSource.getPrefix()) || TextUtils.isEmpty(savePath0)) {
                return;
            }

            // Prefix of photos which will be downloaded.
            this.photoNameSource = nameSource;

            if (client == null) return;
            clientRef = new WeakReference<DeviceConnector>(client);
            savePath = savePath0;
            callback = callback0;

            // Make download request for every single raw photo file.
            PhotoNameFormatter.BaseNameFormatter source = this.photoNameSource;

            // getFormatVersion serves as the image count: a value of 3 builds names for indices 0,
            // 1 and 2 and one GetOnePictureCommand for each.
            int total = source.getFormatVersion();
            ArrayList<String> imageNames = new ArrayList<String>(total);
            for (int index = 0; index < total; ++index) {
                String tmpName = source.formatImageName(index);
                imageNames.add(tmpName);
            }

            int count = imageNames.size();
            requests = new ArrayList<CameraCommand>();
            for (int index = 0; index < count; index++) {
                GetOnePictureCommand request = new GetOnePictureCommand(photoNameSource.getPrefix(), imageNames.get(index));
                requests.add(request);
            }
        }

        @Override
        public void setId(final String messageId) {
            if (callback != null) {
                HZCameraEvent event = ByteUtils.eventFromName(messageId);
                callback.onTimeout(event);

                String debugMessage = "Download photo " + photoNameSource.getPrefix() + " time out.";
            }
        }

        @Override
        public boolean handleCheckedResponse(CameraProtocol.Reply reply0) {
            CameraResponse resp = (CameraResponse) reply0;
            HZCameraEvent event = ByteUtils.eventFromName(resp.getMessageName());

            // Only status 6 replies are saved as pictures; any other reply returns true without
            // changing progress.
            if (resp.getStatus() == 6) {
                DeviceInfoResponse response = (DeviceInfoResponse) resp;

                // In this reply the firmwareVersion field holds the camera-side file name,
                // deviceName the folder and deviceData the image bytes.
                String fileName = response.firmwareVersion;
                String infoMessage = "Download photo: " + fileName;

                // The index parsed from the remote name is reformatted so the local file follows
                // the formatter's naming.
                int index = photoNameSource.parseIndex(fileName);
                String photoName = photoNameSource.formatFileName(index);
                // Get file save path
                String photoSavePath = PhotoPaths.buildPhotoPath(savePath, response.deviceName, photoName);

                // The count rises whether or not the save works, so one failed image does not
                // stall the sequence; the failure is remembered in allSaved.
                ++downloadedCount;
                boolean saved = HZFileTool.saveFileWithBytesD(response.deviceData, photoSavePath);
                if (!saved) {
                    allSaved = false;

                    String debugMessage = "Save photo " + fileName + " failed.";
                } else {
                    String debugMessage = "Save photo " + fileName + " succeed.";
                }

                // With 3 requests, the third status 6 reply makes downloadedCount 3 and ends the
                // download: onSuccess if every save worked, otherwise onFailure with 2001. Until
                // then downloadedCount doubles as the index of the next request.
                if (downloadedCount == requests.size()) {
                    if (callback != null) {
                        if (allSaved) {
                            callback.onSuccess(event);
                        } else {
                            callback.onFailure(event, 2001);
                        }
                    }
                } else {
                    requestPhoto(downloadedCount);
                }
            }
            return true;
        }

        public void start() {
            String infoMessage = "Start download photo " + (photoNameSource != null ? photoNameSource.getPrefix() : "");

            // Resets the counter, so calling start again restarts from the first image.
            if ((requests != null) && (requests.size() > 0)) {
                downloadedCount = 0;
                requestPhoto(downloadedCount);
            }
        }

        public final void requestPhoto(int photoIndex) {
            String infoMessage = "Download image (" + photoIndex + ").";
            // Only a weak reference to the connector is held; if it has been collected, the
            // request is dropped with no callback.
            if (clientRef != null) {
                DeviceConnector client = clientRef.get();
                if (client != null) {
                    client.sendCommand(requests.get(photoIndex), this);
                }
            }
        }
    }

    public static class HZPhotoName {
        public enum HZPhotoType {
            kNormal, kBLC,
            ;

            /**
             * Only the exact value "special" maps to kBLC; any other string gives kNormal, and
             * value must not be null.
             */
            private static HZPhotoType photoTypeForValue(final String value) {
                HZPhotoType photoType = kNormal;
                if (value.equals("special")) {
                    photoType = kBLC;
                }

                return photoType;
            }
        }

        public HZPhotoType photoType = HZPhotoType.kNormal;
        public String fileName = "";
        public String folderName = "";
        public String filePath = "";
        public ArrayList<String> tags = null;
        public String displayName = "";

        public void setPhotoType(final String value) {
            photoType = HZPhotoType.photoTypeForValue(value);
        }
    }

    public static class HZGPSData {
        /**
         * Coordinates are strings passed unchanged into TakePhotoCommand.
         */
        public String latitude = "";
        public String longitude = "";
        public int   satelliteCount = 0;
    }
}
