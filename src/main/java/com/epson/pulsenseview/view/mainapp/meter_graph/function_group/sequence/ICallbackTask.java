package com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence;

/**
 * Tasks pass their ID to generateRequestID to build argument keys, so each task needs its own ID.
 */
public interface ICallbackTask {
    /** タスクID
     * @return 一意のタスクIDを返すこと */
    String getTaskId();
    /** リクエストを送信する
     * @param requestID リクエストID
     * @param context 供給CallbackTaskContext */
    public void onSendRequest(CallbackTaskContext context, String requestID);
    /**
     * レスポンス受信時に実行
     * @param requestID リクエストID
     * @param context 供給CallbackTaskContext
     */
    public void onReceiveResponse(CallbackTaskContext context, String requestID);
}
