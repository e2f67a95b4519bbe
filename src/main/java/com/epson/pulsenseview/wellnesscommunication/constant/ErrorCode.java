package com.epson.pulsenseview.wellnesscommunication.constant;

/**
 * Result.isSuccess() treats only NoError with status 0 as success; every other constant here marks
 * a failure.
 */
public enum ErrorCode {
    // ErrorCode: Represents the error type
    // - The driver may pass probable error back to the caller.
    NoError,                            // No error.
    BluetoothUnavailable,               // Bluetooth is unavailable.
    BluetoothNotConnected,              // Bluetooth is not connected.
    BluetoothDidDisconnect,             // The Bluetooth GATT connection is interrupted.
    InvalidParameter,                   // The passed parameter is invalid.
    ServiceNotFound,                    // The designated service is not found.
    CharacteristicNotFound,             // The designated characteristic is not found.
    IsBusy,                             // Now the BLE driver is performing another task.
    ExecutionFailure,                   // The BLE driver failed to execute something.
    PeripheralNotPaired,                // The peripheral device is not paired (bonded).
    CommandSequenceError,               // A command in a sequence is failed.
    CommandInvalidParameter,            // The parameter of a command is invalid.
    CommandNotAvailable,                // The command is not available.
    CommandExecutionFailure,            // The BLE driver failed to run a command.
    /**
     * Differs from IsBusy, which concerns the whole driver; this one concerns another running
     * command.
     */
    CommandIsBusy,                      // Unable to perform requested operation because another command is running.
    CommandParseResponseError,          // Unable to parse the response.
    CommandTimeoutError,                // Unable to receive data for a response in time.
    CommandInvalidDataClassId,          // Invalid data class ID in response.
    CommandInvalidElementId,            // Invalid element ID in response.
    CommandInvalidIndex,                // Invalid index in response.
    CommandInvalidFilter,               // Invalid filter in response.
    CommandInvalidOperation,            // Invalid operation in response.
    CommandInvalidOffset,               // Invalid offset in response.
    CommandInvalidSize,                 // Invalid size in response.
    CommandInvalidReorder,              // Invalid reorder in response.
    /**
     * GetDataClassSizeCallback reports this when completion arrives without a command.
     */
    CommandUnknownError,                // Failed to process command due to unknown error.

    /**
     * General fallback kept apart from CommandUnknownError, which command callbacks use.
     */
    UnknownError,                       // Unknown error occurred.
}
