/*
 * Splits a command into 20-byte packets and streams them to a peripheral over Bluetooth GATT
 * characteristics, then collects the peripheral's packetized response into a byte buffer that the
 * caller drains with getResponse. sendCommand starts a state machine: an optional notification
 * setup, a 4-byte size write, then blocks of up to 32 packets, each block accepted or partly
 * re-requested through the download order notification. The response arrives as upload data
 * notifications, which are checked for sequence, appended, and then acknowledged per block or
 * re-requested once. Write completions, notifications, disconnects and a timeout Timer all feed
 * the shared state field and report through WristableDataStreamCallback.
 */
package com.epson.pulsenseview.wellnesscommunication.wristabledatastream;

import com.epson.pulsenseview.wellnesscommunication.bluetooth.Bluetooth;
import com.epson.pulsenseview.wellnesscommunication.callback.CompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.DisconnectCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.NotificationCallback;
import com.epson.pulsenseview.wellnesscommunication.callback.WriteCompletionCallback;
import com.epson.pulsenseview.wellnesscommunication.constant.CommandConfiguration;
import com.epson.pulsenseview.wellnesscommunication.constant.Configuration;
import com.epson.pulsenseview.wellnesscommunication.constant.ErrorCode;
import com.epson.pulsenseview.wellnesscommunication.constant.Result;
import com.epson.pulsenseview.wellnesscommunication.utility.BinaryUtils;
import com.epson.pulsenseview.wellnesscommunication.utility.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance tracks one command at a time: sendCommand resets every progress counter and the
 * response buffer.
 */
public class WristableDataStream {

    /**
     * A packet is a 2-byte identifier followed by up to 18 payload bytes; unused payload bytes
     * keep the 0xAA fill.
     */
    private static final int PACKET_SIZE = 20;
    private static final int PACKET_PAYLOAD_SIZE = 18;
    private static final int PACKET_PAYLOAD_PADDING_BYTE = 0xAA;
    /**
     * The sequence field is 5 bits (mask 0x3E, shift 1), so sequences run 0 to 31 and a block
     * holds 32 packets, matching PACKET_COUNT_OF_BLOCK.
     */
    private static final int PACKET_SEQUENCE_MAX = 31;

    private static final int PACKET_IDENTIFIER_SIZE = 2;
    /**
     * Identifier byte 0 holds bit 7 for the first packet, bit 6 for the last packet, bits 5..1 for
     * the sequence and bit 0 for the ninth bit of the payload size; byte 1 holds the low eight
     * bits of the size.
     */
    private static final int PACKET_IDENTIFIER_IS_FIRST_PACKET = 0x0080;
    private static final int PACKET_IDENTIFIER_IS_LAST_PACKET = 0x0040;
    private static final int PACKET_IDENTIFIER_PACKET_SEQUENCE_MASK = 0x003E;
    private static final int PACKET_IDENTIFIER_PACKET_PAYLOAD_LOW_MASK = 0x00FF;
    private static final int PACKET_IDENTIFIER_PACKET_PAYLOAD_HIGH_MASK = 0x0001;
    private static final int PACKET_IDENTIFIER_PACKET_SEQUENCE_SHIFT = 1;
    /**
     * Value written to, or received from, an order characteristic to acknowledge a whole block; it
     * is above 31, so it never collides with a sequence number being re-requested.
     */
    private static final int PACKET_SEQUENCE_OK = 0xAA;


    /**
     * Control point codes; writeDataControlPoint sends only the low byte, and each of these fits
     * in it.
     */
    private static final int DATA_CONTROL_POINT_CANCEL_SEQUENCE = 0x00000001;
    private static final int DATA_CONTROL_POINT_SET_HIGH_SPEED = 0x00000008;
    private static final int DATA_CONTROL_POINT_CONTINUE_HIGH_SPEED = 0x00000040;
    private static final int DATA_CONTROL_POINT_LOCK_MUTEX = 0x00000010;
    private static final int DATA_CONTROL_POINT_UNLOCK_MUTEX = 0x00000020;
    private static final int DATA_CONTROL_POINT_FORCE_DISCONNECT = 0x00000080;

    private static final int PACKET_COUNT_OF_BLOCK = 32;

    /**
     * Characteristic identifiers within the one service; every write and notification switch is
     * addressed to SERVICE_UUID.
     */
    private static final String SERVICE_UUID = "B5A60000-2ED3-E993-896B-CCEB986F8D73";
    private static final String CONTROL_POINT_UUID = "B5A60030-2ED3-E993-896B-CCEB986F8D73";
    private static final String DATA_EVENT_UUID = "B5A60031-2ED3-E993-896B-CCEB986F8D73";
    private static final String DATA_STATUS_UUID = "B5A60032-2ED3-E993-896B-CCEB986F8D73";
    private static final String DOWNLOAD_DATA_SIZE_UUID = "B5A60020-2ED3-E993-896B-CCEB986F8D73";
    private static final String DOWNLOAD_DATA_ORDER_UUID = "B5A60021-2ED3-E993-896B-CCEB986F8D73";
    private static final String DOWNLOAD_DATA_UUID = "B5A60022-2ED3-E993-896B-CCEB986F8D73";
    private static final String UPLOAD_DATA_SIZE_UUID = "B5A60010-2ED3-E993-896B-CCEB986F8D73";
    private static final String UPLOAD_DATA_ORDER_UUID = "B5A60011-2ED3-E993-896B-CCEB986F8D73";
    private static final String UPLOAD_DATA_UUID = "B5A60012-2ED3-E993-896B-CCEB986F8D73";

    private WristableDataStreamCallback callback;
    private Bluetooth bluetooth;
    /**
     * A fresh java.util.Timer is created for each start, and its task runs timeout() on that
     * timer's own thread.
     */
    private Timer timeoutTimer;
    /**
     * Decides how write completions, notifications, disconnects and timeouts are interpreted.
     */
    private State state;
    /**
     * Configuration whose control-point write is in flight; it is handed back in
     * didUpdateConfiguration and cleared when that write completes.
     */
    private CommandConfiguration writeConfiguration;
    /**
     * When true, the next sendCommand first enables the three stream notifications, and the flag
     * is cleared once they are set.
     */
    private boolean shouldSetup;

    /**
     * Packets built by divideCommand; packet i belongs to block i / 32 at sequence i % 32.
     */
    private List<byte[]> sendingPacketQueue = new ArrayList<>();
    /**
     * Accumulated upload payload, in arrival order, kept until getResponse drains it.
     */
    private byte[] responseBuffer;

    /**
     * sendingSequence is the position 0..31 inside the current block and sendingBlockIndex is the
     * block; sendingPacketIndex is derived from both in sendDownloadData.
     */
    private int sendingSequence;
    private int sendingBlockIndex;
    private int sendingPacketIndex;
    private int sendingDataSize;
    /**
     * Bytes reported as sent: one block's payload (576) while blocks remain, and the full command
     * size once the last block is accepted.
     */
    private int sendedRequestSize;
    /**
     * Last sequence the peripheral asked to resend, or 0xAA after a block acceptance; a second
     * request in a row for the same sequence fails the command.
     */
    private int resendSequence;
    /**
     * Next upload sequence expected; reset to 0 after each full block.
     */
    private int responseSequence;
    /**
     * Set when a reorder has been requested and cleared by the next in-sequence packet, so each
     * gap gets a single retry before the command fails.
     */
    private boolean requestsReorder;
    /**
     * Milliseconds taken from Configuration and used for every timeout schedule.
     */
    private long timeoutInterval;

    /**
     * With either argument null, the instance is returned with no Bluetooth link, a zero timeout
     * and no state, so both arguments must be non-null for the stream to run.
     */
    public static WristableDataStream create(Bluetooth bluetooth, Configuration wellnessCommunicationConfiguration) {
        WristableDataStream wristableDataStream = new WristableDataStream();

        if (bluetooth != null && wellnessCommunicationConfiguration != null) {
            wristableDataStream.bluetooth = bluetooth;
            wristableDataStream.timeoutInterval = wellnessCommunicationConfiguration.getTimeoutInterval();
            wristableDataStream.state = State.Idle;
            wristableDataStream.shouldSetup = false;
        }

        return wristableDataStream;
    }

    /**
     * Tears down like cancelCommand but writes no cancel code to the peripheral; the Cancel state
     * keeps later write results from reaching the callback.
     */
    public void destroy() {
        Logger.d(Logger.m());
        cancelTimeoutTimer();
        clearDisconnectCallback();
        clearNotifyCallback();
        this.requestsReorder = false;
        this.state = State.Cancel;
    }

    public void setCallback(WristableDataStreamCallback callback) {
        if (callback != null) {
            Logger.v(Logger.m() + ": " + callback.getClass().getSimpleName());
        } else {
            Logger.v(Logger.m() + ": null");
        }
        this.callback = callback;
    }

    /**
     * Only sets a flag; the notifications are actually enabled inside the next sendCommand.
     */
    public void setup() {
        shouldSetup = true;
    }

    public int getSendedRequestSize() {
        return sendedRequestSize;
    }

    /**
     * Resets all progress, registers the disconnect and notification observers, then either begins
     * the notification setup chain or writes the 4-byte size directly; the work continues in
     * didUpdateNotification, didWrite and didUpdate. Empty data gives an empty packet queue, so
     * only the size 0 is written.
     */
    public void sendCommand(byte[] data) {
        Logger.v(Logger.m());

        sendingDataSize = data.length;
        sendingPacketQueue = divideCommand(data);
        sendingPacketIndex = 0;
        sendingBlockIndex = 0;
        sendingSequence = 0;
        sendedRequestSize = 0;
        // 0xAA means no resend has been requested yet, so the first resend request for any
        // sequence is accepted.
        resendSequence = PACKET_SEQUENCE_OK;
        responseSequence = 0;
        requestsReorder = false;

        clearResponseBuffer();
        setDisconnectCallback();
        setNotifyCallback();

        // In both branches, the timer started below covers the first asynchronous step.
        if (shouldSetup) {
            state = State.SetNotifyDownloadDataOrder;
            setNotifyEnabled(DOWNLOAD_DATA_ORDER_UUID, true);
        } else {
            state = State.WriteDownloadSize;
            writeDownloadDataSize(sendingDataSize);
        }

        startTimeoutTimer();
    }

    /**
     * Observers are removed before the cancel code is written, and the Cancel state makes didWrite
     * ignore that write's result, so cancelling reports nothing to the callback. The guard stops
     * repeated cancels from writing the code again.
     */
    public void cancelCommand() {
        Logger.v(Logger.m());
        cancelTimeoutTimer();
        clearDisconnectCallback();
        clearNotifyCallback();
        this.requestsReorder = false;

        if (state != State.Cancel) {
            state = State.Cancel;
            writeDataControlPoint(DATA_CONTROL_POINT_CANCEL_SEQUENCE);
        }
    }

    /**
     * Each of the four supported configurations sets the WriteConfiguration state and writes a
     * one-byte control code; didWrite then returns the state to Idle and reports the
     * configuration. Any other value is rejected at once with InvalidParameter and no write.
     */
    public void setCommandConfiguration(CommandConfiguration configuration) {
        switch (configuration) {
            case SPEED_MODE_HIGH_SPEED:
                state = State.WriteConfiguration;
                writeConfiguration = configuration;
                writeDataControlPoint(DATA_CONTROL_POINT_SET_HIGH_SPEED);
                break;
            case SPEED_MODE_CONTINUE_HIGH_SPEED:
                state = State.WriteConfiguration;
                writeConfiguration = configuration;
                writeDataControlPoint(DATA_CONTROL_POINT_CONTINUE_HIGH_SPEED);
                break;
            case MUTEX_LOCK:
                state = State.WriteConfiguration;
                writeConfiguration = configuration;
                writeDataControlPoint(DATA_CONTROL_POINT_LOCK_MUTEX);
                break;
            case MUTEX_UNLOCK:
                state = State.WriteConfiguration;
                writeConfiguration = configuration;
                writeDataControlPoint(DATA_CONTROL_POINT_UNLOCK_MUTEX);
                break;
            default:
                if (callback != null) {
                    callback.didUpdateConfiguration(this, configuration, new Result(ErrorCode.InvalidParameter));
                }
                break;
        }
    }

    /**
     * Registers the caller's handler for data-event notifications and enables them, reporting
     * completion with a null configuration. The state is left at WriteConfiguration afterwards, so
     * a later disconnect is reported through didUpdateConfiguration.
     */
    public void enableDataEvent(NotificationCallback notificationCallback) {
        state = State.WriteConfiguration;

        bluetooth.setCharacteristicNotificationCallback(DATA_EVENT_UUID, notificationCallback);
        bluetooth.setCharacteristicNotification(SERVICE_UUID, DATA_EVENT_UUID, true, new CompletionCallback() {
            @Override
            public void onComplete(Result result) {
                if (callback != null) {
                    callback.didUpdateConfiguration(WristableDataStream.this, null, result);
                }
            }
        });
    }

    /**
     * Mirrors enableDataEvent: the handler is dropped first, then the notification is turned off.
     */
    public void disableDataEvent() {
        state = State.WriteConfiguration;

        bluetooth.setCharacteristicNotificationCallback(DATA_EVENT_UUID, null);
        bluetooth.setCharacteristicNotification(SERVICE_UUID, DATA_EVENT_UUID, false, new CompletionCallback() {
            @Override
            public void onComplete(Result result) {
                if (callback != null) {
                    callback.didUpdateConfiguration(WristableDataStream.this, null, result);
                }
            }
        });
    }

    /**
     * The disconnect observer stays registered, so both the control-point write completion and the
     * resulting disconnect report through didUpdateConfiguration with a null configuration; stream
     * notifications are ignored from here on.
     */
    public void forceDisconnect() {
        Logger.v(Logger.m());
        cancelTimeoutTimer();
        clearNotifyCallback();
        this.requestsReorder = false;

        if (state != State.ForceDisconnect) {
            state = State.ForceDisconnect;
            writeDataControlPoint(DATA_CONTROL_POINT_FORCE_DISCONNECT);
        }
    }

    /**
     * Uses the index of the last packet attempted, which sendDownloadData sets even past the queue
     * end. Example with 40 packets: after block 0 the index is 31, and 32 < 40 gives a next block;
     * in block 1 the attempt at sequence 8 left it at 40, so 41 < 40 is false.
     */
    private boolean hasNextDownloadBlock() {
        return (sendingPacketIndex + 1) < sendingPacketQueue.size();
    }

    private void sendNextDownloadBlock() {
        sendingBlockIndex++;
        sendingSequence = 0;
        sendDownloadData();
    }

    /**
     * True until sequence 31, the last slot of a block, has been written.
     */
    private boolean hasNextDownloadData() {
        return sendingSequence < PACKET_SEQUENCE_MAX;
    }

    private void sendNextDownloadData() {
        sendingSequence++;
        sendDownloadData();
    }

    /**
     * Restarts the block at the requested sequence; each following write completion advances from
     * there, so the rest of the block is sent again.
     */
    private void resendDownloadData(int sequence) {
        sendingSequence = sequence;
        sendDownloadData();
    }

    /**
     * The packet index is block * 32 + sequence, so block 1, sequence 3 gives 35. Past the end of
     * the queue nothing is written, which ends the chain of write completions in a short final
     * block.
     */
    private void sendDownloadData() {
        sendingPacketIndex = sendingBlockIndex * PACKET_COUNT_OF_BLOCK + sendingSequence;

        if (sendingPacketIndex >= sendingPacketQueue.size()) {
            return;
        }

        byte[] data = sendingPacketQueue.get(sendingPacketIndex);
        writeDownloadData(data);
    }

    private void clearResponseBuffer() {
        responseBuffer = new byte[0];
    }

    /**
     * Bytes received and not yet taken by getResponse.
     */
    public int getReceivedResponseSize() {
        return responseBuffer.length;
    }

    /**
     * Returns up to length bytes from the front and keeps the rest for the next call. With 50
     * bytes buffered, getResponse(20) returns 20 and leaves 30, while getResponse(80) returns all
     * 50 and empties the buffer.
     */
    public byte[] getResponse(int length) {
        byte[] responseData;
        if (responseBuffer.length >= length) {
            responseData = Arrays.copyOfRange(responseBuffer, 0, length);
        } else {
            responseData = Arrays.copyOfRange(responseBuffer, 0, responseBuffer.length);
        }

        if (responseBuffer.length > length) {
            responseBuffer = Arrays.copyOfRange(responseBuffer, length, responseBuffer.length);
        } else {
            responseBuffer = new byte[0];
        }

        return responseData;
    }

    /**
     * Cuts the command into payloads of up to 18 bytes, each in a 20-byte packet with a 2-byte
     * identifier. For 40 bytes the payloads are 18, 18 and 4; the first identifier carries the
     * first flag and sequence 0, and the third carries the last flag and sequence 2. Empty input
     * gives no packets.
     */
    private List<byte[]> divideCommand(byte[] data) {
        List<byte[]> packetQueue = new ArrayList<>();
        boolean isFirst = true;
        boolean isLast = false;
        int sequence = 0;

        for (int offset = 0; offset < data.length; offset += PACKET_PAYLOAD_SIZE) {
            int packetPayloadSize;

            // A payload that reaches exactly the end of the data is also the last one, so 36 bytes
            // give two full packets with the second marked last.
            if ((offset + PACKET_PAYLOAD_SIZE) < data.length) {
                packetPayloadSize = PACKET_PAYLOAD_SIZE;
            } else {
                packetPayloadSize = data.length - offset;
                isLast = true;
            }

            // 2-byte header: first/last flags, sequence number and payload size
            byte[] packetIdentifier = {0, 0};
            if (isFirst) {
                packetIdentifier[0] |= PACKET_IDENTIFIER_IS_FIRST_PACKET;
                isFirst = false;
            }
            if (isLast) {
                packetIdentifier[0] |= PACKET_IDENTIFIER_IS_LAST_PACKET;
            }
            // Sequence 3 becomes 0x06 in bits 5..1; the compound assignment narrows the int back
            // to a byte.
            packetIdentifier[0] |= sequence << PACKET_IDENTIFIER_PACKET_SEQUENCE_SHIFT;
            // Payloads are at most 18 bytes, so the ninth size bit placed in bit 0 is 0 for every
            // packet built here.
            packetIdentifier[0] |= ((packetPayloadSize >> 8) & PACKET_IDENTIFIER_PACKET_PAYLOAD_LOW_MASK);
            packetIdentifier[1] |= (packetPayloadSize & PACKET_IDENTIFIER_PACKET_PAYLOAD_LOW_MASK);

            byte[] packetData = new byte[PACKET_SIZE];
            // Prefilled so that a short last payload is padded with 0xAA up to 20 bytes.
            Arrays.fill(packetData, (byte) PACKET_PAYLOAD_PADDING_BYTE);

            // Only single bytes are put, so the byte order setting has no effect; header plus
            // payload never exceeds the 20-byte array.
            ByteBuffer packetDataBuffer = ByteBuffer.wrap(packetData).order(ByteOrder.LITTLE_ENDIAN);
            packetDataBuffer.put(packetIdentifier);
            packetDataBuffer.put(data, offset, packetPayloadSize);

            packetQueue.add(packetDataBuffer.array());

            // Wraps after 31, so the sequence restarts at 0 in every 32-packet block.
            sequence++;
            if (sequence > PACKET_SEQUENCE_MAX) {
                sequence = 0;
            }
        }

        return packetQueue;
    }

    /**
     * Handles one upload notification. An in-sequence packet is appended and advances the expected
     * sequence; every packet is then checked for the last flag or the block-end sequence 31 to
     * choose between acknowledging, requesting a reorder and failing. An out-of-sequence packet in
     * mid block leads to no action.
     */
    private void receivePacket(byte[] data) {
        // The timer stops for every packet and restarts only in the branches below that wait on
        // the peripheral again.
        cancelTimeoutTimer();
        if (data.length <= PACKET_IDENTIFIER_SIZE) {
            Logger.e(Logger.m() + ":packet length too short");
            cancelCommand();
            if (callback != null) {
                callback.didFail(this, new Result(ErrorCode.CommandUnknownError));
            }
            return;
        }

        ByteBuffer dataBuffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // The sequence is bits 5..1 of the first byte; for 0x47, (0x47 & 0x3E) >> 1 = 3.
        int sequence = (dataBuffer.get(0) & PACKET_IDENTIFIER_PACKET_SEQUENCE_MASK) >> PACKET_IDENTIFIER_PACKET_SEQUENCE_SHIFT;
        boolean validPacket = false;

        if (sequence == responseSequence) {
            // Nine-bit size: bit 0 of byte 0 is the high bit and byte 1 the low byte, so 0x01 0x02
            // gives 258. The size must fit in the bytes after the identifier.
            int packetPayloadSize = ((dataBuffer.get(0) & PACKET_IDENTIFIER_PACKET_PAYLOAD_HIGH_MASK) << 8) |
                    ((dataBuffer.get(1) & PACKET_IDENTIFIER_PACKET_PAYLOAD_LOW_MASK) << 0);
            if (packetPayloadSize > data.length - PACKET_IDENTIFIER_SIZE) {
                Logger.e(Logger.m() + ":packet payload size exceeds packet length");
                cancelCommand();
                if (callback != null) {
                    callback.didFail(this, new Result(ErrorCode.CommandUnknownError));
                }
                return;
            }
            // A packet in sequence ends any pending reorder and moves the state back to waiting
            // for data.
            state = State.WaitUploadData;
            validPacket = true;
            requestsReorder = false;
            ByteBuffer newBuffer = ByteBuffer.allocate(responseBuffer.length + packetPayloadSize).put(responseBuffer).put(dataBuffer.array(), PACKET_IDENTIFIER_SIZE, packetPayloadSize);
            responseBuffer = newBuffer.array();
            responseSequence++;
        }

        // Last packet of the response. If it is in sequence, the state becomes Finish and 0xAA is
        // written, after which didWrite reports didReceive(true). If a reorder has already failed
        // to fill the gap, the command fails. Otherwise the missing sequence is requested once,
        // unless the state is still WriteUploadDataOrder.
        if ((dataBuffer.get(0) & PACKET_IDENTIFIER_IS_LAST_PACKET) != 0) {
            if (validPacket) {
                state = State.Finish;
                writeUploadDataOrder(PACKET_SEQUENCE_OK);
                startTimeoutTimer();
            } else if (requestsReorder) {
                Logger.d(Logger.m() + ":lost packet (" + responseSequence + ")");
                cancelCommand();
                if (callback != null) {
                    callback.didFail(this, new Result(ErrorCode.CommandUnknownError));
                }
            } else if (state != State.WriteUploadDataOrder) {
                requestReorder(responseSequence);
                startTimeoutTimer();
            }

        } else if (sequence == PACKET_SEQUENCE_MAX) {
            // Sequence 31 closes a full block of 32: the expected sequence resets to 0, the
            // callback gets didReceive(false), and 0xAA is written to ask for the next block.
            if (validPacket) {
                sleep(60);
                responseSequence = 0;
                if (callback != null) {
                    callback.didReceive(this, false);
                }
                state = State.WriteUploadDataOrder;
                writeUploadDataOrder(PACKET_SEQUENCE_OK);
                startTimeoutTimer();
            } else if (requestsReorder) {
                Logger.d(Logger.m() + ":lost packet (" + responseSequence + ")");
                cancelCommand();
                if (callback != null) {
                    callback.didFail(this, new Result(ErrorCode.CommandUnknownError));
                }
            } else {
                requestReorder(responseSequence);
                startTimeoutTimer();
            }
        }
    }

    /**
     * Blocks the calling thread for 100 ms, then writes the expected sequence to the upload order
     * characteristic. The state and flag are set right after the write is issued, and the flag
     * makes the next miss or timeout fail the command.
     */
    private void requestReorder(int sequence) {
        Logger.d(Logger.m() + ":reorder:" + sequence);
        sleep(100);
        writeUploadDataOrder(sequence);
        state = State.WriteUploadDataOrder;
        requestsReorder = true;
    }

    /**
     * Replaces any running timer, so only the latest start can fire; each call creates a new Timer
     * with its own background thread.
     */
    private void startTimeoutTimer() {
        Logger.d(Logger.m());

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeout();
            }
        }, timeoutInterval);
    }

    private void cancelTimeoutTimer() {
        Logger.d(Logger.m());
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Runs on the timer thread. While waiting for upload data, the first timeout asks the
     * peripheral to resend from the expected sequence, and a timeout with a reorder already
     * pending fails the command. In the download, order-write and final-acknowledgement states a
     * timeout fails the command; every other state ignores it.
     */
    private void timeout() {
        Logger.d(Logger.m() + ": state=" + state.name());
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        switch (state) {
            case WaitUploadData:
                if (requestsReorder) {
                    cancelCommand();
                    if (callback != null) {
                        callback.didFail(this, new Result(ErrorCode.CommandTimeoutError));
                    }
                } else {
                    requestReorder(responseSequence);
                    startTimeoutTimer();
                }
                break;
            case WriteDownloadSize:
            case WriteDownloadData:
            case WriteUploadDataOrder:
            case Finish:
                cancelCommand();
                if (callback != null) {
                    callback.didFail(this, new Result(ErrorCode.CommandTimeoutError));
                }
                break;
            default:
                break;
        }
    }

    /**
     * An interruption is swallowed, and the sleep simply ends early.
     */
    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Sends one byte, the low eight bits of the code; the result comes back through didWrite keyed
     * by the characteristic UUID.
     */
    private void writeDataControlPoint(int controlPoint) {
        ByteBuffer buffer = ByteBuffer.allocate(1);
        buffer.put((byte) (controlPoint & 0xFF));

        bluetooth.writeCharacteristic(SERVICE_UUID, CONTROL_POINT_UUID, buffer.array(), true,
                new WriteCompletionCallback() {
                    @Override
                    public void onWrite(String uuid, Result result) {
                        didWrite(uuid, result);
                    }
                });
    }

    /**
     * The size goes out as a 4-byte little-endian int, so 1000 is sent as E8 03 00 00.
     */
    private void writeDownloadDataSize(int dataSize) {
        ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(dataSize);

        bluetooth.writeCharacteristic(SERVICE_UUID, DOWNLOAD_DATA_SIZE_UUID, buffer.array(), true,
                new WriteCompletionCallback() {
                    @Override
                    public void onWrite(String uuid, Result result) {
                        didWrite(uuid, result);
                    }
                });
    }

    /**
     * Data packets are written with the boolean set to false, unlike the other writes here; each
     * completion still drives the next packet through didWrite.
     */
    private void writeDownloadData(byte[] dataPacket) {
        bluetooth.writeCharacteristic(SERVICE_UUID, DOWNLOAD_DATA_UUID, dataPacket, false,
                new WriteCompletionCallback() {
                    @Override
                    public void onWrite(String uuid, Result result) {
                        didWrite(uuid, result);
                    }
                });
    }

    /**
     * Carries, as one byte, either 0xAA to acknowledge a block or a sequence 0..31 to ask for a
     * resend.
     */
    private void writeUploadDataOrder(int sequence) {
        ByteBuffer buffer = ByteBuffer.allocate(1);
        buffer.put((byte) (sequence & 0xFF));

        bluetooth.writeCharacteristic(SERVICE_UUID, UPLOAD_DATA_ORDER_UUID, buffer.array(), true,
                new WriteCompletionCallback() {
                    @Override
                    public void onWrite(String uuid, Result result) {
                        didWrite(uuid, result);
                    }
                });
    }

    /**
     * Registered under a fixed key, so clearDisconnectCallback removes this same observer.
     */
    private void setDisconnectCallback() {
        if (bluetooth == null) {
            return;
        }

        bluetooth.setDisconnectObserver("WristableDataStream", new DisconnectCallback() {
            @Override
            public void onDisconnect(Result result) {
                didDisconnect(result);
            }
        });
    }

    private void clearDisconnectCallback() {
        if (bluetooth != null) {
            bluetooth.setDisconnectObserver("WristableDataStream", null);
        }
    }

    /**
     * Routes the three stream notifications into didUpdate; data-event notifications are
     * registered separately by enableDataEvent.
     */
    private void setNotifyCallback() {
        setNotifyCallback(DOWNLOAD_DATA_ORDER_UUID);
        setNotifyCallback(UPLOAD_DATA_SIZE_UUID);
        setNotifyCallback(UPLOAD_DATA_UUID);
    }

    /**
     * Every notification is passed on with its source UUID and a NoError result.
     */
    private void setNotifyCallback(final String characteristicUuid) {
        bluetooth.setCharacteristicNotificationCallback(characteristicUuid, new NotificationCallback() {
            @Override
            public void onNotify(byte[] value) {
                didUpdate(characteristicUuid, value, new Result(ErrorCode.NoError));
            }
        });
    }

    private void clearNotifyCallback() {
        clearNotifyCallback(DOWNLOAD_DATA_ORDER_UUID);
        clearNotifyCallback(UPLOAD_DATA_SIZE_UUID);
        clearNotifyCallback(UPLOAD_DATA_UUID);
    }

    private void clearNotifyCallback(String characteristicUuid) {
        bluetooth.setCharacteristicNotificationCallback(characteristicUuid, null);
    }

    /**
     * The completion of each enable step feeds didUpdateNotification, which starts the next step.
     */
    private void setNotifyEnabled(final String characteristicUuid, boolean isEnable) {
        bluetooth.setCharacteristicNotification(SERVICE_UUID, characteristicUuid, isEnable, new CompletionCallback() {
            @Override
            public void onComplete(Result result) {
                didUpdateNotification(characteristicUuid, result);
            }
        });
    }

    /**
     * Reports a lost link according to what was in progress. A forced disconnect is reported as a
     * configuration update with no configuration, a cancelled command stays silent, a pending
     * configuration write reports that configuration with the disconnect result, and any other
     * state is reported as a failure.
     */
    private void didDisconnect(Result result) {
        Logger.d(Logger.m() + ": state=" + state.name() + ", status=" + result.getStatus());
        clearDisconnectCallback();
        clearNotifyCallback();
        cancelTimeoutTimer();

        if (state == State.ForceDisconnect) {
            if (callback != null) {
                callback.didUpdateConfiguration(this, null, result);
            }
        } else if (state != State.Cancel) {
            if (state != State.WriteConfiguration) {
                if (callback != null) {
                    callback.didFail(this, result);
                }
            } else {
                if (callback != null) {
                    callback.didUpdateConfiguration(this, writeConfiguration, result);
                }
            }
        }
    }

    /**
     * Advances the state machine on each write completion, acting only when the UUID matches the
     * state's expected characteristic. On failure the result is reported as a configuration update
     * in WriteConfiguration, as a failure in other states, and not at all once cancelled.
     */
    private void didWrite(String uuid, Result result) {
        Logger.d(Logger.m() + ": state=" + state.name() + ", code=" + result.getErrorCode().name() + ", status=" + result.getStatus());

        if (state == State.ForceDisconnect) {
            if (uuid.equalsIgnoreCase(CONTROL_POINT_UUID)) {
                if (callback != null) {
                    callback.didUpdateConfiguration(this, null, result);
                }
            }
        } else {
            if (result.isSuccess()) {
                switch (state) {
                    case WriteDownloadSize:
                        if (uuid.equalsIgnoreCase(DOWNLOAD_DATA_SIZE_UUID)) {
                            state = State.WriteDownloadData;
                            // The timer covering the size write is replaced by one covering the
                            // block's data writes.
                            startTimeoutTimer();
                            sendDownloadData();
                        }
                        break;
                    case WriteDownloadData:
                        if (uuid.equalsIgnoreCase(DOWNLOAD_DATA_UUID)) {
                            // After sequence 31 is written, the timer restarts to wait for the
                            // peripheral's block reply on the download order characteristic.
                            if (hasNextDownloadData()) {
                                sendNextDownloadData();
                            } else {
                                startTimeoutTimer();
                            }
                        }
                        break;
                    case WriteUploadDataOrder:
                        if (uuid.equalsIgnoreCase(UPLOAD_DATA_ORDER_UUID)) {
                            // The acknowledgement or reorder request has been written, so upload
                            // data is awaited again.
                            startTimeoutTimer();
                            state = State.WaitUploadData;
                        }
                        break;
                    case Finish:
                        // The final acknowledgement has been written, so the exchange is complete
                        // and the observers are removed before didReceive(true) is reported.
                        if (uuid.equalsIgnoreCase(UPLOAD_DATA_ORDER_UUID)) {
                            cancelTimeoutTimer();
                            clearDisconnectCallback();
                            clearNotifyCallback();
                            if (callback != null) {
                                callback.didReceive(this, true);
                            }
                        }
                        break;
                    case WriteConfiguration:
                        if (uuid.equalsIgnoreCase(CONTROL_POINT_UUID)) {
                            cancelTimeoutTimer();
                            state = State.Idle;
                            // The pending configuration is taken and cleared before the callback
                            // runs, so a configuration set from inside the callback is not wiped
                            // afterwards.
                            CommandConfiguration tempConfig = writeConfiguration;
                            writeConfiguration = null;
                            if (callback != null) {
                                callback.didUpdateConfiguration(this, tempConfig, new Result(ErrorCode.NoError));
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                if (state != State.Cancel) {
                    if (state != State.WriteConfiguration) {
                        cancelTimeoutTimer();
                        if (callback != null) {
                            callback.didFail(this, result);
                        }
                    } else {
                        state = State.Idle;
                        CommandConfiguration tempConfig = writeConfiguration;
                        writeConfiguration = null;
                        cancelTimeoutTimer();
                        if (callback != null) {
                            callback.didUpdateConfiguration(this, tempConfig, result);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles notifications from the three stream characteristics; a forced disconnect ignores
     * them.
     */
    private void didUpdate(String uuid, byte[] value, Result result) {
        Logger.d(Logger.m() + ": state=" + state.name());

        if (state == State.ForceDisconnect) {
            return;
        }

        if (result.isSuccess()) {
            switch (state) {
                case WriteDownloadData:
                    // The peripheral's reply to a block: 0xAA accepts it, a value 0..31 asks to
                    // resend from that sequence, and any other value leads to no action.
                    if (uuid.equalsIgnoreCase(DOWNLOAD_DATA_ORDER_UUID)) {
                        cancelTimeoutTimer();

                        if ((value == null) || value.length < 1) {
                            Logger.d(Logger.m() + ": value too short.");
                            cancelCommand();
                            if (callback != null) {
                                callback.didFail(this, new Result(ErrorCode.CommandUnknownError));
                            }
                            return;
                        }

                        ByteBuffer dataBuffer = ByteBuffer.wrap(value);
                        int sequence = BinaryUtils.unsigned(dataBuffer.get());

                        if (sequence == PACKET_SEQUENCE_OK) {
                            resendSequence = sequence;
                            if (hasNextDownloadBlock()) {
                                // Reports one block's payload, 18 * 32 = 576 bytes, for each
                                // accepted block that is not the last.
                                sendedRequestSize = (PACKET_PAYLOAD_SIZE * PACKET_COUNT_OF_BLOCK);
                                if (callback != null) {
                                    callback.didSendRequest(this, sendedRequestSize);
                                }
                                sendNextDownloadBlock();
                            } else {
                                // The last block's share: 1000 bytes make 56 packets in blocks of
                                // 32 and 24, so the first acceptance reports 576 and the last
                                // reports 1000 % 576 = 424. A size that is an exact multiple of
                                // 576 reports a full block.
                                int residueDataBlockSize = sendingDataSize % (PACKET_PAYLOAD_SIZE * PACKET_COUNT_OF_BLOCK);
                                if (residueDataBlockSize == 0) {
                                    residueDataBlockSize = (PACKET_PAYLOAD_SIZE * PACKET_COUNT_OF_BLOCK);
                                }
                                sendedRequestSize = sendingDataSize;
                                if (callback != null) {
                                    callback.didSendRequest(this, residueDataBlockSize);
                                }
                                state = State.WaitUploadData;
                                startTimeoutTimer();
                            }
                        } else if (sequence <= PACKET_SEQUENCE_MAX) {
                            Logger.d(Logger.m() + ": resend");

                            // A second request in a row for the same sequence fails the command
                            // with CommandInvalidReorder.
                            if (resendSequence == sequence) {
                                cancelCommand();
                                if (callback != null) {
                                    callback.didFail(this, new Result(ErrorCode.CommandInvalidReorder));
                                }
                            } else {
                                resendSequence = sequence;
                                resendDownloadData(sequence);
                            }
                        }
                    } else if (uuid.equalsIgnoreCase(UPLOAD_DATA_SIZE_UUID)) {
                        // An upload size announcement during the download also switches to waiting
                        // for upload data.
                        startTimeoutTimer();
                        state = State.WaitUploadData;
                    }
                    break;
                // Upload data that arrives while an acknowledgement or reorder request is being
                // written is still processed.
                case WriteUploadDataOrder:
                    if (uuid.equalsIgnoreCase(UPLOAD_DATA_UUID)) {
                        receivePacket(value);
                    }
                    break;
                case WaitUploadData:
                    // A size announcement only extends the wait.
                    if (uuid.equalsIgnoreCase(UPLOAD_DATA_SIZE_UUID)) {
                        startTimeoutTimer();
                    } else if (uuid.equalsIgnoreCase(UPLOAD_DATA_UUID)) {
                        receivePacket(value);
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (callback != null) {
                callback.didFail(this, result);
            }
        }
    }


    /**
     * Chains the setup so that each completed enable starts the next: download order, then upload
     * size, then upload data, then the size write. The result of each step is not checked.
     */
    private void didUpdateNotification(String uuid, Result result) {
        Logger.d(Logger.m() + ": state=" + state.name());

        if (state == State.ForceDisconnect) {
            return;
        }

        switch (state) {
            case SetNotifyDownloadDataOrder:
                state = State.SetNotifyUploadDataSize;
                setNotifyEnabled(UPLOAD_DATA_SIZE_UUID, true);
                startTimeoutTimer();
                break;
            case SetNotifyUploadDataSize:
                state = State.SetNotifyUploadData;
                setNotifyEnabled(UPLOAD_DATA_UUID, true);
                startTimeoutTimer();
                break;
            case SetNotifyUploadData:
                shouldSetup = false;
                state = State.WriteDownloadSize;
                writeDownloadDataSize(sendingDataSize);
                startTimeoutTimer();
                break;
            // Returns to Idle and reports the pending configuration with the notification result.
            case WriteConfiguration:
                state = State.Idle;
                if (callback != null) {
                    callback.didUpdateConfiguration(this, writeConfiguration, result);
                }
                break;
            default:
                // In other states a successful change extends the wait, and a failed one is
                // reported as a failure.
                if (result.isSuccess()) {
                    startTimeoutTimer();
                } else {
                    if (callback != null) {
                        callback.didFail(this, result);
                    }
                }
                break;
        }
    }

    /**
     * Exposed for other code; the status characteristic is not otherwise used by this class.
     */
    public static String getServiceUuid() {
        return SERVICE_UUID;
    }

    public static String getDataStatusUuid() {
        return DATA_STATUS_UUID;
    }

    /**
     * didSendRequest gives the bytes accepted for the latest block; didReceive(false) marks a
     * finished upload block and didReceive(true) the end of the response, after which getResponse
     * drains the data. Timeout failures are delivered from the timer's thread.
     */
    public interface WristableDataStreamCallback {

        void didSendRequest(WristableDataStream stream, long requestSize);

        void didReceive(WristableDataStream stream, boolean isFinish);

        void didFail(WristableDataStream stream, Result result);

        void didUpdateConfiguration(WristableDataStream stream, CommandConfiguration configuration, Result result);
    }

    /**
     * WriteConfiguration covers control-point, data-event and notification changes outside a
     * command. After Cancel, write results and disconnects are not reported; after
     * ForceDisconnect, only configuration updates are.
     */
    private enum State {
        Idle,
        SetNotifyDownloadDataOrder,
        SetNotifyUploadDataSize,
        SetNotifyUploadData,
        WriteDownloadSize,
        WriteDownloadData,
        WaitUploadData,
        WriteUploadDataOrder,
        Finish,
        WriteConfiguration,
        Cancel,
        ForceDisconnect
    }

}
