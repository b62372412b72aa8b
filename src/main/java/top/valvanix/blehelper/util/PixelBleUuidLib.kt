/*
 * Turns Bluetooth LE UUIDs into readable names and spots Nordic DFU bootloader services. A UUID on
 * the Bluetooth base UUID is first reduced by shortNumber to its 16-bit number. That number is
 * then looked up in either the services or the characteristics table, depending on the getter. If
 * that yields nothing, the whole UUID is looked up in vendorNames. isDfuMode compares against the
 * two DFU service UUIDs only. All state is read-only maps built once when the object is first
 * used, so the methods can be called in any order.
 */
package top.valvanix.blehelper.util

import java.util.Locale
import java.util.UUID

/**
 * Names of the standard Bluetooth SIG services and characteristics (16-bit assigned numbers on the
 * Bluetooth base UUID) and of the Nordic DFU ones, and DFU detection by service UUID.
 */
object PixelBleUuidLib {
    /**
     * Kept in lower case because shortNumber compares it with a lowercased string. The leading
     * dash makes it match everything after the first eight hex digits.
     */
    private const val BASE_UUID_SUFFIX = "-0000-1000-8000-00805f9b34fb"
    /**
     * This is not on the base UUID, so no getter finds it through the 16-bit tables. It is named
     * only through vendorNames. UUID.fromString reads hex in any case, so the capital letters make
     * no difference.
     */
    private val LEGACY_DFU_SERVICE = UUID.fromString("00001530-1212-EFDE-1523-785FEABCD123")
    /**
     * This lies on the base UUID, so getServiceName reaches its name through shortNumber (0xFE59)
     * and the services table. isDfuMode still compares the full UUID.
     */
    private val SECURE_DFU_SERVICE = UUID.fromString("0000FE59-0000-1000-8000-00805F9B34FB")

    /**
     * Keyed by 16-bit number and read only by getServiceName. For example,
     * 0000180f-0000-1000-8000-00805f9b34fb gives 0x180F, which maps to "Battery Service". A number
     * missing here, such as 0x1817, ends as null, because vendorNames holds no base-UUID keys.
     */
    private val services = mapOf(
        0x1800 to "Generic Access",
        0x1801 to "Generic Attribute",
        0x1802 to "Immediate Alert",
        0x1803 to "Link Loss",
        0x1804 to "Tx Power",
        0x1805 to "Current Time Service",
        0x1806 to "Reference Time Update Service",
        0x1807 to "Next DST Change Service",
        0x1808 to "Glucose",
        0x1809 to "Health Thermometer",
        0x180A to "Device Information",
        0x180D to "Heart Rate",
        0x180E to "Phone Alert Status Service",
        0x180F to "Battery Service",
        0x1810 to "Blood Pressure",
        0x1811 to "Alert Notification Service",
        0x1812 to "Human Interface Device",
        0x1813 to "Scan Parameters",
        0x1814 to "Running Speed and Cadence",
        0x1815 to "Automation IO",
        0x1816 to "Cycling Speed and Cadence",
        0x1818 to "Cycling Power",
        0x1819 to "Location and Navigation",
        0x181A to "Environmental Sensing",
        0x181B to "Body Composition",
        0x181C to "User Data",
        0x181D to "Weight Scale",
        0x181E to "Bond Management Service",
        0x181F to "Continuous Glucose Monitoring",
        0x1820 to "Internet Protocol Support Service",
        0x1821 to "Indoor Positioning",
        0x1822 to "Pulse Oximeter Service",
        0x1823 to "HTTP Proxy",
        0x1824 to "Transport Discovery",
        0x1825 to "Object Transfer Service",
        0x1826 to "Fitness Machine",
        0x1827 to "Mesh Provisioning Service",
        0x1828 to "Mesh Proxy Service",
        0xFE59 to "Secure DFU Service"
    )

    /**
     * Read only by getCharacteristicName. For example, 00002a19-0000-1000-8000-00805f9b34fb gives
     * 0x2A19, which maps to "Battery Level". A service number passed here finds nothing in this
     * table.
     */
    private val characteristics = mapOf(
        0x2A00 to "Device Name",
        0x2A01 to "Appearance",
        0x2A02 to "Peripheral Privacy Flag",
        0x2A03 to "Reconnection Address",
        0x2A04 to "Peripheral Preferred Connection Parameters",
        0x2A05 to "Service Changed",
        0x2A06 to "Alert Level",
        0x2A07 to "Tx Power Level",
        0x2A08 to "Date Time",
        0x2A09 to "Day of Week",
        0x2A0A to "Day Date Time",
        0x2A0C to "Exact Time 256",
        0x2A0D to "DST Offset",
        0x2A0E to "Time Zone",
        0x2A0F to "Local Time Information",
        0x2A11 to "Time with DST",
        0x2A12 to "Time Accuracy",
        0x2A13 to "Time Source",
        0x2A14 to "Reference Time Information",
        0x2A16 to "Time Update Control Point",
        0x2A17 to "Time Update State",
        0x2A18 to "Glucose Measurement",
        0x2A19 to "Battery Level",
        0x2A1C to "Temperature Measurement",
        0x2A1D to "Temperature Type",
        0x2A1E to "Intermediate Temperature",
        0x2A21 to "Measurement Interval",
        0x2A22 to "Boot Keyboard Input Report",
        0x2A23 to "System ID",
        0x2A24 to "Model Number String",
        0x2A25 to "Serial Number String",
        0x2A26 to "Firmware Revision String",
        0x2A27 to "Hardware Revision String",
        0x2A28 to "Software Revision String",
        0x2A29 to "Manufacturer Name String",
        0x2A2A to "IEEE 11073-20601 Regulatory Certification Data List",
        0x2A2B to "Current Time",
        0x2A31 to "Scan Refresh",
        0x2A32 to "Boot Keyboard Output Report",
        0x2A33 to "Boot Mouse Input Report",
        0x2A34 to "Glucose Measurement Context",
        0x2A35 to "Blood Pressure Measurement",
        0x2A36 to "Intermediate Cuff Pressure",
        0x2A37 to "Heart Rate Measurement",
        0x2A38 to "Body Sensor Location",
        0x2A39 to "Heart Rate Control Point",
        0x2A3F to "Alert Status",
        0x2A40 to "Ringer Control Point",
        0x2A41 to "Ringer Setting",
        0x2A42 to "Alert Category ID Bit Mask",
        0x2A43 to "Alert Category ID",
        0x2A44 to "Alert Notification Control Point",
        0x2A45 to "Unread Alert Status",
        0x2A46 to "New Alert",
        0x2A47 to "Supported New Alert Category",
        0x2A48 to "Supported Unread Alert Category",
        0x2A49 to "Blood Pressure Feature",
        0x2A4A to "HID Information",
        0x2A4B to "Report Map",
        0x2A4C to "HID Control Point",
        0x2A4D to "Report",
        0x2A4E to "Protocol Mode",
        0x2A4F to "Scan Interval Window",
        0x2A50 to "PnP ID",
        0x2A51 to "Glucose Feature",
        0x2A52 to "Record Access Control Point",
        0x2A53 to "RSC Measurement",
        0x2A54 to "RSC Feature",
        0x2A55 to "SC Control Point",
        0x2A5B to "CSC Measurement",
        0x2A5C to "CSC Feature",
        0x2A5D to "Sensor Location",
        0x2A63 to "Cycling Power Measurement",
        0x2A64 to "Cycling Power Vector",
        0x2A65 to "Cycling Power Feature",
        0x2A66 to "Cycling Power Control Point",
        0x2A67 to "Location and Speed",
        0x2A68 to "Navigation",
        0x2A6D to "Pressure",
        0x2A6E to "Temperature",
        0x2A6F to "Humidity",
        0x2A98 to "Weight",
        0x2A9D to "Weight Measurement",
        0x2A9E to "Weight Scale Feature",
        0x2AA6 to "Central Address Resolution"
    )

    /** names of the DFU members that are not on the Bluetooth base UUID */
    private val vendorNames = mapOf(
        LEGACY_DFU_SERVICE to "Legacy DFU Service",
        UUID.fromString("00001531-1212-EFDE-1523-785FEABCD123") to "Legacy DFU Control Point",
        UUID.fromString("00001532-1212-EFDE-1523-785FEABCD123") to "Legacy DFU Packet",
        UUID.fromString("00001534-1212-EFDE-1523-785FEABCD123") to "Legacy DFU Version",
        UUID.fromString("8EC90001-F315-4F60-9FB8-838830DAEA50") to "Secure DFU Control Point",
        UUID.fromString("8EC90002-F315-4F60-9FB8-838830DAEA50") to "Secure DFU Packet",
        UUID.fromString("8EC90003-F315-4F60-9FB8-838830DAEA50") to "Buttonless DFU"
    )

    /**
     * The 16-bit assigned number of a UUID on the Bluetooth base UUID
     * (0000xxxx-0000-1000-8000-00805F9B34FB), otherwise null.
     */
    private fun shortNumber(uuid: UUID): Int? {
        // A fixed English locale keeps the comparison independent of the device language.
        val s = uuid.toString().lowercase(Locale.ENGLISH)
        // Example: "0000fe59-0000-1000-8000-00805f9b34fb" passes both checks, and substring(4, 8)
        // = "fe59", which parses to 65113 (0xFE59). The legacy DFU UUID starts with "0000" but has
        // a different tail, so it gives null. The slice is always four hex digits, so toInt(16)
        // cannot fail.
        return if (s.startsWith("0000") && s.endsWith(BASE_UUID_SUFFIX)) s.substring(4, 8).toInt(16) else null
    }

    /** The service's name, or null when it is unknown. */
    fun getServiceName(uuid: UUID): String? {
        // The elvis covers both a null number and a number absent from services. Either way the
        // full UUID goes on to vendorNames. Example: the legacy DFU service gives null from
        // shortNumber, so vendorNames returns "Legacy DFU Service".
        return shortNumber(uuid)?.let { services[it] } ?: vendorNames[uuid]
    }

    /** The characteristic's name, or null when it is unknown. */
    fun getCharacteristicName(uuid: UUID): String? {
        // vendorNames is shared with getServiceName. A DFU service UUID passed here therefore also
        // returns its service name, for example "Legacy DFU Service".
        return shortNumber(uuid)?.let { characteristics[it] } ?: vendorNames[uuid]
    }

    /** True for the service UUIDs that a device in Nordic DFU (bootloader) mode advertises. */
    fun isDfuMode(uuid: UUID): Boolean {
        // UUID equality compares both 64-bit halves. The DFU characteristic UUIDs in vendorNames
        // therefore return false here.
        return uuid == LEGACY_DFU_SERVICE || uuid == SECURE_DFU_SERVICE
    }
}
