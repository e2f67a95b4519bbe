/*
 * Stand-in for the wristband, the BLE device the app pairs with. It offers the
 * GATT services the app's wellnesscommunication code uses, answers its packet stream and commands,
 * and keeps one body per data class and index with its upload flag. It makes up no readings:
 * bodies, heart-rate values and data events are only what it is given. FakeBand puts it on
 * Robolectric's Bluetooth shadows.
 */
package stubs.band;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.wellnesscommunication.constant.IndexTableFilter;
import com.epson.pulsenseview.wellnesscommunication.constant.UploadFlag;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant.CommandError;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant.CommandId;
import com.epson.pulsenseview.wellnesscommunication.wristabledatacommand.constant.DataClassElementId;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Plays the band's side of the data protocol: each write to download-data is one packet, gathered
 * into blocks of up to 32 and acknowledged on download-order, or answered with the first missing
 * sequence number. When the last packet arrives, answer() decodes the whole request, and the reply
 * is cut into 20-byte packets. These are pushed on upload-data one block at a time, and each
 * further block is sent only after the app writes 0xAA to upload-order. CONNECT succeeds only
 * while the control point's lock bit is set, and RESET, GET_DATA and SET_DATA need that session.
 * The object's lock guards all link, request and response state, and closeLink wipes it.
 * Notifications reach the app only for characteristics whose configuration descriptor it enabled.
 */
public abstract class Wristband {

    static final UUID HEART_RATE_SERVICE = uuid16(0x180D);
    static final UUID HEART_RATE_MEASUREMENT = uuid16(0x2A37);
    static final UUID HEART_RATE_CONTROL_POINT = uuid16(0x2A39);
    static final UUID BATTERY_SERVICE = uuid16(0x180F);
    static final UUID BATTERY_LEVEL = uuid16(0x2A19);
    static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION = uuid16(0x2902);

    static final UUID DATA_SERVICE = custom(0x0000);
    static final UUID UPLOAD_DATA_SIZE = custom(0x0010);
    static final UUID UPLOAD_DATA_ORDER = custom(0x0011);
    static final UUID UPLOAD_DATA = custom(0x0012);
    static final UUID DOWNLOAD_DATA_SIZE = custom(0x0020);
    static final UUID DOWNLOAD_DATA_ORDER = custom(0x0021);
    static final UUID DOWNLOAD_DATA = custom(0x0022);
    static final UUID CONTROL_POINT = custom(0x0030);
    static final UUID DATA_EVENT = custom(0x0031);
    static final UUID DATA_STATUS = custom(0x0032);
    static final UUID DAILY_SERVICE = custom(0x0100);
    static final UUID DAILY_ACTIVITY = custom(0x0120);
    static final UUID DAILY_EXERCISE = custom(0x0130);
    static final UUID DAILY_ZONE = custom(0x0140);
    static final UUID ALERT_SERVICE = custom(0x0200);
    static final UUID ALERT_NOTIFY_EVENT = custom(0x0210);

    /** Data event the band sends when new summaries are ready. */
    public static final int EVENT_SUMMARY_READY = 0x10;

    // Packet format: 2 identifier bytes (first, last, 5-bit sequence, 9-bit size) and 18 payload bytes.
    private static final int PACKET_SIZE = 20;
    private static final int PAYLOAD_SIZE = 18;
    private static final int BLOCK = 32;
    private static final int SEQUENCE_OK = 0xAA;

    // Result byte of data class replies.
    private static final int SUCCESS = 0x00;
    private static final int INVALID_DATA_CLASS_ID = 0x01;
    private static final int INVALID_ELEMENT_ID = 0x02;
    private static final int INVALID_INDEX = 0x03;
    private static final int INVALID_FILTER = 0x04;
    private static final int INVALID_OFFSET = 0x06;
    private static final int INVALID_SIZE = 0x07;

    private static final class Body {
        byte[] bytes;
        byte flag;
    }

    /** Runs what the band does by itself: advertising, link events, delayed answers. */
    protected final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "wristband");
        thread.setDaemon(true);
        return thread;
    });

    protected final String name;

    // What the band holds
    private final Map<Integer, TreeMap<Integer, Body>> bodies = new HashMap<>();
    private int batteryLevel = 100;
    private byte[] dailyActivity = new byte[20];
    private byte[] dailyExercise = new byte[8];
    private byte[] dailyZone = new byte[15];
    private final List<byte[]> alerts = new ArrayList<>();

    // The link to the app, null while none
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final Set<UUID> notifying = new HashSet<>();
    private boolean highSpeed;
    private boolean mutexLocked;
    private boolean session;

    // Request coming in, response going out
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();
    private final byte[][] block = new byte[BLOCK][];
    private List<byte[]> response;
    private int responseBlock;
    private boolean restartAfterResponse;

    protected Wristband(String name) {
        this.name = name;
    }

    /** Ends the link from the band's side (force disconnect, restart). */
    protected abstract void dropLink();

    // ---- what a test or the start command gives the band ----

    public synchronized void putBody(DataClassId id, int index, byte[] body) {
        putBody(id, index, body, UploadFlag.NotUploaded);
    }

    public synchronized void putBody(DataClassId id, int index, byte[] body, UploadFlag flag) {
        if (id.getDataClassSize() > 0 && body.length != id.getDataClassSize()) {
            throw new IllegalArgumentException(id + " takes " + id.getDataClassSize() + " bytes, not " + body.length);
        }
        Body entry = new Body();
        entry.bytes = body.clone();
        entry.flag = flag.getValue();
        classBodies(id.getDataClassId()).put(index, entry);
    }

    /**
     * Loads every file named like "5120-3.bin" (data class id in hex, index) in dir as a body that
     * is not uploaded yet.
     */
    public void loadBodies(File dir) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            String[] parts = file.getName().replace(".bin", "").split("-");
            if (parts.length != 2) continue;
            putBody(DataClassId.fromInt(Integer.parseInt(parts[0], 16)), Integer.parseInt(parts[1]), Files.readAllBytes(file.toPath()));
        }
    }

    /** The body as the band holds it now (a SET changes it), or null. */
    public synchronized byte[] getBody(DataClassId id, int index) {
        Body entry = classBodies(id.getDataClassId()).get(index);
        return entry == null ? null : entry.bytes.clone();
    }

    public synchronized UploadFlag getUploadFlag(DataClassId id, int index) {
        Body entry = classBodies(id.getDataClassId()).get(index);
        if (entry == null) return null;
        for (UploadFlag flag : UploadFlag.values()) {
            if (flag.getValue() == entry.flag) return flag;
        }
        return null;
    }

    /** The firmware image written to class 0x1600 or 0x1601, or null. */
    public synchronized byte[] getFirmwareImage() {
        byte[] image = getBody(DataClassId.UpdateFirmwarePS600, 0);
        return image != null ? image : getBody(DataClassId.UpdateFirmware, 0);
    }

    public synchronized void setBatteryLevel(int percent) {
        batteryLevel = percent;
    }

    /** Today's totals as the three daily characteristics give them. */
    public synchronized void setDaily(byte[] activity, byte[] exercise, byte[] zone) {
        dailyActivity = activity.clone();
        dailyExercise = exercise.clone();
        dailyZone = zone.clone();
    }

    /** Alert notify events the app wrote (incoming call, mail, ...), oldest first. */
    public synchronized List<byte[]> getAlerts() {
        return new ArrayList<>(alerts);
    }

    /** Sends one heart-rate measurement (sensor contact detected, uint8 bpm). */
    public synchronized void notifyHeartRate(int bpm) {
        notify(HEART_RATE_MEASUREMENT, new byte[]{0x06, (byte) bpm});
    }

    /** Sends a data event; the app reads its type from the second byte. */
    public synchronized void sendDataEvent(int eventType) {
        notify(DATA_EVENT, new byte[]{0x00, (byte) eventType});
    }

    public void sendSummaryReady() {
        sendDataEvent(EVENT_SUMMARY_READY);
    }

    public synchronized boolean isLinked() {
        return gatt != null;
    }

    public void shutdown() {
        radio.shutdownNow();
    }

    // ---- the link ----

    /** A new GATT link from the app: the services it will discover. */
    protected synchronized List<BluetoothGattService> openLink(BluetoothGatt gatt, BluetoothGattCallback app) {
        closeLink();
        this.gatt = gatt;
        this.app = app;
        List<BluetoothGattService> services = new ArrayList<>();
        BluetoothGattService service = service(HEART_RATE_SERVICE, services);
        add(service, HEART_RATE_MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        add(service, HEART_RATE_CONTROL_POINT, BluetoothGattCharacteristic.PROPERTY_WRITE);
        service = service(BATTERY_SERVICE, services);
        add(service, BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ);
        service = service(DATA_SERVICE, services);
        add(service, UPLOAD_DATA_SIZE, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        add(service, UPLOAD_DATA_ORDER, BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(service, UPLOAD_DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        add(service, DOWNLOAD_DATA_SIZE, BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(service, DOWNLOAD_DATA_ORDER, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        add(service, DOWNLOAD_DATA, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        add(service, CONTROL_POINT, BluetoothGattCharacteristic.PROPERTY_WRITE);
        add(service, DATA_EVENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        add(service, DATA_STATUS, BluetoothGattCharacteristic.PROPERTY_READ);
        service = service(DAILY_SERVICE, services);
        add(service, DAILY_ACTIVITY, BluetoothGattCharacteristic.PROPERTY_READ);
        add(service, DAILY_EXERCISE, BluetoothGattCharacteristic.PROPERTY_READ);
        add(service, DAILY_ZONE, BluetoothGattCharacteristic.PROPERTY_READ);
        service = service(ALERT_SERVICE, services);
        add(service, ALERT_NOTIFY_EVENT, BluetoothGattCharacteristic.PROPERTY_WRITE);
        return services;
    }

    /** Forgets the link and all that belonged to it; returns the GATT that was open, or null. */
    protected synchronized BluetoothGatt closeLink() {
        BluetoothGatt closed = gatt;
        gatt = null;
        app = null;
        characteristics.clear();
        notifying.clear();
        highSpeed = false;
        mutexLocked = false;
        session = false;
        request.reset();
        Arrays.fill(block, null);
        response = null;
        restartAfterResponse = false;
        return closed;
    }

    protected synchronized BluetoothGatt linkGatt() {
        return gatt;
    }

    /**
     * The callback the GATT calls in place of the app's: the band sees each read, write and
     * descriptor write on its way to the app.
     */
    protected BluetoothGattCallback callbackFor(final BluetoothGattCallback app) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
                // As over the air, discovery answers after discoverServices returns, not inside it.
                radio.schedule(() -> app.onServicesDiscovered(gatt, status), 20, TimeUnit.MILLISECONDS);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                characteristic.setValue(read(characteristic.getUuid()));
                app.onCharacteristicRead(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                byte[] value = characteristic.getValue();
                // The write is acknowledged before the band answers it, as over the air.
                app.onCharacteristicWrite(gatt, characteristic, status);
                written(characteristic.getUuid(), value);
            }

            @Override
            public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
                configured(descriptor);
                // The app registers its completion only after writeDescriptor returns.
                radio.schedule(() -> app.onDescriptorWrite(gatt, descriptor, status), 20, TimeUnit.MILLISECONDS);
            }
        };
    }

    private BluetoothGattService service(UUID uuid, List<BluetoothGattService> services) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    private void add(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIGURATION,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
            // A read goes through only with a value present; the band sets the current one as it answers.
            characteristic.setValue(new byte[0]);
        }
        service.addCharacteristic(characteristic);
        characteristics.put(uuid, characteristic);
    }

    private synchronized void configured(BluetoothGattDescriptor descriptor) {
        byte[] value = descriptor.getValue();
        UUID uuid = descriptor.getCharacteristic().getUuid();
        if (value != null && value.length > 0 && (value[0] & 0x03) != 0) {
            notifying.add(uuid);
        } else {
            notifying.remove(uuid);
        }
    }

    private synchronized byte[] read(UUID uuid) {
        if (uuid.equals(BATTERY_LEVEL)) return new byte[]{(byte) batteryLevel};
        if (uuid.equals(DATA_STATUS)) return new byte[]{(byte) (highSpeed ? 0x01 : 0x00)};
        if (uuid.equals(DAILY_ACTIVITY)) return dailyActivity.clone();
        if (uuid.equals(DAILY_EXERCISE)) return dailyExercise.clone();
        if (uuid.equals(DAILY_ZONE)) return dailyZone.clone();
        return new byte[0];
    }

    private synchronized void notify(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristics.get(uuid);
        if (characteristic == null || app == null || !notifying.contains(uuid)) return;
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic);
    }

    private synchronized void written(UUID uuid, byte[] value) {
        if (gatt == null || value == null || value.length == 0) return;
        if (uuid.equals(CONTROL_POINT)) {
            control(value[0] & 0xFF);
        } else if (uuid.equals(DOWNLOAD_DATA_SIZE)) {
            request.reset();
            Arrays.fill(block, null);
            response = null;
        } else if (uuid.equals(DOWNLOAD_DATA)) {
            receivePacket(value);
        } else if (uuid.equals(UPLOAD_DATA_ORDER)) {
            order(value[0] & 0xFF);
        } else if (uuid.equals(ALERT_NOTIFY_EVENT)) {
            alerts.add(value.clone());
        }
        // HEART_RATE_CONTROL_POINT 0x01 resets energy expended; the band reports none.
    }

    // ---- control point and packet stream ----

    private void control(int value) {
        if ((value & 0x01) != 0) {           // cancel sequence
            request.reset();
            Arrays.fill(block, null);
            response = null;
        }
        if ((value & 0x08) != 0 || (value & 0x40) != 0) {   // (continue) high speed
            highSpeed = true;
        }
        if ((value & 0x10) != 0) mutexLocked = true;
        if ((value & 0x20) != 0) mutexLocked = false;
        if ((value & 0x80) != 0) {           // force disconnect
            radio.schedule(this::dropLink, 50, TimeUnit.MILLISECONDS);
        }
    }

    /** A request packet; at the end of a block the band acks it or asks for the first one missing. */
    private void receivePacket(byte[] packet) {
        int sequence = (packet[0] & 0x3E) >> 1;
        int size = ((packet[0] & 0x01) << 8) | (packet[1] & 0xFF);
        boolean last = (packet[0] & 0x40) != 0;
        block[sequence] = Arrays.copyOfRange(packet, 2, 2 + Math.min(size, PAYLOAD_SIZE));
        if (!last && sequence != BLOCK - 1) return;

        for (int i = 0; i <= sequence; i++) {
            if (block[i] == null) {
                notify(DOWNLOAD_DATA_ORDER, new byte[]{(byte) i});
                return;
            }
        }
        for (int i = 0; i <= sequence; i++) {
            request.write(block[i], 0, block[i].length);
        }
        Arrays.fill(block, null);
        notify(DOWNLOAD_DATA_ORDER, new byte[]{(byte) SEQUENCE_OK});

        if (last) {
            byte[] answer = answer(request.toByteArray());
            request.reset();
            response = packets(answer);
            responseBlock = 0;
            notify(UPLOAD_DATA_SIZE, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(answer.length).array());
            sendBlock(0);
        }
    }

    /** The app's word on a response block: 0xAA for the next block, or a sequence to send again. */
    private void order(int value) {
        if (response == null) return;
        if (value == SEQUENCE_OK) {
            if ((responseBlock + 1) * BLOCK < response.size()) {
                responseBlock++;
                sendBlock(0);
            } else {
                response = null;
                if (restartAfterResponse) {
                    restartAfterResponse = false;
                    radio.schedule(this::dropLink, 50, TimeUnit.MILLISECONDS);
                }
            }
        } else if (value < BLOCK) {
            sendBlock(value);
        }
    }

    private void sendBlock(int fromSequence) {
        int end = Math.min((responseBlock + 1) * BLOCK, response.size());
        for (int i = responseBlock * BLOCK + fromSequence; i < end; i++) {
            notify(UPLOAD_DATA, response.get(i));
        }
    }

    private static List<byte[]> packets(byte[] data) {
        List<byte[]> packets = new ArrayList<>();
        int sequence = 0;
        for (int offset = 0; offset < data.length; offset += PAYLOAD_SIZE) {
            int size = Math.min(PAYLOAD_SIZE, data.length - offset);
            byte[] packet = new byte[PACKET_SIZE];
            Arrays.fill(packet, (byte) 0xAA);
            packet[0] = (byte) ((offset == 0 ? 0x80 : 0) | (offset + size >= data.length ? 0x40 : 0) | (sequence << 1));
            packet[1] = (byte) size;
            System.arraycopy(data, offset, packet, 2, size);
            packets.add(packet);
            sequence = (sequence + 1) % BLOCK;
        }
        return packets;
    }

    // ---- commands ----

    /** Answers one whole request: command id, 4-byte parameter length, parameters. */
    private byte[] answer(byte[] requestBytes) {
        ByteBuffer in = ByteBuffer.wrap(requestBytes).order(ByteOrder.LITTLE_ENDIAN);
        try {
            int id = in.get() & 0xFF;
            in.getInt();
            if (id == CommandId.CONNECT.getCommandId()) {
                if (!mutexLocked) return error(CommandError.IsBusy);
                session = true;
                return reply(id, new Out());
            }
            if (id == CommandId.DISCONNECT.getCommandId()) {
                session = false;
                return reply(id, new Out());
            }
            if (id != CommandId.RESET.getCommandId() && id != CommandId.GET_DATA.getCommandId()
                    && id != CommandId.SET_DATA.getCommandId()) {
                return error(CommandError.IdError);
            }
            if (!session) return error(CommandError.SequenceError);
            if (id == CommandId.RESET.getCommandId()) {
                restartAfterResponse = true;
                return reply(id, new Out());
            }
            return reply(id, id == CommandId.GET_DATA.getCommandId() ? get(in) : set(in));
        } catch (BufferUnderflowException e) {
            return error(CommandError.DataSizeError);
        }
    }

    private Out get(ByteBuffer in) {
        int classId = in.getShort() & 0xFFFF;
        byte element = in.get();
        if (DataClassId.fromInt(classId) == null) return new Out().u8(INVALID_DATA_CLASS_ID);
        TreeMap<Integer, Body> entries = classBodies(classId);

        if (element == DataClassElementId.INDEX_TABLE.getValue()) {
            byte filter = in.get();
            Integer flag = flagFor(filter);
            if (flag == null && filter != IndexTableFilter.None.getValue()) return new Out().u8(INVALID_FILTER);
            Out table = new Out();
            for (Map.Entry<Integer, Body> entry : entries.entrySet()) {
                if (flag == null || entry.getValue().flag == flag) table.u16(entry.getKey());
            }
            byte[] indexes = table.bytes();
            return new Out().u8(SUCCESS).u16(classId).u8(element).u8(filter).u32(indexes.length).put(indexes);
        }

        int index = in.getShort() & 0xFFFF;
        Body body = entries.get(index);
        if (element == DataClassElementId.BODY_SIZE.getValue()) {
            if (body == null) return new Out().u8(INVALID_INDEX);
            return new Out().u8(SUCCESS).u16(classId).u8(element).u16(index).u32(body.bytes.length);
        }
        if (element == DataClassElementId.BODY.getValue()) {
            int offset = in.getInt();
            int size = in.getInt();
            if (body == null) return new Out().u8(INVALID_INDEX);
            if (offset < 0 || offset > body.bytes.length) return new Out().u8(INVALID_OFFSET);
            if (size < 0) return new Out().u8(INVALID_SIZE);
            int length = Math.min(size, body.bytes.length - offset);
            return new Out().u8(SUCCESS).u16(classId).u8(element).u16(index).u32(offset).u32(length)
                    .put(Arrays.copyOfRange(body.bytes, offset, offset + length));
        }
        return new Out().u8(INVALID_ELEMENT_ID);
    }

    private Out set(ByteBuffer in) {
        int classId = in.getShort() & 0xFFFF;
        byte element = in.get();
        int index = in.getShort() & 0xFFFF;
        DataClassId id = DataClassId.fromInt(classId);
        if (id == null) return new Out().u8(INVALID_DATA_CLASS_ID);
        TreeMap<Integer, Body> entries = classBodies(classId);
        Body body = entries.get(index);

        if (element == DataClassElementId.UPLOAD_FLAG.getValue()) {
            byte flag = in.get();
            if (body == null) return new Out().u8(INVALID_INDEX);
            body.flag = flag;
            return new Out().u8(SUCCESS).u16(classId).u8(element).u16(index);
        }
        if (element == DataClassElementId.BODY.getValue()) {
            int offset = in.getInt();
            int size = in.getInt();
            byte[] data = new byte[size];
            in.get(data);
            if (offset < 0) return new Out().u8(INVALID_OFFSET);
            if (id.getDataClassSize() > 0 && offset + size > id.getDataClassSize()) return new Out().u8(INVALID_SIZE);
            if (body == null) {
                body = new Body();
                body.bytes = new byte[0];
                body.flag = UploadFlag.NotUploaded.getValue();
                entries.put(index, body);
            }
            if (body.bytes.length < offset + size) {
                body.bytes = Arrays.copyOf(body.bytes, offset + size);
            }
            System.arraycopy(data, 0, body.bytes, offset, size);
            return new Out().u8(SUCCESS).u16(classId).u8(element).u16(index).u32(offset).u32(size);
        }
        return new Out().u8(INVALID_ELEMENT_ID);
    }

    /** The upload flag an index table filter asks for; null for None (every index) or an unknown filter. */
    private static Integer flagFor(byte filter) {
        if (filter == IndexTableFilter.NotUploaded.getValue()) return (int) UploadFlag.NotUploaded.getValue();
        if (filter == IndexTableFilter.Uploaded.getValue()) return (int) UploadFlag.Uploaded.getValue();
        if (filter == IndexTableFilter.PartiallyUploaded.getValue()) return (int) UploadFlag.PartiallyUploaded.getValue();
        return null;
    }

    private TreeMap<Integer, Body> classBodies(int classId) {
        TreeMap<Integer, Body> entries = bodies.get(classId);
        if (entries == null) {
            entries = new TreeMap<>();
            bodies.put(classId, entries);
        }
        return entries;
    }

    /** Common response header: command id and the length of what follows, then the reply. */
    private static byte[] reply(int commandId, Out payload) {
        byte[] bytes = payload.bytes();
        return new Out().u8(commandId).u32(bytes.length).put(bytes).bytes();
    }

    private static byte[] error(CommandError error) {
        return reply(CommandId.ERROR_RESPONSE.getCommandId(), new Out().u16(error.commandError));
    }

    /** Little-endian writer. */
    private static final class Out {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Out u8(int value) {
            out.write(value);
            return this;
        }

        Out u16(int value) {
            return u8(value).u8(value >> 8);
        }

        Out u32(int value) {
            return u16(value).u16(value >> 16);
        }

        Out put(byte[] bytes) {
            out.write(bytes, 0, bytes.length);
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    private static UUID uuid16(int shortUuid) {
        return UUID.fromString(String.format("0000%04X-0000-1000-8000-00805F9B34FB", shortUuid));
    }

    private static UUID custom(int shortUuid) {
        return UUID.fromString(String.format("B5A6%04X-2ED3-E993-896B-CCEB986F8D73", shortUuid));
    }
}
