/*
 * Fills in the peripheral form, submits it and starts the peripheral screen from the intent the
 * form sends. The advertisement and the GATT server that screen opens are then checked through
 * Robolectric shadows. A remote client is played by calling the server callback directly, and its
 * answer is read from the shadow's responses. One test covers what the form rejects: it swaps a
 * single field at a time through withText, so every other field stays valid and the failure can
 * only come from the swapped one.
 */
package top.valvanix.blehelper.peripheral

import android.os.ParcelUuid
import android.widget.EditText
import java.util.UUID
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.typeKeys
import top.valvanix.blehelper.ui.standard.peripheral.PixelBleInitializeActivity
import top.valvanix.blehelper.ui.standard.peripheral.PixelBlePeripheralModeActivity

/** The peripheral-mode form: what it accepts, what it keeps, and the advertising it starts. */
@RunWith(RobolectricTestRunner::class)
class PeripheralFormTest {
    @Before
    fun setUp() {
        // Every test starts with the policy agreed, the adapter on and able to advertise, and both
        // Bluetooth permissions granted.
        bluetoothReady()
    }

    @Test
    fun filledFormStartsAdvertisingWithTheChosenNameAndServices() {
        // The controller is kept, not just the activity, so the form can be destroyed later to
        // check what it saved.
        val form = Robolectric.buildActivity(PixelBleInitializeActivity::class.java).setup()
        form.get().binding.apply {
            deviceNameInput.setText("Bench Sensor")
            adServiceUuidInput.setText(AD_SERVICE)
            serviceUuidInput.setText(SERVICE)
            characteristicUuidInput.setText(CHARACTERISTIC)
            characteristicValueInput.setText("0A0B")
            notifyValueInput.setText("0C")
            // Idling lets the form react to the typed text before the button is pressed.
            idle()
            submitButton.performClick()
        }
        val started = shadowOf(form.get()).nextStartedActivity
        assertEquals(PixelBlePeripheralModeActivity::class.java.name, started.component!!.className)
        val peripheral = startPeripheral(started).get()

        // The advertisement carries the adapter's name, which is now the typed one, and the
        // advertised service.
        assertEquals("Bench Sensor", adapter().name)
        // Exactly one advertisement is running.
        assertEquals(1, advertisements())
        val data = shadowOf(adapter().bluetoothLeAdvertiser).lastAdvertisingData
        // Because the device name is included in the advertisement, the adapter's name is what a
        // scanner sees.
        assertTrue(data.includeDeviceName)
        assertEquals(listOf(ParcelUuid.fromString(AD_SERVICE)), data.serviceUuids)
        // The GATT server serves the typed service and characteristic, with the notify switch.
        val characteristic = gattServer(peripheral).getService(UUID.fromString(SERVICE))
            .getCharacteristic(UUID.fromString(CHARACTERISTIC))
        // This is the standard Client Characteristic Configuration descriptor; its presence is
        // what lets a client subscribe to notifications.
        assertNotNull(characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")))
        val client = adapter().getRemoteDevice("11:22:33:44:55:66")
        // A read by a remote device with request id 1 and offset 0. The typed hex "0A0B" comes
        // back as the two bytes 0x0A and 0x0B.
        shadowServer(peripheral).gattServerCallback.onCharacteristicReadRequest(client, 1, 0, characteristic)
        assertArrayEquals(byteArrayOf(0x0A, 0x0B), shadowServer(peripheral).responses.last())
        // Releases the screen's view model, because this test does not run the cleanup that the
        // mode tests use.
        peripheral.viewModel.release()

        // Leaving the form keeps what was typed for the next time.
        form.pause().stop().destroy()
        val again = Robolectric.buildActivity(PixelBleInitializeActivity::class.java).setup().get().binding
        assertEquals("Bench Sensor", again.deviceNameInput.text.toString())
        assertEquals(AD_SERVICE, again.adServiceUuidInput.text.toString())
        assertEquals(CHARACTERISTIC, again.characteristicUuidInput.text.toString())
        assertEquals("0C", again.notifyValueInput.text.toString())
    }

    @Test
    fun hexValuesTakeOnlyHexKeys() {
        val form = Robolectric.buildActivity(PixelBleInitializeActivity::class.java).setup().get()
        val b = form.binding
        b.serviceUuidInput.setText(SERVICE)
        b.characteristicUuidInput.setText(CHARACTERISTIC)
        for (field in listOf(b.characteristicValueInput, b.notifyValueInput)) {
            // The field is cleared first, so only the typed keys make up its text.
            field.setText("")
            // From "ZZ 0A" the two Z keys are refused, while the space and the hex digits are
            // kept, which leaves " 0A".
            field.typeKeys("ZZ 0A")
            assertEquals(" 0A", field.text.toString())
        }
        idle()
        b.submitButton.performClick()
        val peripheral = startPeripheral(shadowOf(form).nextStartedActivity).get()
        assertEquals(1, advertisements())
        val characteristic = gattServer(peripheral).getService(UUID.fromString(SERVICE))
            .getCharacteristic(UUID.fromString(CHARACTERISTIC))
        shadowServer(peripheral).gattServerCallback
            .onCharacteristicReadRequest(adapter().getRemoteDevice("11:22:33:44:55:66"), 1, 0, characteristic)
        // The kept text " 0A" turns into the single byte 0x0A, so the space does not reach the
        // value.
        assertArrayEquals(byteArrayOf(0x0A), shadowServer(peripheral).responses.last())
        peripheral.viewModel.release()
    }

    /** Types [text] into [field] for [check], then puts the earlier text back. */
    private fun withText(field: EditText, text: String, check: () -> Unit) {
        // The earlier text is put back afterwards, so the next check starts from a form whose
        // other fields are still valid.
        val earlier = field.text.toString()
        field.setText(text)
        // Idling lets the button state follow the new text before check() reads it.
        idle()
        check()
        field.setText(earlier)
        idle()
    }

    @Test
    fun formRefusesBlankFieldsBadUuidsAndBluetoothOff() {
        val form = Robolectric.buildActivity(PixelBleInitializeActivity::class.java).setup().get()
        val b = form.binding
        idle()
        // The button is enabled with the form as it opens, so any later change in its state comes
        // from the field under test.
        assertTrue(b.submitButton.isEnabled)
        // The name and both values must hold more than blanks before the button can be pressed.
        for (field in listOf(b.deviceNameInput, b.characteristicValueInput, b.notifyValueInput)) {
            // Two spaces count as blank.
            withText(field, "  ") { assertFalse(b.submitButton.isEnabled) }
            assertTrue(b.submitButton.isEnabled)
        }
        // Each UUID field is checked on submit.
        for (field in listOf(b.adServiceUuidInput, b.serviceUuidInput, b.characteristicUuidInput)) {
            // A short form such as "ff01" is not accepted. The toast is reset first, so the latest
            // toast can only come from this click.
            withText(field, "ff01") {
                ShadowToast.reset()
                b.submitButton.performClick()
                assertEquals(form.getString(R.string.invalid_uuid), ShadowToast.getTextOfLatestToast())
                assertNull(shadowOf(form).nextStartedActivity)
            }
        }
        // With Bluetooth off nothing starts.
        shadowOf(adapter()).setEnabled(false)
        ShadowToast.reset()
        b.submitButton.performClick()
        assertEquals("蓝牙未开启，请手动开启蓝牙", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(form).nextStartedActivity)
    }
}
