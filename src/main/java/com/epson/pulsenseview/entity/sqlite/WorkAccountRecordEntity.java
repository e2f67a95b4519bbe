/*
 * Holds one account row as plain fields: login, email, language, time zone, date and time formats,
 * country, sex, birth date and unit system as text, and ids, timestamps and flags as Long values.
 */
package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Account row of work_account_record and cache_account_record. The three flags hold 1 or 0.
 */
@Data
public class WorkAccountRecordEntity {
    private Long _id;
    private String loginId;
    private String emailAddress;
    private String language;
    private String timeZone;
    private String dateTimeFormat;
    private String country;
    private String sex;
    private String dateOfBirth;
    private String unitSystem;
    private String timeStyle;
    private Long createdAt;
    private Long updatedAt;
    private Long sensingId;
    private Long emailAddressVerified;
    private Long registrationCompleted;
}
