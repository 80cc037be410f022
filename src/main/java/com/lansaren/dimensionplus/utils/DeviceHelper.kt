/*
 * Runs device-linking permission checks and reads a CA certificate's expiry. checkScan and
 * checkConnect send PAN devices through BlueToothHelper's permission flow and let every other
 * device type proceed at once. getCaFileNotValiedAfter asks the module service, via a shared scope
 * and server, for a CA file. It then parses that file as X.509 and formats the certificate's
 * notAfter date.
 */
package com.lansaren.dimensionplus.utils

import android.app.Activity
import com.lansaren.android.base.RsBase
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.ModuleDef
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleService
import com.lansaren.android.module.Param2
import com.lansaren.android.module.Response1
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import java.io.File
import java.io.FileInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat

/**
 *  设备联动
 */
object DeviceHelper {

    fun checkScan(activity: Activity, deviceType: DeviceType, permitted: () -> Unit) {
        if (deviceType == DeviceType.PAN) {
            BlueToothHelper.checkPermission(activity) {
                permitted()
            }
        } else {
            permitted()
        }
    }

    /**
     * Same gating as checkScan: only PAN devices need Bluetooth permissions before the callback
     * runs.
     */
    fun checkConnect(
        activity: Activity,
        deviceType: DeviceType,
        permitted: () -> Unit
    ) {
        if (deviceType == DeviceType.PAN) {
            BlueToothHelper.checkPermission(activity) {
                permitted()
            }
        } else {
            permitted()
        }
    }

    private val scope = ModuleScope(RsBase.instance.application)
    private val server = ModuleService.instance.obtainServer(scope)
    /**
     * Typed as two Boolean arguments in and a single File in the reply.
     */
    private var caFileModule =
        ModuleDef<Param2<Boolean, Boolean>, Response1<File>>(
            param = Param2(
                "GaloisDevice", //需要调用的模块
                "getCaFile" //需要调用的函数名
            ),
            reply = Response1()
        )

    fun getCaFileNotValiedAfter(): String? {
        var text: String? = null
        // The second argument is true only when the configured network region is "ali".
        server.invokeAsync(
            caFileModule.param.call(false, NetWorkAddressConfig.getRegion() == "ali"),
            caFileModule.reply.toCallback { caFiles, err ->
                if (err == null) {
                    try {
                        val cf = CertificateFactory.getInstance("X.509")
                        val cert =
                            FileInputStream(caFiles).use { cf.generateCertificate(it) } as X509Certificate
                        // Formats as zero-padded year-month-day with no time part.
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                        text = simpleDateFormat.format(cert.notAfter)
                    } catch (t: Throwable) {
                        // Any failure to open or parse the file is swallowed here, leaving text
                        // null.
                        t.printStackTrace()
                    }
                }
            })
        // text is only assigned inside the callback, so the result is non-null only if that
        // callback has already run by this point.
        return text
    }
}
