/*
 * Describes one pending GATT operation, a read or a write aimed at either a characteristic or a
 * descriptor, together with the bytes to write and a timeout that the transaction queue reads
 * through getTimeout. Every overload chains to one of the two four-argument constructors, and
 * those without an isWrite flag default to a write.
 */
package jalrorio.memoble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import jalrorio.memoble.Util.TransactionQueue;

public class GattTransaction implements TransactionQueue.Transaction {
    public BluetoothGattCharacteristic chr;
    public BluetoothGattDescriptor desc;
    public byte[] value;
    public boolean isWrite;

    /**
     * Returned unchanged by getTimeout; the overloads that take no timeout store -999L.
     */
    public long timeout;

    public GattTransaction(BluetoothGattCharacteristic chr, byte[] value)
    {
        this(chr, value, true);
    }

    public GattTransaction(BluetoothGattCharacteristic chr, byte[] value, long timeout)
    {
        this(chr, value, true, timeout);
    }

    public GattTransaction(BluetoothGattCharacteristic chr, byte[] value, boolean isWrite)
    {
        this(chr, value, isWrite, -999L);
    }



    public GattTransaction(BluetoothGattCharacteristic chr, byte[] value, boolean isWrite, long timeout)
    {
        this.chr = chr;
        this.value = value;
        this.isWrite = isWrite;
        this.timeout = timeout;
    }

    public boolean isForCharacteristic()
    {
        // Characteristic constructors set only chr and descriptor constructors set only desc, so
        // at most one of these checks is true, and a null target makes both false.
        return chr != null;
    }



    public GattTransaction(BluetoothGattDescriptor desc, byte[] value)
    {
        this(desc, value, true);
    }

    public GattTransaction(BluetoothGattDescriptor desc, byte[] value, long timeout)
    {
        this(desc, value, true, timeout);
    }

    public GattTransaction(BluetoothGattDescriptor desc, byte[] value, boolean isWrite)
    {
        this(desc, value, isWrite, -999L);
    }



    public GattTransaction(BluetoothGattDescriptor desc, byte[] value, boolean isWrite, long timeout)
    {
        this.desc = desc;
        this.value = value;
        this.isWrite = isWrite;
        this.timeout = timeout;
    }

    public boolean isForDescriptor()
    {
        return desc != null;
    }

    @Override
    public long getTimeout() {
        return timeout;
    }
}
