/*
 * Sends a firmware image over the Bluetooth link as numbered AT+OTA frames, moving forward only
 * when the device acknowledges each one. start() launches an otaDown worker thread that writes the
 * frame for the current packet number and then polls for up to one second. readBtInputStream() is
 * fed received text; it parses acknowledgements, advances the shared packet counter and reports
 * progress. On the final OK or ERROR reply it calls stop() to interrupt the worker. The counters
 * and the ack flag are static, so one transfer's state is shared by the worker thread and the
 * receive path.
 */
package com.velvavio.rtk;

import java.util.Arrays;

public class DeviceOtaUpgrade {
    private static final String TAG = "DeviceOtaUpgrade";
    private static volatile DeviceOtaUpgrade instance = null;
    private static boolean isOta = false;

    /**
     * Set by the otaDown constructor: the image length, the next packet number to send (0 is the
     * start frame, which carries no data), and the number of data packets, counting a short last
     * one.
     */
    private static volatile int binsize,pcketcnt,totalcnt;
    /**
     * The worker clears this before sending each frame and readBtInputStream sets it; any nonzero
     * value ends the wait early.
     */
    private static volatile int revOtaState = 0;//0:wait ack or timeout,1:ack ok,2:ack error
    private static Thread nThread = null;

    public static DeviceOtaUpgrade getInstance() {
        if(null == instance) {
            synchronized( DeviceOtaUpgrade.class ) {
                if(null == instance) {
                    instance = new DeviceOtaUpgrade();
                }
            }
        }
        return instance;
    }

    /**
     * Joins the frame header, the payload and the trailer, in that order; all three arrays must be
     * non-null.
     */
    public static byte[] byteConcat(byte[] one, byte[] two, byte[] three){
        byte[] result = new byte[one.length + two.length + three.length];
        System.arraycopy(one, 0, result, 0, one.length);
        System.arraycopy(two, 0, result, one.length, two.length);
        System.arraycopy(three, 0, result, one.length+two.length, three.length);
        return result;
    }

    /**
     * Worker that keeps its own copy of the image and sends it in 500-byte packets.
     */
    public static class otaDown implements Runnable {
        public byte[] otaBin;
        public int len=0,xor=0;
        public int PACKET_LEN = 500;
        public int lastPacketLen = 500;
        public otaDown(byte[] bin) {
            binsize = bin.length;
            this.otaBin = Arrays.copyOf(bin,binsize);
            DeviceOtaUpgrade.pcketcnt = 0;
            // Example: a 1200-byte image gives 1200/500 = 2 full packets plus a 200-byte
            // remainder, so totalcnt becomes 3 and lastPacketLen 200; a length that is a multiple
            // of 500 leaves lastPacketLen at 500.
            DeviceOtaUpgrade.totalcnt = binsize / PACKET_LEN;
            if(binsize % PACKET_LEN > 0) {
                lastPacketLen = binsize % PACKET_LEN;
                totalcnt++;
            }
            len=0;
            xor=0;
            isOta = true;

            Logger.d(TAG,"binsize: " + binsize + ",pcketcnt: " + pcketcnt + ",totalcnt: " + totalcnt + ",otaBin: " +otaBin.length);
        }

        @Override
        public void run() {
            try {
                // Runs until interrupted. Each pass sends the frame for the current pcketcnt, so
                // if no ack moves pcketcnt on, the same frame is sent again.
                while(true) {
                    DeviceOtaUpgrade.revOtaState = 0;
                    if (0 == pcketcnt) {
                        // Packet 0 announces the transfer with zero length and zero checksum.
                        String ota_start = new String("AT+OTA=" + pcketcnt + "," + totalcnt + "," + 0 + "," + 0 + ",\r\n");
                        BluetoothService.getInstance().write(ota_start.getBytes());
                    } else if(pcketcnt == totalcnt) {
                        // Packet n covers bytes (n-1)*500 up to the end of the image; with 1200
                        // bytes, packet 3 is bytes 1000 to 1199.
                        byte[] sendBuff = Arrays.copyOfRange(otaBin, (pcketcnt-1) * PACKET_LEN, otaBin.length);
                        Logger.d(TAG,"===sendBuff: " + sendBuff.length + ",lastPacketLen: " + lastPacketLen);
                        // The frame is AT+OTA=number,total,length,xor, then the raw bytes, then
                        // CRLF; the xor byte prints as a signed decimal.
                        String ota_msg = new String("AT+OTA=" + pcketcnt + "," + totalcnt + "," + (sendBuff.length) + "," + getXor(sendBuff) + ","  );
                        String ota_end = new String("\r\n");
                        sendBuff = byteConcat(ota_msg.getBytes(),sendBuff,ota_end.getBytes());
                        BluetoothService.getInstance().write(sendBuff);
                        Logger.d(TAG,"sendBuff: " + sendBuff.length);
                        isOta = false;
                    } else if(pcketcnt < totalcnt) {
                        byte[] sendBuff = Arrays.copyOfRange(otaBin, (pcketcnt-1) * PACKET_LEN, pcketcnt * PACKET_LEN);
                        String ota_msg = new String("AT+OTA=" + pcketcnt + "," + totalcnt + "," + (sendBuff.length) + "," + getXor(sendBuff) + "," );
                        String ota_end = new String("\r\n");
                        sendBuff = byteConcat(ota_msg.getBytes(),sendBuff,ota_end.getBytes());
                        BluetoothService.getInstance().write(sendBuff);
                        Logger.d(TAG,"sendBuff: " + sendBuff.length + ",isOta: "+DeviceOtaUpgrade.isOta);
                    }
                    // Waits at most 20 x 50 ms = 1 s for an ack. Once pcketcnt passes totalcnt no
                    // branch sends anything, and the loop only polls until stop() interrupts it.
                    for (int k = 0; k < 20; k++) {//if not rcv,resend packet
                        if (DeviceOtaUpgrade.revOtaState > 0) {
                            break;
                        }
                        Thread.sleep(50);
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt from stop() normally arrives out of Thread.sleep and ends the
                // worker here.
                DeviceOtaUpgrade.isOta = false;
            }
        }
    }


    /**
     * XOR of all the bytes; an empty array gives 0.
     */
    public static byte getXor(byte[] ota) {
        byte temp=0;
        for (int a=0;a<ota.length;a++){
            temp ^= ota[a];
        }
        return temp;
    }

    public static boolean isOtaing() { return isOta; }

    /**
     * The final OK and ERROR replies are checked first because they also begin with AT+OTA= and
     * would otherwise be read as packet acks.
     */
    public static void readBtInputStream(String rev) {
        int posOk = rev.indexOf("AT+OTA=OK\r\n");
        int posError = rev.indexOf("AT+OTA=ERROR\r\n");

        if(posOk >= 0) {//OK
            Logger.d("readBtInputStream", "END OK rev:" + rev);
            handevice.callbackOta.onOtaUpgradeAck(100);
            handevice.callbackOta.onOtaUpgradeSuccess();
            isOta = false;
            stop();
            return;
        } else if(posError >= 0) {//ERROR
            Logger.d("readBtInputStream", "END ERROR rev:" + rev);
            handevice.callbackOta.onOtaUpgradeFail();
            isOta = false;
            stop();
            return;
        }
        int pos = rev.indexOf("AT+OTA=");
        if(pos >= 0) {
            int packnumble = 0;
            Logger.d("readBtInputStream", "rev:" + rev);
            String msg = rev.substring(pos);
            int posOK = msg.indexOf("OK");
            int posERROR = msg.indexOf("ERROR");
            if(posOK >= 0) {
                // The text after the 7-character AT+OTA= prefix, up to the first \r, must be a
                // decimal packet number; otherwise parseInt throws NumberFormatException.
                String str = msg.substring(7);
                String[] items = str.split("\r");
                if(items.length > 0) {
                    packnumble = Integer.parseInt(items[0]);
                    // Acking packet n moves the worker on to n+1. Progress is n*100/totalcnt, so
                    // acking packet 1 of 3 reports 33.
                    pcketcnt = packnumble + 1;
                    revOtaState = 1;
                    int ack = (packnumble*100)/totalcnt;
                    handevice.callbackOta.onOtaUpgradeAck(ack);
                    if(0 == packnumble) {
                        isOta = true;
                    }
                }

                Logger.d("readBtInputStream", "packnumble:" + packnumble);
            }
            if(posERROR >= 0) {
                revOtaState = 2;
            }
        }


    }

    /**
     * Interrupts any running transfer before starting a new worker; the otaDown constructor resets
     * the shared counters.
     */
    public static void start(byte[] bytes) {
        stop();
        nThread = new Thread(new otaDown(bytes));
        nThread.start();
    }

    /**
     * Clears nThread before interrupting it, so a second call does nothing.
     */
    public static void stop() {
        if(null != nThread) {
            Thread tmp = nThread;
            nThread = null;
            tmp.interrupt();
        }
    }



}
