/*
 * Holds the storage step shared by the physical-fitness GET and PUT requests. A parsed web entity
 * is converted to a work record and written as the only row of the work table. That row is then
 * read back and merged into the cache table. The subclasses call storeResult after their own
 * response parsing, and the static parser in GetPhysicalFitness also calls toWorkEntity.
 */
package com.epson.pulsenseview.application.WebAppPhysicalFitnessApp;

import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.entity.sqlite.WorkPhysicalFitnessRecordEntity;
import com.epson.pulsenseview.entity.web.WebPhysicalFitnessEntity;
import com.epson.pulsenseview.model.sqlite.CachePhysicalFitnessRecordModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkPhysicalFitnessRecordModel;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.List;

/**
 * SetPhysicalFitness GetPhysicalFitnessの基底クラス
 *
 */
public class BasePhysicalFitness extends EpsonWebRequestSpecImpl {

    /**
     * popen must be an open handle for the work table. The cache write gets its own handle from
     * Database.open(false), so the two tables are reached through separate opens.
     */
    public void storeResult(Database popen, WebPhysicalFitnessEntity bodyEntity) {
        // 最新をデーターベースに保存する
        WorkPhysicalFitnessRecordModel.deleteAll(popen);
        // Deleting first leaves the newest record as the only one, so the read-back below picks up
        // just this reply.
        WorkPhysicalFitnessRecordModel.insertOne(popen, toWorkEntity(bodyEntity));

        // 保存した体力データを取得する
        List<WorkPhysicalFitnessRecordEntity> entityList = WorkPhysicalFitnessRecordModel.selectAll(popen);
        LogUtils.d(LogUtils.m() + ":" + entityList.size());
        // An empty read-back skips the cache merge and leaves the cache as it was.
        if(!entityList.isEmpty()){
            // cacheデーターベースに保存する
            // すでに登録されていれば更新する
            CachePhysicalFitnessRecordModel.insertOrUpdateAll(Database.open(false), entityList);
        }
    }

    /**
     * Web用のEntityをWork用に変換する
     * @param bodyEntity web用のEntity
     * @return Work用のEntity
     */
    public static WorkPhysicalFitnessRecordEntity toWorkEntity(WebPhysicalFitnessEntity bodyEntity) {
        WorkPhysicalFitnessRecordEntity workEntity = new WorkPhysicalFitnessRecordEntity();
        workEntity.setHrBase(bodyEntity.getHr_base());
        workEntity.setHrRest(bodyEntity.getHr_rest());
        workEntity.setHrMax(bodyEntity.getHr_max());
        workEntity.setEnableFlag(bodyEntity.getEnable_flag());
        workEntity.setUpdatedAt2(bodyEntity.getUpdated_at());
        return workEntity;
    }

}
