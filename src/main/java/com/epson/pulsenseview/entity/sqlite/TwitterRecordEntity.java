package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Twitter account row of twitter_records; selected is 1 for the account in use.
 */
@Data
public class TwitterRecordEntity {
    private Long _id;
    private String accountName;
    private byte[] profilePic;
    private String accessToken;
    private String secretToken;
    private Long selected;
    private Long createdAt;
    private Long updatedAt;
}
