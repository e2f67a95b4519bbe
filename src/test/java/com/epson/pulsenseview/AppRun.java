package com.epson.pulsenseview;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.model.BinaryModelFactory;
import com.epson.pulsenseview.ble.model.BioInformationModel;
import com.epson.pulsenseview.ble.model.ProductInformationModel;
import com.epson.pulsenseview.ble.utility.BinUtils;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.model.sqlite.database.CipherDatabase;
import com.epson.pulsenseview.model.sqlite.database.MemoryDatabase;
import com.epson.pulsenseview.utility.PreferencesUtils;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Calendar;

import stubs.band.FakeBand;
import stubs.server.WebApiServer;

/** Helpers the tests share: the stubs/ server the app's setting points at, running the main looper, a user with the band paired. */
public final class AppRun {
    private AppRun() {}

    /** Starts the web server on 127.0.0.1 at the port the app's setting names (HostedGlobal chose it). */
    public static WebApiServer startServer() throws Exception {
        WebApiServer server = new WebApiServer();
        server.start(java.net.URI.create(System.getProperty("pulsenseview.server")).getPort());
        server.setClient(System.getProperty("pulsenseview.client_id", "pulsenseview"),
                System.getProperty("pulsenseview.client_secret", "pulsenseview"));
        return server;
    }

    /**
     * Lets the main looper and background work run for about the given real time; the main
     * looper's clock moves with the real one, so its delayed work is due as it would be on a phone.
     */
    public static void idle(long millis) throws InterruptedException {
        long last = System.currentTimeMillis();
        long end = last + millis;
        while (System.currentTimeMillis() < end) {
            runServices();
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(20, now - last)));
            last = now;
            Thread.sleep(20);
        }
    }

    /** Runs the app until the activity starts another one (or the time is up); returns that intent. */
    public static Intent nextStarted(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            idle(50);
        }
        return next;
    }

    /** Hands the services the app has started their intents, as the system would (idle does it too). */
    public static void runServices() {
        ((HostedGlobal) org.robolectric.RuntimeEnvironment.getApplication()).runStartedServices();
    }

    /** Runs the app until the condition holds; fails when it doesn't within the given time. */
    public static void waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(50);
        }
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Logs the user in through the app as a user does from the launcher: SplashActivity, the
     * licence agreed if it asks, then the login screen (LoginSignupActivity, password grant). The
     * app stores the tokens and reads login history, account, profile, weight, fat and basic info
     * as on any login. The account needs a date_of_birth on the server (else the app opens its
     * sign-up page and null is returned). Returns the screen the app goes on to (pairing or main),
     * not started; the screens before it are ended.
     */
    public static Intent loggedIn(String email, String password) throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        org.robolectric.android.controller.ActivityController<? extends Activity> screen =
                Robolectric.buildActivity(com.epson.pulsenseview.controller.SplashActivity.class).setup();
        while (true) {
            Intent next = nextStarted(screen.get(), 20000);
            while (next != null && next.getComponent() == null) {
                // a browser page the app opened on the way (e.g. Global ID): the app's own screen is next
                next = shadowOf(screen.get()).getNextStartedActivity();
            }
            screen.pause().stop().destroy();
            String name = next == null ? "" : next.getComponent().getClassName();
            if (name.equals(com.epson.pulsenseview.controller.LicenseActivity.class.getName())) {
                screen = Robolectric.buildActivity(com.epson.pulsenseview.controller.LicenseActivity.class, next).setup();
                idle(200);
                screen.get().findViewById(R.id.buttonAgree).performClick();
            } else if (name.equals(com.epson.pulsenseview.controller.LoginSignupActivity.class.getName())) {
                screen = Robolectric.buildActivity(com.epson.pulsenseview.controller.LoginSignupActivity.class, next).setup();
                idle(200);
                ((android.widget.EditText) screen.get().findViewById(R.id.editTextLoginId)).setText(email);
                ((android.widget.EditText) screen.get().findViewById(R.id.editTextPassword)).setText(password);
                screen.get().findViewById(R.id.buttonLogin).performClick();
            } else {
                return next;
            }
        }
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Grants the nearby-device and location permissions, adds the user to the server with the given
     * account record, 170 cm at activity level 2 and the day's goals (1800 steps, 2500 kcal, 1 h in
     * the zone), and logs in through the app (loggedIn). Returns the user's id on the server.
     */
    public static String loggedInUser(WebApiServer server, String email, String account) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String userId = server.addAccount(email, "password");
        server.put(email, "account", account);
        server.put(email, "basic_info", "{\"height\":\"170.00\",\"physical_activity_level\":2}");
        server.put(email, "goal", "{\"activity_goal\":{\"step\":1800,\"calorie_out\":2500,\"zone_duration\":3600}}");
        loggedIn(email, "password");
        return userId;
    }

    /**
     * The band as pairing left it (activation wrote the user's id and body data: 170 cm, the weight
     * in 10 g, born 1990-04-01), with zeroed settings, one measurement not yet uploaded and the given
     * simple summary; and the app's pairing record.
     */
    public static void pairedBand(FakeBand band, String userId, int weight, byte[] summary) {
        ProductInformationModel product = (ProductInformationModel) BinaryModelFactory.create(ProductInformationModel.class,
                new byte[DataClassId.ProductInformation.getDataClassSize()]);
        BinUtils.setString(product.getBytes(), 0, 20, "PS-500");
        product.setUserID(userId);
        band.putBody(DataClassId.ProductInformation, 0, product.getBytes());
        BioInformationModel bio = (BioInformationModel) BinaryModelFactory.create(BioInformationModel.class,
                new byte[DataClassId.BioInformation.getDataClassSize()]);
        bio.setSex(1);
        bio.setHeight(17000);
        bio.setWeight(weight);
        bio.setBirthday(new SimpleDate(1990, 4, 1));
        bio.setPhysicalAcitivityLevel(175);
        band.putBody(DataClassId.BioInformation, 0, bio.getBytes());
        for (DataClassId id : new DataClassId[]{DataClassId.FirmwareInformation, DataClassId.HardwareInformation,
                DataClassId.TimeSetting, DataClassId.PhysicalFitness, DataClassId.SystemSetting, DataClassId.Target,
                DataClassId.AlarmSetting, DataClassId.ManualSleepSetting, DataClassId.MeasurementSummary}) {
            band.putBody(id, 0, new byte[id.getDataClassSize()]);
        }
        band.putBody(DataClassId.MeasurementLog, 0, new byte[40]);
        band.putBody(DataClassId.SimpleSummary, 0, summary);
        PreferencesUtils.setString("pairing_device_uuid", FakeBand.DEFAULT_ADDRESS);
        PreferencesUtils.setString("pairing_device_name", FakeBand.DEFAULT_NAME);
    }

    /** A simple summary of today that holds no values yet. */
    public static byte[] todaySummary() {
        byte[] body = new byte[DataClassId.SimpleSummary.getDataClassSize()];
        Calendar today = Calendar.getInstance();
        BinUtils.setByte(body, 1, today.get(Calendar.YEAR) - 2000);
        BinUtils.setByte(body, 2, today.get(Calendar.MONTH) + 1);
        BinUtils.setByte(body, 3, today.get(Calendar.DAY_OF_MONTH));
        return body;
    }

    /**
     * A simple summary of today, then yesterday at twice each value: distance 3.2 km, fat-burning
     * zone 15 min, aerobic zone 10 min, mental stress 1 h, relax 2 h, exercise calories 100 kcal,
     * 2000 steps.
     */
    public static byte[] twoDaySummary() {
        byte[] body = new byte[DataClassId.SimpleSummary.getDataClassSize()];
        Calendar day = Calendar.getInstance();
        for (int k = 1; k <= 2; k++) {
            int o = (k - 1) * 512;
            BinUtils.setByte(body, o + 1, day.get(Calendar.YEAR) - 2000);
            BinUtils.setByte(body, o + 2, day.get(Calendar.MONTH) + 1);
            BinUtils.setByte(body, o + 3, day.get(Calendar.DAY_OF_MONTH));
            BinUtils.setInt(body, o + 4, 320000 * k);
            BinUtils.setByte(body, o + 14, 15 * k);
            BinUtils.setByte(body, o + 17, 10 * k);
            BinUtils.setByte(body, o + 25, k);
            BinUtils.setByte(body, o + 28, 2 * k);
            BinUtils.setShort(body, o + 320 + 9 * 2, 1000 * k);
            BinUtils.setShort(body, o + 416 + 9 * 2, 2000 * k);
            BinUtils.setShort(body, o + 464 + 9 * 2, 3600);
            day.add(Calendar.DATE, -1);
        }
        return body;
    }

    /** A new process opens this test's databases; the app holds its open ones in statics. */
    public static void reopenDatabases() throws Exception {
        for (Class<?> type : new Class<?>[]{CipherDatabase.class, MemoryDatabase.class}) {
            for (String name : new String[]{"instance", "database"}) {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /**
     * Ends the main screen, then stops the band and the server once the app has let the band go (5 s
     * after its last command): its timers must not outlive the test.
     */
    public static void stopWhenBandLetGo(ActivityController<?> mainScreen, FakeBand band, WebApiServer server) throws Exception {
        try {
            if (mainScreen != null) mainScreen.pause().stop().destroy();
            if (band != null) org.junit.Assert.assertTrue("timed out", idleUntilBandLetGo(band, 10000));
        } finally {
            // the next test starts its server on the same port
            if (band != null) band.shutdown();
            if (server != null) server.stop();
        }
    }

    /** Runs the app, its main screen ended, until the band is let go or the time is up; true once it is. */
    public static boolean idleUntilBandLetGo(FakeBand band, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; band.isLinked() && System.currentTimeMillis() < end; ) {
            try {
                idle(200);
            } catch (com.epson.pulsenseview.exception.InvalidArgumentException e) {
                // a broadcast queued before onDestroy unregistered MainActivity's receiver:
                // Robolectric still hands it to the destroyed screen, Android drops it
            }
        }
        return !band.isLinked();
    }

    /**
     * The jobs that start with the user logged in and the band paired: the server and the band for
     * each test, stopped after it, with the main screen the test opens.
     */
    public abstract static class PairedUser {
        protected static final String EMAIL = "user@example.com";
        protected WebApiServer server;
        protected FakeBand band;
        protected ActivityController<MainActivity> mainController;
        protected MainActivity main;

        /** Starts the server and the band, logs the user (this account record) in and pairs the band holding this summary. */
        protected void pairedUser(String account, byte[] summary) throws Exception {
            server = startServer();
            band = FakeBand.install(RuntimeEnvironment.getApplication());
            pairedBand(band, loggedInUser(server, EMAIL, account), 6500, summary);
        }

        /** Opens the main screen, which syncs with the band as it starts, and waits for the sync to end. */
        protected void startMain() throws Exception {
            mainController = Robolectric.buildActivity(MainActivity.class).setup();
            main = mainController.get();
            waitFor(() -> !main.getSequenceController().isSyncSequenceRunning(), 60000);
        }

        /** Opens the main screen, waits for its sync, then opens the menu's settings. */
        protected void settingsMenu() throws Exception {
            startMain();
            main.findViewById(R.id.back_button).performClick();
            idle(1000);
            main.findViewById(R.id.tableNewSettingMenu).performClick();
            idle(1000);
        }

        /** Where the settings jobs start: the user (metric, 24 h) logged in, the band paired holding today, the menu's settings open. */
        protected void openSettingsMenu() throws Exception {
            pairedUser("{\"sex\":\"1\",\"date_of_birth\":\"1990-04-01\",\"unit_system\":\"metric_system\",\"time_style\":\"24\"}", todaySummary());
            settingsMenu();
        }

        @After
        public void tearDown() throws Exception {
            if (mainController != null) mainController.pause().stop().destroy();
            if (band != null) band.shutdown();
            if (server != null) server.stop();
        }
    }
}
