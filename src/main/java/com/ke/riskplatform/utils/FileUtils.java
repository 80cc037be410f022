/*
 * Wraps a single native call from a path string to a String. Callers must handle the checked
 * IOException it declares.
 */
package com.ke.riskplatform.utils;

import java.io.IOException;

import sulpnoisnemid.eeslaer.moc.StubApp;

//文件获取的封装
public class FileUtils {
    static {
        StubApp.interface11(33234);
    }

    //    根据路径读取文件内容，返回string
    public native static String a(String path) throws IOException;
}
