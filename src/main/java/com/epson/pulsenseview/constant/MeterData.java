/*
 * Names the stages of an upload and the kinds of data involved.
 */
package com.epson.pulsenseview.constant;

public enum  MeterData {
    UPLOAD_START,
    UPLOADING,
    UPLOAD_COMPLETE,
    CANCEL,
    CACHE,
    WRITEBACK_TIME,

    BACKGROUND_UPLOAD_START,
    DAILY_SUMMARY,
    DAILY_SUMMARY_MERGED,
    SIMPLE_SUMMARY,
    WEB,
    WORKOUT
}
