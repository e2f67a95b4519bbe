/*
 * Keeps binary bodies in files and only their tags in work_binary_body_records. The link between
 * them is the row _id, which forms the file name. insertOne inserts the row, reads it back to
 * learn its id and writes the body file, all within one transaction. select reads the first
 * matching row's file and deletes that file, so a body can be taken only once. deleteAll removes
 * the files before the rows because it needs the rows' ids to name the files.
 */
package com.epson.pulsenseview.model.sqlite;

import com.epson.pulsenseview.entity.sqlite.WorkBinaryBodyRecordEntity;
import com.epson.pulsenseview.model.local.FileStorage;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.List;

/**
 * バイナリ情報Model
 */
public class WorkBinaryBodyRecordsModel {

    private static final String TABLE_NAME = "work_binary_body_records";

    /**
     * File name is this prefix followed by the row id. For example, a row with _id 7 is stored in
     * BIN_BODY_7.
     */
    private static final String PREFIX = "BIN_BODY_";

    /**
     * 選択
     * @param database
     * @param whereQuery
     * @return
     */
    public static byte[] select(Database database, String whereQuery) {

        // whereQuery is appended as-is after the table name, so the caller must include the WHERE
        // keyword and any ordering.
        String sql = "SELECT * FROM " + TABLE_NAME + " " + whereQuery;
        List<WorkBinaryBodyRecordEntity> list = database.query(WorkBinaryBodyRecordEntity.class, sql);
        if (list.isEmpty()) {
            return null;
        }
        // 先頭を取得
        WorkBinaryBodyRecordEntity entity = list.get(0);

        // The file is read and then deleted, so a second select for the same row returns null even
        // though the row itself remains.
        String fileName = PREFIX + entity.get_id();
        if (FileStorage.exists(fileName)) {
            byte[] data = FileStorage.readBytes(fileName);

            // 取り出したら削除
            FileStorage.delete(fileName);
            return data;
        } else {
            // This also happens when the row was inserted with a null body, because no file was
            // written for it.
            return null;
        }
    }

    /**
     * 全件検索
     * @param database
     * @return
     */
    public static List<WorkBinaryBodyRecordEntity> selectAll(Database database) {
        String sql = "SELECT * FROM " + TABLE_NAME;

        return database.query(WorkBinaryBodyRecordEntity.class, sql);
    }

    /**
     * 全削除
     * @param database
     */
    public static void deleteAll(Database database) {

        // Files must go first, since their names come from row ids that are lost once the rows are
        // deleted.
        for (WorkBinaryBodyRecordEntity entity : selectAll(database)) {
            String fileName = PREFIX + entity.get_id();
            if (FileStorage.exists(fileName)) {
                FileStorage.delete(fileName);
            }
        }
        String sql = "DELETE FROM " + TABLE_NAME;
        database.execute(sql);

    }

    /**
     * 登録
     * @param database
     * @param tag
     * @param body
     * @return
     */
    public static Long insertOne(Database database, String tag, byte[] body) {
        database.beginTransaction();
        try {
        String sql = "INSERT INTO " + TABLE_NAME + "( " +
                "tag " +
                ") " +
                "VALUES (?)";

        database.execute(sql,
                tag
        );
        // LAST_INSERT_ROWID() refers to the insert just made on this connection, so this reads
        // back the new row and its assigned id.
        String selectSql = "SELECT * FROM " + TABLE_NAME + " where ROWID = LAST_INSERT_ROWID()";

        List<WorkBinaryBodyRecordEntity> list = database.query(WorkBinaryBodyRecordEntity.class, selectSql);

        // With a null body no file is written, and a later select for this row returns null.
        if (body != null) {
            LogUtils.d("body.length:" + body.length);
            FileStorage.writeBytes(body, PREFIX + list.get(0).get_id());
        }
        // This runs only after the file write, so an unchecked exception from writing leaves the
        // transaction unmarked and the row is rolled back.
        database.setTransactionSuccessful();
        return list.get(0).get_id();
        } finally {
            database.endTransaction();
        }

    }
}
