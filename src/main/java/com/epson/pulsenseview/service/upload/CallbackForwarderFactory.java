/*
 * Wraps BLE read and write callbacks so their results are delivered on one shared worker thread
 * instead of the thread that produced them. init starts a fresh HandlerThread and handler, each
 * create overload wraps a callback in a forwarder holding the current handler, and every forwarder
 * method packs its arguments into a Runnable that BaseCallbackForwarder.postHandlerThread queues
 * on that handler or runs directly. destroy drains and stops the worker, and forwarders created
 * while no worker exists run callbacks on the caller's thread. init must come before create for
 * results to move off the calling thread.
 */
package com.epson.pulsenseview.service.upload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.epson.pulsenseview.ble.callback.BleGetIndexTableCallback;
import com.epson.pulsenseview.ble.callback.BleGetSizeCallback;
import com.epson.pulsenseview.ble.callback.BleReadProgressCallback;
import com.epson.pulsenseview.ble.callback.BleWriteCompletionCallback;
import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.model.BioInformationModel;
import com.epson.pulsenseview.ble.model.EventMarkerModel;
import com.epson.pulsenseview.ble.model.FirmwareInformationModel;
import com.epson.pulsenseview.ble.model.HardwareInformationModel;
import com.epson.pulsenseview.ble.model.PhysicalFitnessModel;
import com.epson.pulsenseview.ble.model.ProductInformationModel;
import com.epson.pulsenseview.ble.model.SystemSettingModel;
import com.epson.pulsenseview.ble.model.TargetModel;
import com.epson.pulsenseview.ble.model.TimeSettingModel;
import com.epson.pulsenseview.ble.model.WorkoutModel;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;

import java.util.List;

/**
 * One instance owns at most one worker at a time; workThread and workHandler are set and cleared
 * together under lock.
 */
public class CallbackForwarderFactory {
    /**
     * Name given to the worker thread, which makes it recognisable in thread dumps.
     */
    private static final String WORK_THREAD_NAME = "UploadServiceWorker";
    private HandlerThread workThread = null;
    private Handler workHandler = null;
    /**
     * Guards init and destroy; Java monitors are reentrant, so init can call destroy while already
     * holding this lock.
     */
    private Object lock = new Object();

    /**
     * Any earlier worker is drained and stopped first, so there is never more than one worker per
     * factory. Forwarders created before this call keep the old handler they captured.
     */
    public void init() {
        synchronized (lock) {
            destroy();

            // getLooper returns null for a thread that has not started and otherwise waits until
            // its looper exists, so start must come first.
            workThread = new HandlerThread(WORK_THREAD_NAME);
            workThread.start();

            workHandler = new Handler(workThread.getLooper());
        }
    }

    /**
     * A call before init, or a second call, returns at once because workThread is null.
     */
    public void destroy() {
        synchronized (lock) {
            if(workThread == null)
                return;
            // Cleared first so that create calls from here on produce forwarders with no handler,
            // which run callbacks on the calling thread.
            workHandler = null;
            // quitSafely lets messages already due run before the looper stops; messages scheduled
            // for a later time are dropped.
            workThread.quitSafely();

            // wait until the worker thread has finished its pending messages
            while (workThread.isAlive()){
                // Polls every 1 ms; an interrupt is printed and ignored, so the caller stays
                // blocked until the thread has really ended, however long the last callbacks take.
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Cleared only once the thread is dead, so a following init never overlaps an old
            // worker.
            workThread = null;
        }
    }

    /**
     * Each create overload reads workHandler at call time and binds the new forwarder to it; a
     * null handler, before init or after destroy, yields a forwarder that runs the callback
     * synchronously.
     */
    public final BleGetIndexTableCallback create(BleGetIndexTableCallback callback) {
        return new BleGetIndexTableCallbackForwarder(workHandler, callback);
    }

    public final BleReadProgressCallback create(BleReadProgressCallback callback) {
        return new BleReadProgressCallbackForwarder(workHandler, callback);
    }

    public final BleWriteCompletionCallback create(BleWriteCompletionCallback callback) {
        return new BleWriteCompletionCallbackForwarder(workHandler, callback);
    }

    public final BleGetSizeCallback create(BleGetSizeCallback callback) {
        return new BleGetSizeCallbackForwarder(workHandler, callback);
    }

    public final BleReader.HardwareInformationCallback create(BleReader.HardwareInformationCallback callback) {
        return new HardwareInformationCallbackForwarder(workHandler, callback);
    }

    public final BleReader.FirmwareInformationCallback create(BleReader.FirmwareInformationCallback callback) {
        return new FirmwareInformationCallbackForwarder(workHandler, callback);
    }

    public final BleReader.ProductInformationCallback create(BleReader.ProductInformationCallback callback) {
        return new ProductInformationCallbackForwarder(workHandler, callback);
    }

    public final BleReader.BioInformationCallback create(BleReader.BioInformationCallback callback) {
        return new BioInformationCallbackForwarder(workHandler, callback);
    }

    public final BleReader.TargetCallback create(BleReader.TargetCallback callback) {
        return new TargetCallbackForwarder(workHandler, callback);
    }

    public final BleReader.SystemSettingCallback create(BleReader.SystemSettingCallback callback) {
        return new SystemSettingCallbackForwarder(workHandler, callback);
    }

    public final BleReader.TimeSettingCallback create(BleReader.TimeSettingCallback callback) {
        return new TimeSettingCallbackForwarder(workHandler, callback);
    }

    public final BleWriteProgressCallback create(BleWriteProgressCallback callback) {
        return new BleWriteProgressCallbackForwarder(workHandler, callback);
    }

    public final BleReader.EventMarkerCallback create(BleReader.EventMarkerCallback callback) {
        return new EventMarkerCallbackForwarder(workHandler, callback);
    }

    public final BleReader.WorkoutCallback create(BleReader.WorkoutCallback callback) {
        return new WorkoutCallbackForwarder(workHandler, callback);
    }

    public final BleReader.PhysicalFitnessCallback create(BleReader.PhysicalFitnessCallback callback) {
        return new PhysicalFitnessCallbackForwarder(workHandler, callback);
    }

    /**
     * Holds the target handler and the wrapped callback; each subclass implements one callback
     * interface and hands every invocation to postHandlerThread as a Runnable.
     */
    private static abstract class BaseCallbackForwarder <T> {
        private Handler handler;
        private T callback;
        public BaseCallbackForwarder(Handler handler, T callback) {
            this.handler = handler;
            this.callback = callback;

            // Pairs with the end lap in postHandlerThread, both labelled with the concrete class
            // name, for example begin TargetCallbackForwarder when created and end
            // TargetCallbackForwarder when the result arrives.
            TimeMeasurementHelper.lap("CallbackForwarderFactory", "begin "+ getClass().getSimpleName());
        }

        /**
         * callback is assigned only in the constructor, so the null check made in
         * postHandlerThread still holds when a queued Runnable runs later.
         */
        protected final T getCallback() {
            return callback;
        }

        // posts to the worker thread, or runs directly when already on it or no worker exists
        protected void postHandlerThread(Runnable runnable) {
            // The end lap is taken for every result, even when the callback is null and nothing is
            // delivered.
            TimeMeasurementHelper.lap("CallbackForwarderFactory", "end "+ getClass().getSimpleName());

            // Example: a result raised on a BLE thread with a live handler is queued for the
            // worker; a result raised on the worker itself, or with a null handler, runs here
            // before this method returns.
            if(handler != null && handler.getLooper() != Looper.myLooper()) {
                // With a null callback the result is dropped in both branches instead of throwing
                // inside run().
                if(getCallback() != null)
                    handler.post(runnable);
            } else {
                if(getCallback() != null)
                    runnable.run();
            }
        }
    }

    /**
     * Forwards the index table for one data class; the list reference reaches the wrapped callback
     * unchanged.
     */
    public static class BleGetIndexTableCallbackForwarder
            extends BaseCallbackForwarder<BleGetIndexTableCallback>
            implements BleGetIndexTableCallback {

        public BleGetIndexTableCallbackForwarder(Handler handler, BleGetIndexTableCallback callback) {
            super(handler, callback);
        }

        @Override
        public void onComplete(LocalError error, DataClassId dataClassId, List<Integer> indexTable) {
            // The anonymous Runnable captures the parameters, which Java allows because they are
            // effectively final.
            postHandlerThread(new Runnable() {
                @Override
                public void run() {
                    getCallback().onComplete(error, dataClassId, indexTable);
                }
            });
        }
    }

    /**
     * Forwards read data chunk by chunk together with the flag marking the last one.
     */
    public static class BleReadProgressCallbackForwarder
            extends BaseCallbackForwarder<BleReadProgressCallback>
            implements BleReadProgressCallback {

        public BleReadProgressCallbackForwarder(Handler handler, BleReadProgressCallback callback) {
            super(handler, callback);
        }

        /**
         * Chunks posted to the same handler run in the order they were posted, so the wrapped
         * callback sees them in arrival order up to the one with isLastData set.
         */
        @Override
        public void onProgress(LocalError error, DataClassId dataClassId, byte[] buffer, boolean isLastData) {
            postHandlerThread(new Runnable() {
                @Override
                public void run() {
                    // The same byte array object is handed on, not a copy.
                    getCallback().onProgress(error, dataClassId, buffer, isLastData);
                }
            });
        }
    }

    /**
     * Forwards the completion of a write for one data class.
     */
    public static class BleWriteCompletionCallbackForwarder
            extends BaseCallbackForwarder<BleWriteCompletionCallback>
            implements BleWriteCompletionCallback {

        public BleWriteCompletionCallbackForwarder(Handler handler, BleWriteCompletionCallback callback) {
            super(handler, callback);
        }

        @Override
        public void onComplete(LocalError error, DataClassId dataClassId) {
            postHandlerThread(new Runnable() {
                @Override
                public void run() {
                    getCallback().onComplete(error, dataClassId);
                }
            });
        }
    }

    /**
     * Forwards the size reported for one data class.
     */
    public static class BleGetSizeCallbackForwarder
            extends BaseCallbackForwarder<BleGetSizeCallback>
            implements BleGetSizeCallback {

        public BleGetSizeCallbackForwarder(Handler handler, BleGetSizeCallback callback) {
            super(handler, callback);
        }

        @Override
        public void onComplete(LocalError error, DataClassId dataClassId, int size) {
            postHandlerThread(new Runnable() {
                @Override
                public void run() {
                    getCallback().onComplete(error, dataClassId, size);
                }
            });
        }
    }

    /**
     * This and the read forwarders that follow share one pattern: onReadComplete with its error,
     * data class and model is replayed unchanged on the handler's thread.
     */
    public static class HardwareInformationCallbackForwarder
            extends BaseCallbackForwarder<BleReader.HardwareInformationCallback>
            implements BleReader.HardwareInformationCallback {

        public HardwareInformationCallbackForwarder(Handler handler, BleReader.HardwareInformationCallback callback) {
            super(handler, callback);
        }

        @Override
        public void onReadComplete(LocalError error, DataClassId dataClassId, HardwareInformationModel model) {
            postHandlerThread(new Runnable() {
                @Override
                public void run() {
                    getCallback().onReadComplete(error, dataClassId, model);
                }
            });
        }
    }

    /**
     * Same pattern for the firmware information model.
     */
    public static class FirmwareInformationCallbackForwarder
            extends BaseCallbackForwarder<BleReader.FirmwareInformationCallback>
            implements BleReader.FirmwareInformationCallback {

        public FirmwareInformationCallbackForwarder(Handler handler, BleReader.FirmwareInformationCallback callback) {
            super(handler, callback);
        }

        @Override
        public void onReadComplete(LocalError error, DataClassId dataClassId, FirmwareInformationModel model) {
            postHandlerThread(new Runnable() {
                @Override
                public void run() {
                    getCallback().onReadComplete(error, dataClassId, model);
                }
            });
        }
    }

    /**
     * Same pattern for the product information model.
     */
    public static class ProductInformationCallbackForwarder
            extends BaseCallbackForwarder<BleReader.ProductInformationCallback>
            implements BleReader.ProductInformationCallback {

        public ProductInformationCallbackForwarder(Handler handler, BleReader.ProductInformationCallback callback) {
            super(handler, callback);
        }

        @Override
        public void onReadComplete(LocalError error, DataClassId dataClassId, ProductInformationModel model) {
            postHandlerThread(new Runnable() {
                @Override
                public void run() {
                    getCallback().onReadComplete(error, dataClassId, model);
                }
            });
        }
    }

    /**
     * Same pattern for the bio information model.
     */
    public static class BioInformationCallbackForwarder
            extends BaseCallbackForwarder<BleReader.BioInformationCallback>
            implements BleReader.BioInformationCallback {

        public BioInformationCallbackForwarder(Handler handler, BleReader.BioInformationCallback callback) {
            super(handler, callback);
        }

        @Override
        public void onReadComplete(LocalError error, DataClassId dataClassId, BioInformationModel model) {
            postHandlerThread(new Runnable() {
                @Override
                public void run() {
                    getCallback().onReadComplete(error, dataClassId, model);
                }
            });
        }
    }

    /**
     * Same pattern for the target model.
     */
    public static class TargetCallbackForwarder
            extends BaseCallbackForwarder<BleReader.TargetCallback>
            implements BleReader.TargetCallback {

        public TargetCallbackForwarder(Handler handler, BleReader.TargetCallback callback) {
            super(handler, callback);
        }

        @Override
        public void onReadComplete(LocalError error, DataClassId dataClassId, TargetModel model) {
            postHandlerThread(new Runnable() {
                @Override
                public void run() {
                    getCallback().onReadComplete(error, dataClassId, model);
                }
            });
        }
    }

    /**
     * Same pattern for the system setting model.
     */
    public static class SystemSettingCallbackForwarder
            extends BaseCallbackForwarder<BleReader.SystemSettingCallback>
            implements BleReader.SystemSettingCallback {

        public SystemSettingCallbackForwarder(Handler handler, BleReader.SystemSettingCallback callback) {
            super(handler, callback);
        }

        @Override
        public void onReadComplete(LocalError error, DataClassId dataClassId, SystemSettingModel model) {
            postHandlerThread(new Runnable() {
                @Override
                public void run() {
                    getCallback().onReadComplete(error, dataClassId, model);
                }
            });
        }
    }

    /**
     * Same pattern for the time setting model.
     */
    public static class TimeSettingCallbackForwarder
            extends BaseCallbackForwarder<BleReader.TimeSettingCallback>
            implements BleReader.TimeSettingCallback {

        public TimeSettingCallbackForwarder(Handler handler, BleReader.TimeSettingCallback callback) {
            super(handler, callback);
        }

        @Override
        public void onReadComplete(LocalError error, DataClassId dataClassId, TimeSettingModel model) {
            postHandlerThread(new Runnable() {
                @Override
                public void run() {
                    getCallback().onReadComplete(error, dataClassId, model);
                }
            });
        }
    }

    /**
     * Forwards write progress, passing the progress value and isSent flag unchanged.
     */
    public static class BleWriteProgressCallbackForwarder
            extends BaseCallbackForwarder<BleWriteProgressCallback>
            implements BleWriteProgressCallback {

        public BleWriteProgressCallbackForwarder(Handler handler, BleWriteProgressCallback callback) {
            super(handler, callback);
        }

        @Override
        public void onProgress(LocalError error, DataClassId dataClassId, int progress, boolean isSent) {
            postHandlerThread(new Runnable() {
                @Override
                public void run() {
                    getCallback().onProgress(error, dataClassId, progress, isSent);
                }
            });
        }
    }

    /**
     * Same read pattern for the event marker model.
     */
    public static class EventMarkerCallbackForwarder
            extends BaseCallbackForwarder<BleReader.EventMarkerCallback>
            implements BleReader.EventMarkerCallback {

        public EventMarkerCallbackForwarder(Handler handler, BleReader.EventMarkerCallback callback) {
            super(handler, callback);
        }

        @Override
        public void onReadComplete(LocalError error, DataClassId dataClassId, EventMarkerModel model) {
            postHandlerThread(new Runnable() {
                @Override
                public void run() {
                    getCallback().onReadComplete(error, dataClassId, model);
                }
            });
        }
    }

    /**
     * Same read pattern for the workout model.
     */
    public static class WorkoutCallbackForwarder
            extends BaseCallbackForwarder<BleReader.WorkoutCallback>
            implements BleReader.WorkoutCallback {

        public WorkoutCallbackForwarder(Handler handler, BleReader.WorkoutCallback callback) {
            super(handler, callback);
        }

        @Override
        public void onReadComplete(LocalError error, DataClassId dataClassId, WorkoutModel model) {
            postHandlerThread(new Runnable() {
                @Override
                public void run() {
                    getCallback().onReadComplete(error, dataClassId, model);
                }
            });
        }
    }

    /**
     * Same read pattern for the physical fitness model.
     */
    public static class PhysicalFitnessCallbackForwarder
            extends BaseCallbackForwarder<BleReader.PhysicalFitnessCallback>
            implements BleReader.PhysicalFitnessCallback {

        public PhysicalFitnessCallbackForwarder(Handler handler, BleReader.PhysicalFitnessCallback callback) {
            super(handler, callback);
        }

        @Override
        public void onReadComplete(LocalError error, DataClassId dataClassId, PhysicalFitnessModel model) {
            postHandlerThread(new Runnable() {
                @Override
                public void run() {
                    getCallback().onReadComplete(error, dataClassId, model);
                }
            });
        }
    }

}
