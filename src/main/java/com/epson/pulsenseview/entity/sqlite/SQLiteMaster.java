/*
 * Holds one sqlite_master row: the object's type, its name, the table it belongs to, its root page
 * and the SQL that created it.
 */
package com.epson.pulsenseview.entity.sqlite;

import lombok.Data;

/**
 * Row of sqlite_master.
 */
@Data
public class SQLiteMaster {
    private String type;
    private String name;
    private String tblName;
    private Long rootpage;
    private String sql;
}
