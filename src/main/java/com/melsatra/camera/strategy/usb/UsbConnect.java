/*
 * Routes USB camera work through the inherited worker queue. This covers opening and closing the
 * link, colour and contact tests, HDR capture start and stop, and a speed test. Each call wraps
 * one command in a single-element array for addWorker.
 */
package com.melsatra.camera.strategy.usb;

import android.content.Context;

import com.melsatra.camera.command.HdrCaptureCommand;
import com.melsatra.camera.command.HdrStopCaptureCmd;
import com.melsatra.camera.command.InstaCmdExe;
import com.melsatra.camera.command.OpenUsbCmd;
import com.melsatra.camera.command.usb.CloseUsbCmd;
import com.melsatra.camera.command.usb.ColorTestCmd;
import com.melsatra.camera.command.usb.ContactTestCmd;
import com.melsatra.camera.command.usb.UsbSpeedCmd;
import com.melsatra.camera.strategy.ConnectStrategyImpl;
import com.melsatra.camera.strategy.IContentStaregyListener;
import com.melsatra.camera.strategy.InstaCameraStrategy;
import com.melsatra.onecamera.camerarequest.TestSDCardSpeed;

public class UsbConnect extends ConnectStrategyImpl implements IContentStaregyListener.IUsbConnectListener {

    public UsbConnect(Context context) {
        super(context);
    }

    /**
     * Builds a USB strategy on the source strategy's context, then passes the source to copyInfo
     * before returning it.
     */
    public static UsbConnect copy(InstaCameraStrategy strategy) {
        UsbConnect newStrategy = new UsbConnect(strategy.mContext);
        newStrategy.copyInfo(strategy);
        return newStrategy;
    }

    @Override
    public void openUsb(Context context) {
        // Only this command is given this strategy and the inherited mCameraConnectionListeners
        // along with the caller's context.
        addWorker(new InstaCmdExe[]{new OpenUsbCmd(context, this, mCameraConnectionListeners)});
    }

    @Override
    public void startColorTest() {
        addWorker(new InstaCmdExe[]{new ColorTestCmd()});
    }

    @Override
    public void startContactTest() {
        addWorker(new InstaCmdExe[]{new ContactTestCmd()});
    }

    @Override
    public void startHdrCapture() {
        addWorker(new InstaCmdExe[]{new HdrCaptureCommand()});
    }

    @Override
    public void stopHdrCapture(final byte[] fov) {
        // The fov bytes go unchanged to the stop command. Nothing here checks them for null or
        // length.
        addWorker(new InstaCmdExe[]{new HdrStopCaptureCmd(fov)});
    }

    @Override
    public void testUsbSpeed(TestSDCardSpeed result) {
        // The caller's TestSDCardSpeed object travels with the command.
        addWorker(new InstaCmdExe[]{new UsbSpeedCmd(result)});

    }

    @Override
    public void closeUsb() {
        addWorker(new InstaCmdExe[]{new CloseUsbCmd()});
    }
}
