/*
 * Decodes a fixed-layout sleep summary byte array into a WorkSleepRecordEntity. Start and end
 * timestamps are read field by field, shifted by the end record's time-zone and DST bytes in
 * 15-minute units, and stored as zero-padded date and time strings. Three hour/minute/second
 * triples are converted into durations in seconds. The whole buffer is logged as hex first, and
 * parsing stops with null as soon as a year falls outside 2000–2099.
 */
package com.epson.pulsenseview.helper;

import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.utility.BynaryUtils;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;

public class SleepDateParseHelper {
	/**
	 * Reads indices up to 33, so the array needs at least 34 bytes or an
	 * ArrayIndexOutOfBoundsException is thrown. A null array fails at the length log.
	 */
	public static WorkSleepRecordEntity parseSleepData(byte[] sleepSummary){
       LogUtils.d(LogUtils.m()+":sleepSummary.length="+sleepSummary.length);
       LogUtils.d(LogUtils.m()+"sleepSummary = 0x" + asHex(sleepSummary));
       // 解析
       WorkSleepRecordEntity sleepData = new WorkSleepRecordEntity();
            byte sleepSummaryStat = sleepSummary[0];
            byte flags = sleepSummary[1];
           
           byte duration_Y2000 = (byte)BynaryUtils.unsigned(sleepSummary[2]);
           byte duration_M2000 = (byte)BynaryUtils.unsigned(sleepSummary[3]);
           
            {
                // 開始日時
                int startYear = BynaryUtils.unsigned(sleepSummary[4])
                                | BynaryUtils.unsigned(sleepSummary[5]) << 8;
                // The year is a little-endian 16-bit value, with the low byte at index 4 and the
                // high byte at index 5. For example, 0xDE,0x07 gives 0x07DE = 2014. An
                // out-of-range year returns null before any field of the entity is set.
                if (startYear > 2099 || startYear < 2000) {
                    return null;
                }
                int startMonth = BynaryUtils.unsigned(sleepSummary[6]);
                int startDay = BynaryUtils.unsigned(sleepSummary[7]);
                int startHourOfDay = BynaryUtils.unsigned(sleepSummary[8]);
                int startMinute = BynaryUtils.unsigned(sleepSummary[9]);
                int startSecond = BynaryUtils.unsigned(sleepSummary[10]);
                // The time-zone byte is read as signed so negative offsets survive. For example,
                // 0xF0 gives -16, which is -240 minutes after the multiplication by 15 below.
                int startTimeZone = BynaryUtils.signed(sleepSummary[11]);
                int startDstFlag = BynaryUtils.unsigned(sleepSummary[12]);
                
                LogUtils.d("dst check : startDate = " + startYear + "/" + startMonth + "/" + startDay + " " + startHourOfDay + ":" + startMinute + ":" + startSecond + " TZ=" + startTimeZone + " DST=" + startDstFlag);
                LogUtils.d(LogUtils.m() + " startDate " + startYear + "/" + startMonth + "/" + startDay + " " + startHourOfDay + ":" + startMinute + ":" + startSecond);
                
                byte durationMin = (byte)BynaryUtils.unsigned(sleepSummary[14]);
                byte durationHour = (byte)BynaryUtils.unsigned(sleepSummary[15]);
                
                // 終了日時
                int endYear = BynaryUtils.unsigned(sleepSummary[16])
                              | BynaryUtils.unsigned(sleepSummary[17]) << 8;
                // Same range check for the end year from bytes 16–17. A failure here also returns
                // null, even though the start has already been validated.
                if (endYear > 2099 || endYear < 2000) {
                    return null;
                }
                int endMonth = BynaryUtils.unsigned(sleepSummary[18]);
                int endDay = BynaryUtils.unsigned(sleepSummary[19]);
                int endHourOfDay = BynaryUtils.unsigned(sleepSummary[20]);
                int endMinute = BynaryUtils.unsigned(sleepSummary[21]);
                int endSecond = BynaryUtils.unsigned(sleepSummary[22]);
                int endTimeZone = BynaryUtils.signed(sleepSummary[23]);
                int endDstFlag = BynaryUtils.unsigned(sleepSummary[24]);
                
                LogUtils.d(LogUtils.m() + " endDate " + endYear + "/" + endMonth + "/" + endDay + " " + endHourOfDay + ":" + endMinute + ":" + endSecond + " TZ=" + endTimeZone + " DST=" + endDstFlag);
                
                // Both start and end are shifted by the end's time zone and DST (in 15-minute units)
                UTCCalendarUtils sleepStartDate = new UTCCalendarUtils()
                        .setYear(startYear)
                        .setMonth(startMonth)
                        .setDayOfMonth(startDay)
                        .setHourOfDay(startHourOfDay)
                        .setMinute(startMinute)
                        .setSecond(startSecond)
                        .addMinute((endTimeZone + endDstFlag)
                        * 15);
                // The shift is (endTimeZone + endDstFlag) * 15 minutes. For example, TZ 36 and DST
                // 4 add 600 minutes. The date and time are formatted separately as yyyy-MM-dd and
                // HH:mm:ss with zero padding.
                sleepData.setStartDate(String.format("%04d-%02d-%02d",
                        sleepStartDate.getYear(),
                        sleepStartDate.getMonth(),
                        sleepStartDate.getDayOfMonth()));
                sleepData.setStartTime(String.format("%02d:%02d:%02d",
                        sleepStartDate.getHourOfDay(),
                        sleepStartDate.getMinute(),
                        sleepStartDate.getSecond()));
                
                LogUtils.d("dst check : converted startDate = "
                        + String.format("%04d-%02d-%02d",
                                sleepStartDate.getYear(),
                                sleepStartDate.getMonth(),
                                sleepStartDate.getDayOfMonth())
                        + " "
                        + String.format("%02d:%02d:%02d",
                                sleepStartDate.getHourOfDay(),
                                sleepStartDate.getMinute(),
                                sleepStartDate.getSecond()));

                UTCCalendarUtils sleepEndDate = new UTCCalendarUtils()
                        .setYear(endYear)
                        .setMonth(endMonth)
                        .setDayOfMonth(endDay)
                        .setHourOfDay(endHourOfDay)
                        .setMinute(endMinute)
                        .setSecond(endSecond)
                        .addMinute((endTimeZone + endDstFlag)
                                * 15);
                // The end uses the same end-record offset as the start, so both strings share one
                // shift.
                sleepData.setEndDate(String.format("%04d-%02d-%02d",
                        sleepEndDate.getYear(),
                        sleepEndDate.getMonth(),
                        sleepEndDate.getDayOfMonth()));
                sleepData.setEndTime(String.format("%02d:%02d:%02d",
                        sleepEndDate.getHourOfDay(),
                        sleepEndDate.getMinute(),
                        sleepEndDate.getSecond()));

                int throughL4Longtime_Hour = BynaryUtils.unsigned(sleepSummary[25]);
                int throughL4Longtime_Min  = BynaryUtils.unsigned(sleepSummary[26]);
                int throughL4Longtime_Sec  = BynaryUtils.unsigned(sleepSummary[27]);
                // Converts to seconds. For example, bytes 7, 30, 15 give 7*3600 + 30*60 + 15 =
                // 27015. The long literals make the arithmetic long.
                long durationL4 = throughL4Longtime_Hour * 3600L + throughL4Longtime_Min * 60L + throughL4Longtime_Sec;
                sleepData.setDurationL4(durationL4);
                
                int throughL1Longtime_Hour = BynaryUtils.unsigned(sleepSummary[28]);
                int throughL1Longtime_Min  = BynaryUtils.unsigned(sleepSummary[29]);
                int throughL1Longtime_Sec  = BynaryUtils.unsigned(sleepSummary[30]);
                long durationL1 = throughL1Longtime_Hour * 3600L + throughL1Longtime_Min * 60L + throughL1Longtime_Sec;
                sleepData.setDurationL1(durationL1);
                
                int awakeTime_Hour  = BynaryUtils.unsigned(sleepSummary[31]);
                int awakeTime_Min   = BynaryUtils.unsigned(sleepSummary[32]);
                int awakeTime_Sec   = BynaryUtils.unsigned(sleepSummary[33]);
                // Awake time uses the same hour/minute/second to seconds conversion from bytes
                // 31–33.
                long awakeDurationL1 = awakeTime_Hour * 3600L + awakeTime_Min * 60L + awakeTime_Sec;
                sleepData.setAwakeDuration(awakeDurationL1);
                
            }
            LogUtils.d(LogUtils.m() + " " + sleepData);
       return sleepData;
       }   
    // internal utils
    private static String asHex(byte[] input) {
        // Writes two lowercase hex digits per byte. Masking with 0xFF maps negative bytes to
        // 0–255, and values below 0x10 get a leading zero, so {0x0A, 0xFF} becomes "0aff".
        StringBuffer buffer = new StringBuffer(input.length * 2);

        for (int i = 0; i < input.length; i++) {
            int halfbyte = (input[i] & 0xFF);
            if (halfbyte < 0x10) {
                buffer.append("0");
            }
            buffer.append(Integer.toHexString(halfbyte));
        }

        return buffer.toString();
    }
}
