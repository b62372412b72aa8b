// Stand-in for the maker's BLE library (cn.wandersnail.ble), not served: how a characteristic write is
// split into packets and sent.
package cn.wandersnail.ble;

public class WriteOptions {
    final int packageSize;
    final int writeType;

    private WriteOptions(Builder builder) {
        packageSize = builder.packageSize;
        writeType = builder.writeType;
    }

    public static class Builder {
        private int packageSize = 20;
        private int writeType = 0;

        /**
         * Largest number of bytes sent in one packet (MTU - 3 at most). 0 or less sends the value in
         * one packet.
         */
        public Builder setPackageSize(int packageSize) {
            this.packageSize = packageSize;
            return this;
        }

        /**
         * One of BluetoothGattCharacteristic.WRITE_TYPE_*. When unset, the characteristic's own write
         * type is used.
         */
        public Builder setWriteType(int writeType) {
            this.writeType = writeType;
            return this;
        }

        public WriteOptions build() {
            return new WriteOptions(this);
        }
    }
}
