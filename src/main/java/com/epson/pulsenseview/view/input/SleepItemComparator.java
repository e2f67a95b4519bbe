/*
 * Orders sleep work records by ascending end time, building each end instant from its end date and
 * end time read as UTC, so the earliest ending record sorts first.
 */
package com.epson.pulsenseview.view.input;

import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;

import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class SleepItemComparator implements Comparator<WorkSleepRecordEntity> {
    @Override
    public int compare(WorkSleepRecordEntity entity1, WorkSleepRecordEntity entity2) {
        // java.util.Date に詰める.
        Date date1 = DateTimeConvertHelper.makeDateObject(entity1.getEndDate(), entity1.getEndTime(), TimeZone.getTimeZone("UTC"));
        Date date2 = DateTimeConvertHelper.makeDateObject(entity2.getEndDate(), entity2.getEndTime(), TimeZone.getTimeZone("UTC"));
        // The comparison is done on epoch milliseconds with explicit branches rather than
        // subtraction. For example, an end of 10:00 against one of 11:00 returns -1, and equal
        // instants return 0.
        long compare1 = date1.getTime();
        long compare2 = date2.getTime();
        int flag = 0;
        if (compare1 > compare2) {
            flag = 1;
        } else if (compare1 == compare2) {
            flag = 0;
        } else {
            flag = -1;
        }
        return flag;                                            // 終了日時昇順
    }
}
