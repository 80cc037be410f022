/*
 * Collects app, device, system, user and linkage details into one payload, serializes it with Gson
 * and hands the JSON to the shared upload client, which sends it asynchronously.
 */
package com.ke.crashly.globalinfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ke.crashly.globalinfo.bean.DigNetBean;
import com.ke.crashly.globalinfo.bean.TypeAdaptersRedefine;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class CrashGlobalInfoPorter {
    public static void upload(String userName, String userId, String phone, String employeeId) {
        AppMethodBeat.i(26835);
        // 1 数据收集
        DigNetBean digNetBean=new DataHelper().generateUploadInfo(userName, userId, phone, employeeId);
        // A new Gson is built on every call, with a custom adapter registered for every String
        // field of the payload.
        Gson gson = new GsonBuilder().registerTypeAdapter(String.class, TypeAdaptersRedefine.STRING).create();
        // 2 数据上传
        UploadClient.getInstance().uploadGlobalInfo(gson.toJson(digNetBean));
        AppMethodBeat.o(26835);

    }
}
