/*
 * Turns error codes into user-facing alert exceptions. Each concrete subclass supplies alert text
 * and a link through a Context. The static fromError factories map a server WebError or an app
 * LocalError onto the matching subclass and hand over the optional detail message. A caller passes
 * a code, gets back a fresh exception, then asks it for getAlertMessage and getLinkUrl. Many
 * WebError codes share one alert type, so the alert shows only which group an error fell in, while
 * each LocalError code gets its own type.
 */
package com.epson.pulsenseview.exception;

import android.content.Context;

import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.WebError;
import com.epson.pulsenseview.exception.alert.ActivationRegistrationException;
import com.epson.pulsenseview.exception.alert.CommunicationInvalidPasswordException;
import com.epson.pulsenseview.exception.alert.CommunicationLimitExceededException;
import com.epson.pulsenseview.exception.alert.CommunicationMaintenanceException;
import com.epson.pulsenseview.exception.alert.CommunicationPictureSizeOverException;
import com.epson.pulsenseview.exception.alert.CommunicationServerException;
import com.epson.pulsenseview.exception.alert.CommunicationUnknownException;
import com.epson.pulsenseview.exception.alert.CommunicationUserAlreadyExistsException;
import com.epson.pulsenseview.exception.alert.CommunicationUserNotFoundException;
import com.epson.pulsenseview.exception.alert.LocationException;
import com.epson.pulsenseview.exception.alert.LoginFailException;
import com.epson.pulsenseview.exception.alert.LoginFormException;
import com.epson.pulsenseview.exception.alert.LoginIdInputException;
import com.epson.pulsenseview.exception.alert.LoginPwInputException;
import com.epson.pulsenseview.exception.alert.MailaddressAlreadyUseException;
import com.epson.pulsenseview.exception.alert.MemoryException;
import com.epson.pulsenseview.exception.alert.PasswordFailException;
import com.epson.pulsenseview.exception.alert.PasswordFormException;
import com.epson.pulsenseview.exception.alert.PasswordMismatchException;
import com.epson.pulsenseview.exception.alert.TargetWeightSettingErrorException;
import com.epson.pulsenseview.exception.alert.UnknownErrorException;

public abstract class AlertableException extends ApplicationException {

    /**
     * No-argument form for alerts that carry no detail message; the alert text comes from
     * getAlertMessage either way.
     */
    public AlertableException() {
    }

    public AlertableException(String message) {
        super(message);
    }

    /**
     * Shortcut for fromError(error, null), so the new exception carries no detail message; a
     * WebError with no case still gives null.
     */
    public static final AlertableException fromError(WebError error) {
        return fromError(error, null);
    }

    // Returns null for errors that have no alert mapping.
    public static final AlertableException fromError(WebError error, String message) {
        // Starts as null so any code reaching the default branch returns null; a null error
        // argument instead throws NullPointerException at the switch.
        AlertableException result = null;
        switch (error) {
            case VALIDATION_ERROR:
                // Same alert type as LocalError.ACTIVATION_REGISTRATION, so a server validation
                // error and the local activation error show the same text.
                result = new ActivationRegistrationException(message);
                break;
            case INVALID_PASSWORD:
                result = new CommunicationInvalidPasswordException(message);
                break;
            // Duplicate login id or e-mail and a rejected new e-mail share the user-already-exists
            // alert, which the group further down also uses.
            case LOGIN_ID_DUPLICATED:
            case EMAIL_ADDRESS_DUPLICATED:
            case INVALID_NEW_EMAIL_ADDRESS:
                result = new CommunicationUserAlreadyExistsException(message);
                break;
            case AUTHENTICATION_FAILED:
                result = new PasswordMismatchException(message);
                break;
            case LOCKED:
                result = new LoginFailException(message);
                break;
            // Request, grant, advice and date-parsing codes, with both the INVAILD_ and INVALID_
            // forms of each date code, all give the generic communication alert.
            case RESOURCE_DUPLICATED:
            case INVAILD_DATE:
            case INVALID_DATE:
            case PARSE_ERROR:
            case INVAILD_START_DATE:
            case INVALID_START_DATE:
            case INVAILD_END_DATE:
            case INVALID_END_DATE:
            case ADVICE_NOT_SUPPORTED:
            case ADVICE_EXECUTE_ERROR:
            case INVALID_REQUEST:
            case INVALID_GRANT:
                result = new CommunicationUnknownException(message);
                break;
            case PROFILE_PICTURE_SIZE_OVER:
                result = new CommunicationPictureSizeOverException(message);
                break;
            // Conflict, client-authentication, token-verification and forbidden codes also give
            // the user-already-exists alert; twelve codes in all reach that type.
            case USER_ALREADY_EXISTS:
            case ARRIVE_AFTER_DEPART_DAYTIME:
            case DATA_ALREADY_EXISTS:
            case CLIENT_AUTHENTICATION_ERROR:
            case CLIENT_AUTHENTICATION_FAILED:
            case ACCESS_TOKEN_VERIFICATION_ERROR:
            case ACCESS_TOKEN_VERIFICATION_FAILED:
            case INVALID_CLIENT:
            case FORBIDDEN:
                result = new CommunicationUserAlreadyExistsException(message);
                break;
            case RATE_LIMIT_EXCEEDED:
                result = new CommunicationLimitExceededException(message);
                break;
            // Every resource not-found code, and the method, media-type, acceptability and
            // precondition codes, give the user-not-found alert.
            case USER_NOT_FOUND:
            case MEAL_NOT_FOUND:
            case EXERCISE_NOT_FOUND:
            case SLEEP_NOT_FOUND:
            case WEIGHT_NOT_FOUND:
            case FAT_NOT_FOUND:
            case GOAL_NOT_FOUND:
            case MARKER_NOT_FOUND:
            case DEVICE_SETTING_NOT_FOUND:
            case ALARM_NOT_FOUND:
            case PROFILE_NOT_FOUND:
            case METHOD_NOT_ALLOWED:
            case NOT_ACCEPTABLE:
            case PRECONDITION_FAILED:
            case UNSUPPORTED_MEDIA_TYPE:
                result = new CommunicationUserNotFoundException(message);
                break;
            // Both server-error codes share one alert type.
            case INTERNAL_SERVER_ERROR:
            case SERVER_ERROR:
                result = new CommunicationServerException(message);
                break;
            // Maintenance and unavailability codes share one alert, so a temporary outage reads as
            // maintenance to the user.
            case SYSTEM_MAINTENACE:
            case SERVICE_UNAVAILABEL:
            case TEMPORARILY_UNAVAILABLE:
                result = new CommunicationMaintenanceException(message);
                break;
            // Any WebError without a case above leaves result null.
            default:
                break;
        }
        return result;
    }

    /**
     * Shortcut for fromError(error, null) on app-side LocalError codes.
     */
    public static final AlertableException fromError(LocalError error) {
        return fromError(error, null);
    }

    // Returns null for errors that have no alert mapping.
    public static final AlertableException fromError(LocalError error, String message) {
        // Same rules as the WebError version: null start, NullPointerException on a null error,
        // null for unlisted codes.
        AlertableException result = null;
        // Each listed LocalError gets its own alert type, eleven codes to eleven types, unlike the
        // grouped WebError mapping.
        switch (error) {
            case ACTIVATION_REGISTRATION:
                result = new ActivationRegistrationException(message);
                break;
            case LOGIN_FORM:
                result = new LoginFormException(message);
                break;
            case LOGIN_PW_INPUT:
                result = new LoginPwInputException(message);
                break;
            case LOGIN_ID_INPUT:
                result = new LoginIdInputException(message);
                break;
            case MAILADDRESS_ALREADY_USE:
                result = new MailaddressAlreadyUseException(message);
                break;
            case PASSWORD_FAIL:
                result = new PasswordFailException(message);
                break;
            case TARGET_WEIGHT_SETTING_ERROR:
                result = new TargetWeightSettingErrorException(message);
                break;
            case PASSWORD_FORM:
                result = new PasswordFormException(message);
                break;
            case LOCATION:
                result = new LocationException(message);
                break;
            case UNKNOWN_ERROR:
                result = new UnknownErrorException(message);
                break;
            case MEMORY:
                result = new MemoryException(message);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * The subclasses here read this text from string resources through the given Context, so it
     * comes from the app's resources and ignores the detail message.
     */
    public abstract String getAlertMessage(final Context context);

    /**
     * Each subclass here returns an empty string.
     */
    public abstract String getLinkUrl(final Context context);

}
