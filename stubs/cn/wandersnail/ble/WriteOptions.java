/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.WriteOptions), which no registry serves.
 */
package cn.wandersnail.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public class WriteOptions {
    private final int packageWriteDelayMillis;
    private final int requestWriteDelayMillis;
    private final int packageSize;
    private final boolean waitWriteResult;
    private final int writeType;

    private WriteOptions(Builder b) {
        packageWriteDelayMillis = b.packageWriteDelayMillis;
        requestWriteDelayMillis = b.requestWriteDelayMillis;
        packageSize = b.packageSize;
        waitWriteResult = b.waitWriteResult;
        writeType = b.writeType;
    }

    public int getPackageWriteDelayMillis() {
        return packageWriteDelayMillis;
    }

    public int getRequestWriteDelayMillis() {
        return requestWriteDelayMillis;
    }

    public int getPackageSize() {
        return packageSize;
    }

    public boolean isWaitWriteResult() {
        return waitWriteResult;
    }

    public int getWriteType() {
        return writeType;
    }

    public static class Builder {
        private int packageWriteDelayMillis;
        private int requestWriteDelayMillis = -1;
        private int packageSize = 20;
        private boolean waitWriteResult = true;
        private int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;

        public Builder setPackageWriteDelayMillis(int v) {
            packageWriteDelayMillis = v;
            return this;
        }

        public Builder setRequestWriteDelayMillis(int v) {
            requestWriteDelayMillis = v;
            return this;
        }

        public Builder setPackageSize(int v) {
            packageSize = v;
            return this;
        }

        public Builder setWaitWriteResult(boolean v) {
            waitWriteResult = v;
            return this;
        }

        public Builder setWriteType(int v) {
            writeType = v;
            return this;
        }

        public WriteOptions build() {
            return new WriteOptions(this);
        }
    }
}
