/*
 * Holds one column's description as SQLite reports it for a table.
 */
package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Row of PRAGMA table_info.
 */
@Data
public class TableInfo {
    private Long cid;
    private String name;
    private String type;
    private Long notnull;
    private String dfltValue;
    /**
     * SQLite gives 0 outside the primary key, else the 1-based key position.
     */
    private Long pk;
}
