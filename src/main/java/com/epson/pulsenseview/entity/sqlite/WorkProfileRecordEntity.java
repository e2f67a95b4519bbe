/*
 * Holds the user's profile row. The flags and the service and login timestamps are kept as text,
 * and the picture as raw bytes. Lombok's equals compares pic by content.
 */
package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Profile row of work_profile_record; pic holds the picture bytes.
 */
@Data
public class WorkProfileRecordEntity {
    private Long _id;
    private String userId;
    private String userName;
    private String dietAdviceFlag;
    private byte[] pic;
    private String mailReceiptFlag;
    private String mailReceiptTimestamp;
    private String serviceStartingDate;
    private String lastLoginTimestamp;
    private Long createdAt;
    private Long updatedAt;
}
