/*
 * Retry entry for upload sequence 1. The send step asks the accessor to cancel the data upload.
 * The reply step, whatever its result, restarts the upload by passing the stored start date and
 * today to UploadSequence1Task1U.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

import java.util.Date;

public class UploadSequence1RetryTask1 implements ICallbackTask {

    private static final String TASK_ID = UploadSequence1RetryTask1.class.getSimpleName();

    private static final String ARG_START_DATE = "startDate";
    private static final String ARG_TODAY = "today";

    static public void setArgs(
            CallbackTaskAccessor accessor,
            String baseRequestId,
            Date startDate,
            Date today) {
        String requestId = accessor.generateRequestID(baseRequestId, TASK_ID);

        accessor.putArgDate(requestId, ARG_START_DATE, startDate);
        accessor.putArgDate(requestId, ARG_TODAY, today);
    }

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public void onSendRequest(CallbackTaskContext context, String requestId) {
        // The request id and arguments are unused here; the cancel goes through the accessor
        // directly.
        context.getAccessor().sendDataUploadCancel();
    }

    @Override
    public void onReceiveResponse(CallbackTaskContext context, String requestId) {
        // The response result is not checked, so the upload restarts even if the cancel failed.
        Date startDate = context.getArgDate(requestId, ARG_START_DATE);
        Date today = context.getArgDate(requestId, ARG_TODAY);
        UploadSequence1Task1U.setArgs(context.getAccessor(), requestId, startDate, today);
        context.getAccessor().send(requestId, new UploadSequence1Task1U());
    }

}
