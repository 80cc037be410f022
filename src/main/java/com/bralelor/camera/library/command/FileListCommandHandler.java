/*
 * Parses a camera reply that lists files into one of two fields, then signals subclasses through
 * two hooks. The base class screens the reply status first. handleCheckedResponse then reads the
 * JSON "version": 1 or 2 fills photoNames through parsePhotoNames, and any other value, 0 when
 * absent, fills fileNames from a plain string array. onDataReady runs before onCommandDone, so
 * subclasses can read the fields in onDataReady. Only the list for the current version is
 * assigned; the other keeps whatever it held before, which is null on a fresh handler.
 */
package com.bralelor.camera.library.command;

import android.text.TextUtils;
import android.util.Base64;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZFirmwareInfoModel;
import com.bralelor.camera.library.cameramanager.HZICameraCommandResultCallback;
import com.bralelor.camera.library.command2.ByteUtils;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.CameraProtocol;
import com.bralelor.camera.library.connection.CameraResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FileListCommandHandler extends BaseCommandHandler {
    /**
     * Set only for replies whose version is neither 1 nor 2; it is an empty list, not null, when
     * the "fileName" array is missing.
     */
    public ArrayList<String> fileNames = null;

    /**
     * Set for version 1 and 2 replies, and never null once assigned, since parsePhotoNames always
     * returns a list.
     */
    public ArrayList<HZCameraManager.HZPhotoName> photoNames = null;

    public FileListCommandHandler(HZICameraCommandResultCallback.IFailureCallback callback) {
        super(callback);
    }

    @Override
    public boolean handleCheckedResponse(CameraProtocol.Reply reply) {
        CameraResponse r = (CameraResponse) reply;
        // Replies with any other status are ignored, yet the method still returns true for them.
        if (r.getStatus() == 5) {
            JSONObject jsonData = ((JsonResponse)r).json;

            int version = jsonData.optInt("version", 0);
            if (version == 2) {
                photoNames = parsePhotoNames(jsonData);
            } else if (version == 1) {
                photoNames = parsePhotoNames(jsonData);
            } else {
                // Empty strings are dropped, so ["a", "", "b"] yields [a, b].
                JSONArray nameArray = jsonData.optJSONArray("fileName");
                ArrayList<String> names = new ArrayList<>();
                if (nameArray != null) {
                    for (int i = 0; i < nameArray.length(); i++) {
                        String n = nameArray.optString(i);
                        if (!TextUtils.isEmpty(n))
                            names.add(n);
                    }
                }
                fileNames = names;
            }

            // Both hooks run only for status 5 replies, after the matching field is set.
            onDataReady();
            onCommandDone(ByteUtils.eventFromName(r.getMessageName()));
        }
        return true;
    }

    /**
     * Returns null for a missing array but an empty list for an empty one, so callers can tell the
     * two apart; empty strings are skipped.
     */
    public final ArrayList<String> parseStringArray(JSONArray nameArray) {

        ArrayList<String> tags = null;
        if (nameArray != null) {
            tags = new ArrayList<>();
            for (int i = 0; i < nameArray.length(); i++) {
                String n = nameArray.optString(i);
                if (!TextUtils.isEmpty(n))
                    tags.add(n);
            }
        }

        return tags;
    }

    public final ArrayList<HZCameraManager.HZPhotoName> parsePhotoNames(JSONObject jsonData) {
        JSONArray fileList = jsonData.optJSONArray("fileList");
        ArrayList<HZCameraManager.HZPhotoName> names = new ArrayList<>();
        if (fileList != null) {
            for (int i = 0; i < fileList.length(); i++) {
                // Entries that are not JSON objects are skipped.
                JSONObject fileInfo = fileList.optJSONObject(i);
                if (fileInfo == null) {
                    continue;
                }
                String fileName = fileInfo.optString("fileName", "");
                String photoType = fileInfo.optString("imgType", "normal");

                // folder name
                String encodeFolderName = fileInfo.optString("photoInfo", "");
                String folderName = null;
                if (!TextUtils.isEmpty(encodeFolderName)) {
                    // photoInfo holds the folder name as Base64-encoded bytes; malformed Base64
                    // makes decode throw IllegalArgumentException, which leaves folderName null.
                    try {
                        byte[] decode = Base64.decode(encodeFolderName, Base64.NO_WRAP);
                        folderName = ByteUtils.toUtf8String(decode);
                    } catch (IllegalArgumentException e) {
                        folderName = null;
                    }
                }

                // optString gives an empty string, not null, when "thumbnail" is absent.
                String filePath = fileInfo.optString("thumbnail");

                ArrayList<String> tags = null;
                String displayName = null;
                JSONObject picTypeObj = fileInfo.optJSONObject("getPicType");
                // getPicType maps each loading mode's numeric value, used as a string key, to a
                // name array. The first single-mode name becomes displayName and the multiple-mode
                // names become tags; without this object both stay null.
                if (picTypeObj != null) {
                    JSONArray nameArray = picTypeObj.optJSONArray(String.valueOf(HZFirmwareInfoModel.HZPhotoLoadingMode.kSingle.getValue()));
                    ArrayList<String> singleNames = parseStringArray(nameArray);
                    if(singleNames != null && singleNames.size() > 0) {
                        displayName = singleNames.get(0);
                    }

                    nameArray = picTypeObj.optJSONArray(String.valueOf(HZFirmwareInfoModel.HZPhotoLoadingMode.kMultiple.getValue()));
                    tags = parseStringArray(nameArray);

                }

                HZCameraManager.HZPhotoName photoName = new HZCameraManager.HZPhotoName();
                photoName.fileName = fileName;
                photoName.setPhotoType(photoType);
                photoName.folderName = folderName;
                photoName.filePath = filePath;
                photoName.tags = tags;
                photoName.displayName = displayName;

                // The entry is built first but kept only when it has a file name, so a missing or
                // empty fileName drops it.
                if (!TextUtils.isEmpty(fileName)) {
                    names.add(photoName);
                }
            }
        }
        return names;
    }

    public abstract void onDataReady();

    public abstract void onCommandDone(HZCameraEvent event);
}
