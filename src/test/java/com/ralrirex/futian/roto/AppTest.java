/*
 * Runs the app end to end under Robolectric. Each test launches MainActivity through RotoStart
 * with the BLE service bound, and records every event the native module emits to JS as a "name
 * text" string in events. It plays the robot's part by feeding scan results, GATT connections and
 * notifications through Bluetooth shadows. Time moves only when idle advances the paused main
 * looper, so the 5 s scan windows and resend delays are stepped explicitly. The update tests serve
 * roto.json and an apk from a local HttpServer, and hold background tasks on a paused executor
 * until runInBackground drains it.
 */
package com.ralrirex.futian.roto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.ralrirex.futian.roto.api.PlBleApi;
import com.ralrirex.futian.roto.storage.AccountHelper;
import com.ralrirex.normalLib.BLEDeviceManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import demo.ralrirex.com.update.AppUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** What the app does, run through its own classes as Android and JS join them; the robots are Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The robot address that launchAndMount stores as saved; the scan tests expect it never to
     * appear in a scan_result list.
     */
    private static final String SAVED = "11:22:33:44:55:66";
    /**
     * A second robot, not saved at start; the connect tests make it the saved one.
     */
    private static final String OTHER = "AA:BB:CC:DD:EE:01";

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Events in arrival order as the event name, a space, then text(data); tests compare the whole
     * list or its last entry.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Once serve overrides the AsyncTask executor, submitted tasks wait here until runInBackground
     * runs them.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private ActivityController<MainActivity> controller;
    /**
     * Stays null unless serve ran, which is what stopServer checks.
     */
    private HttpServer server;
    private PlBleApi api;

    @Before
    public void setUp() {
        // MainActivity's static state outlives an activity, and Robolectric keeps it between tests.
        MainActivity.init(null);
        MainActivity.isSaveConn = false;
        MainActivity.isDisConn = false;
        MainActivity.scanItems.clear();
        // Bluetooth is on in every test unless the test switches it off, as the start-up test does
        // to see the enable request.
        shadowOf(adapter).setEnabled(true);
    }

    /** The app starts as in RotoStart; JS listens. */
    private void launch() {
        controller = RotoStart.launch();
        ReactApplicationContext reactContext = RotoStart.reactContext();
        // Added right after launch, so every later emit is captured; the cast expects each event's
        // payload to be a WritableMap.
        reactContext.addJSListener((name, data) -> events.add(name + " " + text((WritableMap) data)));
        // The PlBleApi instance that RalrirexBlePackage created, found by class among the
        // context's modules.
        api = reactContext.getNativeModule(PlBleApi.class);
    }

    private void launchAndMount(String savedName) {
        // Passing null leaves the preferences empty, so the app starts with no saved robot.
        if (savedName != null) {
            AccountHelper.getInstance().saveBtAddr(app, SAVED, savedName);
        }
        launch();
        // plBleInit stands for the JS screen mounting; eventsReachJsOnlyAfterPlBleInit shows
        // nothing reaches JS before this call.
        api.plBleInit();
    }

    /**
     * Flattens a payload: a "result" array is joined with single spaces, otherwise the "data"
     * string is used; result ["Robo", SAVED, "0"] gives "Robo 11:22:33:44:55:66 0", and an empty
     * array gives "", hence the trailing space in "scan_result ".
     */
    private static String text(WritableMap data) {
        ReadableArray result = data.getArray("result");
        if (result == null) {
            return data.getString("data");
        }
        List<String> items = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            items.add(result.getString(i));
        }
        return String.join(" ", items);
    }

    private void idle(long millis) {
        // Runs every main-looper task due within millis; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private BluetoothDevice robot(String addr, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(addr);
        shadowOf(device).setName(name);
        return device;
    }

    /** The robot's advertisement reaches the running scan. */
    private void advertise(BluetoothDevice device) {
        // Delivers the result to each scan callback registered at this moment, so with no scan
        // running nothing is delivered.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(device, null, -50, 0));
        }
        idle(0);
    }

    /** The robot accepts the app's latest GATT connection; it has one write-and-notify characteristic. */
    private BluetoothGatt accept(BluetoothDevice device) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // Takes the newest connection, since reconnecting to the same device adds another GATT
        // object.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // UUIDs are random because reply finds the characteristic by position, the first
        // characteristic of the first service.
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic channel = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(channel);
        shadowOf(gatt).addDiscoverableService(service);
        // Marks the channel as one whose notifications the app may enable.
        shadowOf(gatt).allowCharacteristicNotification(channel);
        // Reports the connection through the app's GATT callback; idle(0) then runs what the app
        // posted in response.
        shadowOf(gatt).notifyConnection(device.getAddress());
        idle(0);
        return gatt;
    }

    /**
     * Hands values to the app as a notification, each int cut to its low byte: 200 becomes byte
     * -56, which the app reports as 200 (see notificationsBecomeDataEvents).
     */
    private void reply(BluetoothGatt gatt, BluetoothGattCallback callback, int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        callback.onCharacteristicChanged(gatt, gatt.getServices().get(0).getCharacteristics().get(0), bytes);
        idle(0);
    }

    /**
     * Starts with "Robo" saved, lets it advertise to the start-up scan and accepts the link,
     * leaving the saved robot connected.
     */
    private BluetoothGatt linkSaved() {
        launchAndMount("Robo");
        BluetoothDevice saved = robot(SAVED, "Robo");
        advertise(saved);
        return accept(saved);
    }

    @Test
    public void startShowsTheScreenBindsTheServiceAndAsksForWhatIsOff() {
        // Bluetooth and both location providers off, with coarse location and storage already
        // granted, so the start has Bluetooth and location to ask for.
        shadowOf(adapter).setEnabled(false);
        LocationManager location = app.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        Activity activity = controller.get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ReactRootView);
        // One binding: the BLEDeviceManager that RotoStart.launch registered for bindService.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        Intent bluetoothOn = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, bluetoothOn.getAction());

        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Note", shadowOf(note).getTitle());
        // OK on the location note must open the location source settings.
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // Back from the settings, from switching Bluetooth on and from the storage permission
        // answer: location is still off, so each asks again.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A different dialog object each time shows the note was raised again rather than left on
        // screen.
        assertNotSame(note, again);
        shadowOf(activity).receiveResult(bluetoothOn, Activity.RESULT_OK, null);
        AlertDialog afterBluetooth = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(again, afterBluetooth);
        activity.onRequestPermissionsResult(4, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotSame(afterBluetooth, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startUpReportsTheSavedRobotUntilItLinks() {
        launchAndMount("Robo");
        // Within the first second only the saved robot's info arrives, its last field 0 meaning
        // not linked.
        idle(1000);
        assertEquals(List.of("init_info Robo " + SAVED + " 0"), events);

        BluetoothDevice saved = robot(SAVED, "Robo");
        advertise(saved);
        accept(saved);
        // After linking: an empty scan_result, isExit 1, init_info again with 1, then start_scan 0
        // once the 5 s start-up scan has run out.
        idle(5000);
        assertEquals(List.of("init_info Robo " + SAVED + " 0", "scan_result ", "isExit 1",
                "init_info Robo " + SAVED + " 1", "start_scan 0"), events);
    }

    @Test
    public void eventsReachJsOnlyAfterPlBleInit() {
        launch();
        BluetoothDevice robot = robot(OTHER, "Robo B");
        advertise(robot);
        api.plBleConnect(OTHER);
        accept(robot);
        // The link was made before plBleInit, yet nothing was emitted.
        assertTrue(events.isEmpty());
        api.plBleInit();
        advertise(robot);
        // OTHER became the saved robot through plBleConnect, so seeing it again gives isExit 1, as
        // the saved robot does elsewhere.
        assertEquals(List.of("scan_result ", "isExit 1"), events);
    }

    @Test
    public void scanListsRobotsButTheSavedOne() {
        launchAndMount("Robo");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(robot(OTHER, "Robo B"), null, -50, 0));
        api.plBleScan(true);
        idle(0);
        // Entries are name, comma, address; isExit 0 while the saved robot has not been seen.
        assertEquals(List.of("scan_result Robo B," + OTHER, "isExit 0"), events);

        events.clear();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(robot(SAVED, "Robo"), null, -50, 0));
        api.plBleScan(true);
        idle(0);
        assertTrue(events.contains("scan_result Robo B," + OTHER));
        // The saved robot is left out of the list even though it was found, and isExit becomes 1.
        assertFalse(events.toString().contains("Robo," + SAVED));
        assertEquals("isExit 1", events.get(events.size() - 1));
    }

    @Test
    public void scanThatFindsNothingEndsInIsExitZero() {
        launchAndMount(null);
        // The start-up scan runs out first, so the cleared list holds only the new scan's events.
        idle(5000);
        events.clear();
        api.plBleScan(true);
        idle(5000);
        // With nothing advertised, the 5 s window ends in start_scan 0 and isExit 0, with no
        // scan_result at all.
        assertEquals(List.of("start_scan 0", "isExit 0"), events);
        api.plBleScan(false);
        // plBleScan(false) removes the scan callback at once, with no idle needed.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void connectScansAndLinksTheChosenRobot() {
        launchAndMount("Robo");
        BluetoothDevice robot = robot(OTHER, "Robo B");
        // The robot advertises before and after connect, the second time to the scan connect runs;
        // accepting then yields connected and saves its address and name.
        advertise(robot);
        api.connect(OTHER);
        advertise(robot);
        accept(robot);
        assertEquals("connected Robo B " + OTHER, events.get(events.size() - 1));
        assertEquals(OTHER, AccountHelper.getInstance().getBtaddr(app));
        assertEquals("Robo B", AccountHelper.getInstance().getName(app));
    }

    @Test
    public void plBleConnectLinksDirectlyAndDropsTheOldSavedRobot() {
        BluetoothGatt old = linkSaved();
        BluetoothDevice robot = robot(OTHER, "Robo B");
        advertise(robot);
        api.plBleConnect(OTHER);
        accept(robot);
        assertEquals("connected Robo B " + OTHER, events.get(events.size() - 1));
        assertEquals(OTHER, AccountHelper.getInstance().getBtaddr(app));
        // Linking the new robot closes the previously saved robot's GATT.
        assertTrue(shadowOf(old).isClosed());

        // The new robot is the saved one now, and its own drop is reported.
        shadowOf(shadowOf(robot).getBluetoothGatts().get(0)).notifyDisconnection(OTHER);
        // The drop of the now-saved robot, which the app did not ask for, reaches JS as init_info
        // with 0.
        idle(0);
        assertEquals("init_info Robo B " + OTHER + " 0", events.get(events.size() - 1));
    }

    @Test
    public void goBackRecordsTheChoiceAndScans() {
        launchAndMount(null);
        idle(5000);
        events.clear();
        api.goBack(OTHER);
        BluetoothDevice robot = robot(OTHER, "Robo B");
        advertise(robot);
        // The chosen robot gets exactly one connection attempt once it advertises.
        assertEquals(1, shadowOf(robot).getBluetoothGatts().size());
        idle(5000);
        // start_scan 1 as the scan starts, the robot listed, isExit 0 since nothing is saved, and
        // start_scan 0 when the window ends.
        assertEquals(List.of("start_scan 1", "scan_result Robo B," + OTHER, "isExit 0", "start_scan 0"), events);
    }

    @Test
    public void onlyALinkDropThatTheAppDidNotAskForIsReported() {
        BluetoothGatt gatt = linkSaved();
        events.clear();
        api.plBleDisconnect(SAVED);
        idle(0);
        // A disconnect the app asked for emits nothing.
        assertTrue(events.isEmpty());

        api.plBleConnect(SAVED);
        // Reconnecting makes a new GATT, which accept takes as the newest.
        gatt = accept(adapter.getRemoteDevice(SAVED));
        shadowOf(gatt).notifyDisconnection(SAVED);
        idle(0);
        // init_info with 1 on the relink, then with 0 for the drop the robot caused.
        assertEquals(List.of("init_info Robo " + SAVED + " 1", "init_info Robo " + SAVED + " 0"), events);
    }

    @Test
    public void sendWritesEachCommandAndRepeatsItUntilTheReply() {
        BluetoothGatt gatt = linkSaved();
        api.plBleSend(1, 9, SAVED);
        // Command 1 writes a single byte, its value 9 not sent.
        assertArrayEquals(new byte[] {1}, shadowOf(gatt).getLatestWrittenBytes());
        api.plBleSend(5, 200, SAVED);
        // A value up to 255 fits one byte after the command.
        assertArrayEquals(new byte[] {5, (byte) 200}, shadowOf(gatt).getLatestWrittenBytes());
        api.plBleSend(5, 300, SAVED);
        // 300 = 1 * 256 + 44, so a larger value goes out as two bytes, high byte first.
        assertArrayEquals(new byte[] {5, 1, 44}, shadowOf(gatt).getLatestWrittenBytes());
        api.plBleSendLong(6, 7, 8, SAVED);
        assertArrayEquals(new byte[] {6, 7, 8}, shadowOf(gatt).getLatestWrittenBytes());
        WritableArray raw = new WritableNativeArray();
        raw.pushInt(0x10);
        raw.pushInt(0x20);
        // plBleSend2 writes the array's ints, each as one byte.
        api.plBleSend2(SAVED, raw);
        assertArrayEquals(new byte[] {0x10, 0x20}, shadowOf(gatt).getLatestWrittenBytes());

        // The robot counts the writes that reach it.
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        int[] writes = {0};
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                writes[0]++;
            }
        });
        api.plBleSend(5, 1, SAVED);
        // Within 600 ms command 5 has been written twice: once at the call and one repeat.
        idle(600);
        assertEquals(2, writes[0]);
        reply(gatt, app, 5, 0);
        idle(5000);
        // A notification starting with 5 stops the repeats: the count stays 2 over the next 5 s.
        assertEquals(2, writes[0]);

        api.plBleSend(7, 1, SAVED);
        idle(5000);
        // Command 7 gets no reply, and after 5 s it has been written 5 times in all.
        assertEquals(5, writes[0]);
    }

    @Test
    public void notificationsBecomeDataEvents() {
        BluetoothGatt gatt = linkSaved();
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        events.clear();
        // 0xC8 arrives as byte -56 and is reported unsigned, as 200.
        reply(gatt, callback, 0xC8, 1);
        assertEquals(List.of("data 200 1"), events);

        // A 19-byte little-endian frame, zero except the floats at offsets 4 and 8; values holds
        // each byte signed, as reply expects.
        ByteBuffer frame = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
        frame.putFloat(4, 23.46f).putFloat(8, 1.04f);
        int[] values = new int[19];
        for (int i = 0; i < 19; i++) {
            values[i] = frame.get(i);
        }
        events.clear();
        reply(gatt, callback, values);
        String[] data = events.get(0).split(" ");
        // 22 fields: the event name, the 19 bytes unsigned as data[1] to data[19], then two
        // decoded floats.
        assertEquals(22, data.length);
        // The floats at offsets 4 and 8 come out rounded to one decimal: 23.46 to 23.5 and 1.04 to
        // 1.0.
        assertEquals("23.5", data[20]);
        assertEquals("1.0", data[21]);
        // data[6] is frame byte 5, inside the first float, read unsigned.
        assertEquals("174", data[6]);
    }

    @Test
    public void showToastsTheMessage() {
        launch();
        api.show("hello");
        // The toast is shown from a task posted to the main looper, so idle(0) must run before the
        // check.
        idle(0);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getVersionSendsTheVersionName() {
        launch();
        api.getVersion();
        // The event is emitted during the call itself, with no idle needed.
        assertEquals(List.of("version 1.0.0"), events);
    }

    @Test
    public void closeDropsTheSavedRobotAndStopsListening() {
        BluetoothGatt gatt = linkSaved();
        controller.destroy();
        // Destroying the activity closes the saved robot's GATT.
        assertTrue(shadowOf(gatt).isClosed());
        idle(0);
        events.clear();
        // A scan started straight on the service after destroy still gets the advertisement, yet
        // nothing reaches JS.
        BLEDeviceManager.getInstance().API_start_scan();
        advertise(robot(OTHER, "Robo B"));
        assertTrue(events.isEmpty());
    }

    /** The update server on this machine: roto.json with verName, and an apk of apkSize bytes. */
    private void serve(String verName, int apkSize) throws IOException {
        // Any earlier server is stopped first, so one test can serve several versions in turn.
        stopServer();
        // Port 0 takes a free port, read back below to build the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/roto.json", exchange -> answer(exchange, ("[{\"verName\": \"" + verName + "\"}]").getBytes()));
        server.createContext("/roto_To_Server.apk", exchange -> answer(exchange, new byte[apkSize]));
        server.start();
        // The update check is pointed at this server through the roto.update.server system
        // property.
        System.setProperty("roto.update.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        // The exact body length is sent, so the client sees a complete response of apkSize bytes.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @After
    public void stopServer() {
        // The property is cleared only when this test started a server.
        if (server != null) {
            server.stop(0);
            System.clearProperty("roto.update.server");
        }
    }

    private void runInBackground() {
        // Runs the queued background work, then idle(0) runs the main-looper tasks it posted, such
        // as showing a dialog.
        background.runAll();
        idle(0);
    }

    /** The app starts, finds a newer version, and the user answers OK. */
    private AlertDialog launchAndAcceptUpdate() {
        launch();
        // The first drain runs the version check that launch starts, which shows the update
        // dialog.
        runInBackground();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The second drain runs the download that OK started.
        runInBackground();
        return update;
    }

    @Test
    public void updateOffersANewerVersionAndInstallsIt() throws Exception {
        serve("9.0.0", 150000);
        AlertDialog update = launchAndAcceptUpdate();
        TextView name = update.findViewById(R.id.tv_name);
        // The dialog names the app "roto" followed by the served version.
        assertEquals("Available: roto9.0.0", name.getText().toString());
        Intent install = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().startsWith("content://com.ralrirex.futian.roto.fileProvider/"));
        assertTrue(install.getData().toString().endsWith("/mouselet/roto_To_Server.apk"));
        // Kept in the app's own files, where no other app can swap it before the install.
        assertTrue(new File(app.getFilesDir(), "mouselet/roto_To_Server.apk").exists());
    }

    @Test
    public void updateFailsOnATooSmallApkAndIgnoresTheSameVersion() throws Exception {
        serve("9.0.0", 1000);
        launchAndAcceptUpdate();
        // A 1000-byte apk is rejected with the download-failed toast, while 150000 bytes succeed
        // in the previous test.
        assertEquals(app.getString(R.string.download_apk_failed), ShadowToast.getTextOfLatestToast());
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();

        serve("1.0.0", 150000);
        new AppUpdate(controller.get(), "roto", true, "1.0.0").checkAppVer();
        runInBackground();
        // Served and installed are both 1.0.0, so no new dialog appears: the latest is still the
        // one from the failed download.
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());

        // Versions compare part by part: 1.10.0 is newer than 1.9.0.
        serve("1.10.0", 150000);
        new AppUpdate(controller.get(), "roto", true, "1.9.0").checkAppVer();
        runInBackground();
        assertNotSame(progress, ShadowAlertDialog.getLatestAlertDialog());
    }
}
