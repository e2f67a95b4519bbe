/*
 * Shared base for the meal add and set requests: it converts the platform's meal record into the
 * local work entity and inserts it into the work table.
 */
package com.epson.pulsenseview.application.WebPFMealRecordsApp;

import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.entity.sqlite.WorkMealRecordEntity;
import com.epson.pulsenseview.entity.web.WebMealRecordEntity;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkMealRecordsModel;

/**
 * 食事データ用
 * 各クラスで共通の部分
 *
 */
public class BaseMeal extends EpsonWebRequestSpecImpl {
	
  /**
   * 食事データの保存
   * @param db     データベース
   * @param webBody  Webから受領したエンティティ
   */
  public void storeResult(final Database db,final WebMealRecordEntity webBody) {
      // Converts and then inserts one row; webBody must be non-null, which both callers check
      // before calling.
      WorkMealRecordsModel.insertOne(db, toWorkEntity(webBody));
  }

  /**
   * Entityの変換
   * @param webEntity   変換元
   * @return エンティティ
   */
  public static WorkMealRecordEntity toWorkEntity(final WebMealRecordEntity webEntity) {
      // Copies id, date, start time, type, amount and calorie intake field by field, with no
      // validation or transformation of any value.
      WorkMealRecordEntity workEntity = new WorkMealRecordEntity();
      workEntity.setId(webEntity.getId());
      workEntity.setDate(webEntity.getDate());
      workEntity.setStartTime(webEntity.getStart_time());
      workEntity.setType(webEntity.getType());
      workEntity.setAmount(webEntity.getAmount());
      workEntity.setCalorieIn(webEntity.getCalorie_in());

      return workEntity;
  }
}
