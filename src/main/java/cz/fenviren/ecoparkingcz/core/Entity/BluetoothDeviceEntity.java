package cz.fenviren.ecoparkingcz.core.Entity;

/**
 * Paired Bluetooth devices as two parallel arrays: names[i] is the display name of the device
 * whose MAC address is addresses[i]. Filled by BluetoothPrinterService and read by the settings
 * screens as list-preference entries (names) and entry values (addresses).
 */
public class BluetoothDeviceEntity {

    private String[] names = new String[0];

    private String[] addresses = new String[0];

    public String[] getNames() {
        return names;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public String[] getAddresses() {
        return addresses;
    }

    public void setAddresses(String[] addresses) {
        this.addresses = addresses;
    }
}
