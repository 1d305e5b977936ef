package com.selrabex.standin.printer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;

import com.selrabex.imjlib.imjcommon.device.BleGattService;
import com.selrabex.imjlib.imjprintapi.IIMJApiMachine;
import com.selrabex.imjlib.imjprintapi.IMJApiMachine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test side of StandInPrinter for Bluetooth: makes the stand-in a bonded printer of Robolectric's
 * adapter and serves every RFCOMM socket the app opens. Robolectric hands out one shared socket
 * (ShadowBluetoothDevice's static one); a watcher attaches the stand-in to its streams and, once
 * the app connected it, clears it so that the next connect gets a fresh socket, as on a device:
 * two links open at once (the IMJAPI machine's and a print helper's) don't read each other's
 * replies.
 * Use: {@code BluetoothPrinterLink link = BluetoothPrinterLink.install("T20-STANDIN", "00:11:22:33:44:55");}
 * then {@code link.printer.pages()}; {@code link.close()} at the end.
 */
public class BluetoothPrinterLink implements AutoCloseable {
    public final StandInPrinter printer;
    public final BluetoothDevice device;
    private volatile int connections;
    private volatile boolean running = true;
    private volatile boolean announce;

    private BluetoothPrinterLink(StandInPrinter printer, BluetoothDevice device) {
        this.printer = printer;
        this.device = device;
    }

    /** A printer in range but not paired: it answers the app's discovery (ACTION_FOUND). */
    public static BluetoothPrinterLink installNearby(String name, String address) {
        BluetoothPrinterLink link = install(name, address, false);
        link.announce = true;
        return link;
    }

    public static BluetoothPrinterLink install(String name, String address) {
        return install(name, address, true);
    }

    private static BluetoothPrinterLink install(String name, String address, boolean bonded) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        if (bonded) {
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            Set<BluetoothDevice> set = new HashSet<>(adapter.getBondedDevices());
            set.add(device);
            shadowOf(adapter).setBondedDevices(set);
        }
        BluetoothPrinterLink link = new BluetoothPrinterLink(new StandInPrinter(name), device);
        Thread watcher = new Thread(link::watch, "BluetoothPrinterLink");
        watcher.setDaemon(true);
        watcher.start();
        return link;
    }

    private void watch() {
        BluetoothSocket current = null;
        boolean seenConnected = false;
        while (running) {
            if (announce && BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                announce = false;
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            }
            BluetoothSocket s = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
            if (s != null && s != current) {
                current = s;
                seenConnected = false;
                ShadowBluetoothSocket shadow = Shadow.extract(s);
                printer.attach(new Patient(shadow.getOutputStreamSink(),
                        () -> "CLOSED".equals(ReflectionHelpers.getField(shadow, "state").toString())), shadow.getInputStreamFeeder());
                connections++;
            }
            if (current != null) {
                Object state = ReflectionHelpers.getField(Shadow.extract(current), "state");
                seenConnected |= "CONNECTED".equals(state.toString());
                if (seenConnected) {
                    ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
                    current = null;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Makes the printer a BLE one: Android binds the app's BleGattService as asked, and each GATT
     * link the app opens offers a service with a write and a notify characteristic; what the app
     * writes goes to the stand-in, what the stand-in answers comes back as notifications.
     */
    public BluetoothPrinterLink overGatt() {
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleGattService.class),
                new ComponentName(app, BleGattService.class), Robolectric.setupService(BleGattService.class).onBind(null));
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            service.addCharacteristic(write);
            service.addCharacteristic(notify);
            shadow.addDiscoverableService(service);
            BluetoothGattCallback appSide = shadow.getGattCallback();
            PipedOutputStream toPrinter = new PipedOutputStream();
            PipedInputStream fromApp;
            try {
                fromApp = new PipedInputStream(toPrinter, 1 << 16);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    appSide.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    appSide.onServicesDiscovered(g, status);
                }

                @Override
                public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                    appSide.onMtuChanged(g, mtu, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    try {
                        toPrinter.write(c.getValue());
                    } catch (IOException e) {
                        status = BluetoothGatt.GATT_FAILURE;
                    }
                    appSide.onCharacteristicWrite(g, c, status);
                }
            });
            printer.attach(new Patient(fromApp, shadow::isClosed), new OutputStream() {
                @Override
                public void write(int b) {
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    notify.setValue(Arrays.copyOfRange(b, off, off + len));
                    appSide.onCharacteristicChanged(gatt, notify);
                }
            });
            connections++;
            shadow.notifyConnection(device.getAddress());
        });
        return this;
    }

    /** How many times the app has opened a link to this printer. */
    public int connections() {
        return connections;
    }

    /**
     * Robolectric empties every queue when a test ends, the one-per-process IMJAPI machine's too:
     * what the test sent it (a disconnect, and the cancel that clears its marks) is handled first,
     * or the marks left would cancel the next test's connect.
     */
    @Override
    public void close() {
        CountDownLatch handled = new CountDownLatch(1);
        if (((IMJApiMachine) IIMJApiMachine.Factory.getInstance()).postRunnable(handled::countDown)) {
            try {
                handled.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        running = false;
        printer.close();
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
    }

    /**
     * A pipe end whose writer threads come and go: java's pipe reports "Write end dead" once the
     * last app thread that wrote has ended, which here only means "no data yet". It ends with the
     * link.
     */
    private static class Patient extends InputStream {
        private final InputStream in;
        private final BooleanSupplier closed;

        Patient(InputStream in, BooleanSupplier closed) {
            this.in = in;
            this.closed = closed;
        }

        @Override
        public int available() throws IOException {
            try {
                return in.available();
            } catch (IOException e) {
                return 0;
            }
        }

        @Override
        public int read() throws IOException {
            for (;;) {
                try {
                    return in.read();
                } catch (IOException e) {
                    if (closed.getAsBoolean())
                        return -1;
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException ie) {
                        return -1;
                    }
                }
            }
        }
    }
}
