package com.epson.pulsenseview.service.sync;

import com.epson.pulsenseview.BaseIntentService;
import com.epson.pulsenseview.constant.ActivityTrend;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.constant.TimetableType;
import com.epson.pulsenseview.entity.meter.PlotPulseEntity;
import com.epson.pulsenseview.entity.meter.WEDataDailyExerciseEntity;
import com.epson.pulsenseview.entity.sqlite.WorkDailySleepEntity;
import com.epson.pulsenseview.entity.sqlite.WorkGoalRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesSummaryRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public abstract class MeterGraphWebService extends BaseIntentService {
    private static final TimeZone TIME_ZONE_UTC = AppTimeZone.UTC;
    private String from = null;
    private String dayBefore = null;
    private WEDataDailyExerciseEntity dailyExerciseEntity = new WEDataDailyExerciseEntity();
    
    private List<PlotPulseEntity> getDailyExercisePlotPulses(String date, List<MeasureCyclePulse> measureCyclePulses, Long maximum, Long anaerobic, List<WorkPulsesRecordEntity> workPulseRecords) {
        for (int i = 0; i < measureCyclePulses.size(); i++) {
            MeasureCyclePulse cyclePulse = measureCyclePulses.get(i);
            String trend = cyclePulse.getActivityTrend();
            String estimate = cyclePulse.getActivityEstimate();

            if(!StringUtils.isEmpty(trend) && !StringUtils.isEmpty(estimate)) {
                // Measured cycles default to NotSpecificTime; only ACT_PLUS and PHYSICAL_STRESS
                // mark them as exercise. The mark only feeds the block vote, after which each
                // exercise block is reclassified by its average pulse.
                cyclePulse.setTimetableType(TimetableType.NotSpecificTime);
                if(cyclePulse.activityTrend.equals(ActivityTrend.ACT_PLUS.getValue())
                        || cyclePulse.activityTrend.equals(ActivityTrend.PHYSICAL_STRESS.getValue())) {
                    cyclePulse.setTimetableType(TimetableType.ExerciseTime_NonFatBurn);
                }
            }
            measureCyclePulses.set(i, cyclePulse);
        }
        List<PlotPulseEntity> dailyPulses = getDailyPlotPulses(false, measureCyclePulses);
        // reclassify exercise blocks by their average pulse against the zone limits
        for (int j = 0; j < dailyPulses.size(); j++) {
            if(dailyPulses.get(j).getTimetableType().equals(TimetableType.ExerciseTime_NonFatBurn.name())) {
                dailyPulses.get(j).setTrend(ActivityTrend.ACT_PLUS.getValue());
                dailyPulses.get(j).setTimetableType(TimetableType.NotSpecificTime.name());
                // Order matters: above maximum is tested before anaerobic to maximum inclusive,
                // then below anaerobic. Example: maximum 150, anaerobic 120: average 160 gives
                // MaxFatBurn, 130 FatBurn, 100 NonFatBurn. If no test matches, for instance
                // because a limit is null, the block becomes MeasuredTime.
                if (isExerciseTImeMaxFatBurn(dailyPulses.get(j), maximum, anaerobic)) {
                    dailyPulses.get(j).setTimetableType(TimetableType.ExerciseTIme_MaxFatBurn.name());
                } else if (isExerciseTimeFatBurn(dailyPulses.get(j), maximum, anaerobic)) {
                    dailyPulses.get(j).setTimetableType(TimetableType.ExerciseTime_FatBurn.name());
                } else if (isExerciseTimeNonFatBurn(dailyPulses.get(j), maximum, anaerobic)) {
                    dailyPulses.get(j).setTimetableType(TimetableType.ExerciseTime_NonFatBurn.name());
                } else {
                    dailyPulses.get(j).setTimetableType(TimetableType.MeasuredTime.name());
                }
            }
        }
        return dailyPulses;
    }

    private List<PlotPulseEntity> getDailySleepPlotPulses(Map<String, List<WorkPulsesRecordEntity>> date_PulsesRecord, List<WorkSleepRecordEntity> workSleepRecordEntityList, WorkDailySleepEntity workDailySleepEntity) {
        List<PlotPulseEntity> dailyPlotPulses = new ArrayList<PlotPulseEntity>();
        List<PlotPulseEntity> summarySleepPulses = new ArrayList<PlotPulseEntity>();
        // Without both first sleep and last wakeup the result is empty.
        if(workDailySleepEntity.getFirstSleep() != null && workDailySleepEntity.getLastWakeup() != null) {
            // This local Date hides the field; the string field is still used for the lookups
            // below.
            Date dayBefore = UTCCalendarUtils.roundDownMinute(toDate(this.dayBefore));
            Date firstSleep = UTCCalendarUtils.roundDownMinute(DateTimeConvertHelper.makeDateObject(workDailySleepEntity.getFirstSleep(), TIME_ZONE_UTC));
            Date lastWakeUP = UTCCalendarUtils.roundUpMinute(DateTimeConvertHelper.makeDateObject(workDailySleepEntity.getLastWakeup(), TIME_ZONE_UTC));

            // The day before comes first, so its 144 blocks take indices 0 to 143 and those of
            // from continue at 144; the index below runs across midnight.
            summarySleepPulses.addAll(getOneDaySleepPlotPulses(this.dayBefore,  date_PulsesRecord.get(this.dayBefore), workSleepRecordEntityList, firstSleep, lastWakeUP));
            summarySleepPulses.addAll(getOneDaySleepPlotPulses(from, date_PulsesRecord.get(this.from), workSleepRecordEntityList, firstSleep, lastWakeUP));

            // one plot point per 10 minutes, counted from the start of the day before
            long beginIndex = UTCCalendarUtils.differenceMinutes(dayBefore, firstSleep)/10;
            // Example: day before starting at 00:00, first sleep at 23:05 that day and last wakeup
            // at 07:00 the next day give beginIndex 1385 / 10 = 138 and endIndex 475 / 10 + 138 =
            // 185.
            long endIndex = UTCCalendarUtils.differenceMinutes(firstSleep, lastWakeUP)/10+beginIndex;

            for (; beginIndex < endIndex; beginIndex++) {
                // An index past the 288 blocks adds a null, so the result always has endIndex -
                // beginIndex entries.
                if(summarySleepPulses.size() > beginIndex) {
                    dailyPlotPulses.add((PlotPulseEntity) summarySleepPulses.get((int) beginIndex));
                } else {
                    dailyPlotPulses.add(null);
                }

            }
        }
        return dailyPlotPulses;
    }

    private List<PlotPulseEntity> getOneDaySleepPlotPulses(String date, List<WorkPulsesRecordEntity> workPulsesRecordEntityList, List<WorkSleepRecordEntity> workSleepRecordEntityList, Date firstSleep, Date lastWakeup) {
        List<MeasureCyclePulse> dailyPulses = getDailyPulses(date, workPulsesRecordEntityList);
        int beginIndex = 0;
        int endIndex = dailyPulses.size();

        // one measure cycle every 4 seconds
        Date beginDate = toDate(date);
        Date endDate = UTCCalendarUtils.addMillisecond(UTCCalendarUtils.addDate(beginDate, 1), -1);
        if(beginDate.before(firstSleep)) {
            // Example: first sleep at 23:00 on this date gives beginIndex 82800 / 4 = 20700. Only
            // cycles between first sleep and last wakeup are marked.
            beginIndex = (int) (UTCCalendarUtils.differenceSeconds(beginDate, firstSleep)/4);
        }
        // A wakeup before this date begins gives a negative endIndex, so no cycle is marked.
        if(endDate.after(lastWakeup)) {
            endIndex = (int) (UTCCalendarUtils.differenceSeconds(beginDate, lastWakeup)/4);
        }

        for (; beginIndex < endIndex; beginIndex++) {
            MeasureCyclePulse cyclePulse = dailyPulses.get(beginIndex);
            String trend = cyclePulse.getActivityTrend();
            String estimate = cyclePulse.getActivityEstimate();
            if(!StringUtils.isEmpty(trend) && !StringUtils.isEmpty(estimate)) {
                // Outside every sleep record a cycle keeps its previous type. The types are set on
                // the list's own objects, which getDailyPlotPulses reads next.
                if(isSleepTime(cyclePulse, workSleepRecordEntityList)) {
                    if(trend.equals(ActivityTrend.DEEP_SLEEP.getValue())) {
                        cyclePulse.setTimetableType(TimetableType.DeepSleepTime);
                    } else {
                        cyclePulse.setTimetableType(TimetableType.MeasuredSleepTime);
                    }
                }
            }
        }

        List<PlotPulseEntity> dailyPlotPulses = null;
        dailyPlotPulses =getDailyPlotPulses(true, dailyPulses);

        return dailyPlotPulses;
    }

    private List<PlotPulseEntity> getDailyStepPlotPulses(String date, List<WorkPulsesRecordEntity> workPulsesRecordEntityList) {
        List<MeasureCyclePulse> dailyPulses = getDailyPulses(date, workPulsesRecordEntityList);
        for (int i=0; i < dailyPulses.size(); i++) {
            MeasureCyclePulse cyclePulse = dailyPulses.get(i);
            String trend = cyclePulse.getActivityTrend();
            String estimate = cyclePulse.getActivityEstimate();
            // A block becomes MeasuredTime only when at least 75 of its 150 cycles carry both
            // trend and estimate.
            if(!StringUtils.isEmpty(trend) && !StringUtils.isEmpty(estimate)) {
                cyclePulse.setTimetableType(TimetableType.MeasuredTime);
            }

            dailyPulses.set(i, cyclePulse);
        }
        List<PlotPulseEntity> dailyPlotPulses = getDailyPlotPulses(false, dailyPulses);
        return dailyPlotPulses;
    }

    private boolean isSleepTime(MeasureCyclePulse cyclePulse, List<WorkSleepRecordEntity> workSleepRecordEntityList) {
        return isSleepTime(cyclePulse.getDate(), workSleepRecordEntityList);
    }
    
    private boolean isSleepTime(Date date, List<WorkSleepRecordEntity> workSleepRecordEntityList) {
        Date sleepBeginDate;
        Date sleepEndDate;
        for (WorkSleepRecordEntity W: workSleepRecordEntityList) {
            sleepBeginDate = toDate(W.getStartDate(), W.getStartTime());
            sleepEndDate = toDate(W.getEndDate(), W.getEndTime());
            // Both ends of a sleep record count as sleep; an empty list gives false.
            if(date.compareTo(sleepBeginDate) < 0 || date.compareTo(sleepEndDate) > 0) {
                continue;
            } else {
                return true;
            }
        }
        return false;
    }

    private boolean isSleepTime(Date beginDate, Date endDate, List<WorkSleepRecordEntity> workSleepRecordEntityList) {
        Date sleepBeginDate;
        Date sleepEndDate;
        for (WorkSleepRecordEntity W: workSleepRecordEntityList) {
            sleepBeginDate = toDate(W.getStartDate(), W.getStartTime());
            sleepEndDate = toDate(W.getEndDate(), W.getEndTime());
            // True when the two ranges overlap or merely touch, since inRange includes both ends.
            if(inRange(sleepBeginDate, beginDate, endDate)
                    || inRange(sleepEndDate, beginDate, endDate)
                    || inRange(beginDate, sleepBeginDate, sleepEndDate)
                    || inRange(endDate, sleepBeginDate, sleepEndDate)) {
                return true;
            } else {
                continue;
            }
        }
        return false;
    }

    private boolean inRange(Date date, Date beginRange, Date endRange) {
        if(beginRange.getTime() <= date.getTime() && date.getTime() <= endRange.getTime()) {
            return true;
        }
        return false;
    }
    
    /**
     * The MeasureCyclePulse variants also require an ACT_PLUS or PHYSICAL_STRESS trend; the
     * PlotPulseEntity variants rely on the block already being an exercise block. Both limits must
     * be non-null even where only one is compared.
     */
    private boolean isExerciseTimeNonFatBurn(MeasureCyclePulse cyclePulse, Long maximum, Long anaerobic) {
        return (cyclePulse != null
                && maximum != null
                && anaerobic != null
                && (cyclePulse.activityTrend.equals(ActivityTrend.ACT_PLUS.getValue()) || cyclePulse.activityTrend.equals(ActivityTrend.PHYSICAL_STRESS.getValue()))
                && anaerobic >= 28
                && anaerobic <= 240
                && anaerobic > cyclePulse.pulse);
    }
    
    private boolean isExerciseTimeNonFatBurn(PlotPulseEntity cycle, Long maximum, Long anaerobic) {
        return (cycle != null
                && maximum !=  null
                && anaerobic != null
                && anaerobic >= 28
                && anaerobic <= 240
                && anaerobic > cycle.getPulse());
    }
    private boolean isExerciseTimeFatBurn(MeasureCyclePulse cyclePulse, Long maximum, Long anaerobic) {
        return (cyclePulse != null
                && maximum != null
                && anaerobic != null
                && (cyclePulse.activityTrend.equals(ActivityTrend.ACT_PLUS.getValue()) || cyclePulse.activityTrend.equals(ActivityTrend.PHYSICAL_STRESS.getValue()))
                && maximum >= 28
                && maximum <= 240
                && anaerobic >= 28
                && anaerobic <= 240
                && anaerobic <= cyclePulse.pulse
                && maximum >= cyclePulse.pulse);
    }
    
    private boolean isExerciseTimeFatBurn(PlotPulseEntity cycle, Long maximum, Long anaerobic) {
        return (cycle != null
                && maximum !=  null
                && anaerobic != null
                && maximum >= 28
                && maximum <= 240
                && anaerobic >= 28
                && anaerobic <= 240
                && anaerobic <= cycle.getPulse()
                && maximum >= cycle.getPulse());
    }
    
    private boolean isExerciseTImeMaxFatBurn(MeasureCyclePulse cyclePulse, Long maximum, Long anaerobic) {
        return (cyclePulse != null
                && maximum != null
                && anaerobic != null
                && (cyclePulse.activityTrend.equals(ActivityTrend.ACT_PLUS.getValue()) || cyclePulse.activityTrend.equals(ActivityTrend.PHYSICAL_STRESS.getValue()))
                && maximum >= 28
                && maximum <= 240
                && maximum < cyclePulse.pulse);
    }
    
    private boolean isExerciseTImeMaxFatBurn(PlotPulseEntity cycle, Long maximum, Long anaerobic) {
        return (cycle != null
                && maximum !=  null
                && anaerobic != null
                && maximum >= 28
                && maximum <= 240
                && maximum < cycle.getPulse());
    }

    /**
     * 28 to 240 inclusive is the range accepted for pulses here and for both zone limits.
     */
    private boolean isValidPulse(Long cyclePulse) {
        return (cyclePulse != null && cyclePulse <= 240 && cyclePulse >= 28);
    }

    // 144 blocks of 150 measure cycles (4 s each), i.e. one block per 10 minutes
    private List<PlotPulseEntity> getDailyPlotPulses(boolean isSleeping, List<MeasureCyclePulse> MeasureCyclePulses) {
        List<PlotPulseEntity> dailyPlotPulses = new ArrayList<PlotPulseEntity>();
        final int toyotaTime = 150;
        for (int i = 0; i < 24 * 6; i++) {
            PlotPulseEntity plotPulse = new PlotPulseEntity();
            Long sum = 0L;
            Long lenght = 0L;
            Long count = 0L;

            for (int j = 0; j < toyotaTime; j++) {
                // Cycles past the end of the list, and null cycles, add nothing to the block.
                if(MeasureCyclePulses.size() > i * toyotaTime + j) {
                    MeasureCyclePulse cyclePulse = MeasureCyclePulses.get(i * toyotaTime + j );
                    if(cyclePulse != null) {
                        if(cyclePulse.getPulse() != null) {
                            lenght++;
                            if(isValidPulse(cyclePulse.getPulse())) {
                                sum += cyclePulse.getPulse();
                                count++;
                            }
                        }
                    } else {
                        continue;
                    }
                }
            }

            plotPulse.setTimetableType(getTimetableType(isSleeping, i * toyotaTime, MeasureCyclePulses).name());

            if(isSleeping) {
                if(count > 0) {
                    // Only pulses within 28 to 240 enter the average, rounded to nearest: 70, 71
                    // and 71 give 212 / 3 = 70.67, stored as 71. No valid pulse gives 0.
                    plotPulse.setPulse((long) Math.round(sum/(float)count) );
                } else {
                    plotPulse.setPulse(0L);
                }
            } else {
                // Outside sleep, a block voted NotMeasuredTime plots 0 even when it holds valid
                // pulses.
                if(count > 0 && !TimetableType.NotMeasuredTime.name().equals(plotPulse.getTimetableType())) {
                    plotPulse.setPulse((long) Math.round(sum/(float)count));
                } else {
                    plotPulse.setPulse(0L);
                }
            }

            dailyPlotPulses.add(plotPulse);
        }

        return dailyPlotPulses;
    }

    private TimetableType getTimetableType(boolean isSleeping, int currentCycle, List<MeasureCyclePulse> MeasureCyclePulses) {
        TimetableType timetableType = TimetableType.NotSpecificTime;
        Map<TimetableType, Integer> countTimetableType = new HashMap<TimetableType, Integer>();
        Integer count = 0;


        if (MeasureCyclePulses.size()>0) {
            // Reads the 150 cycles from currentCycle on, so a non-empty list must hold at least
            // currentCycle + 150 non-null entries. getDailyPlotPulses calls this for all 144
            // blocks, so the list must be empty or hold all 21600 cycles of the day.
            for (int i=0; i<150; i++) {
                Integer temp = countTimetableType.get(MeasureCyclePulses.get(i+currentCycle).getTimetableType());
                if(temp == null) {
                    countTimetableType.put(MeasureCyclePulses.get(i+currentCycle).getTimetableType(), 1);
                } else {
                    countTimetableType.put(MeasureCyclePulses.get(i+currentCycle).getTimetableType(), temp + 1);
                }
            }
        }

        if(isSleeping) {
            // Types absent from the map count as 0.
            Integer[] values = {count, count, count};
            TimetableType[] keys = { TimetableType.MeasuredSleepTime, TimetableType.DeepSleepTime, TimetableType.ShallowSleepTime };
            for (Map.Entry<TimetableType, Integer> m : countTimetableType.entrySet()) {
                if(m.getKey() == keys[0]) {
                    values[0] = m.getValue();
                } else if (m.getKey() == keys[1]) {
                    values[1] = m.getValue();
                } else if (m.getKey() == keys[2]) {
                    values[2] = m.getValue();
                }
            }
            // max starts at 1, so a type needs at least one cycle to win, and <= lets a later key
            // win a tie. With 60 MeasuredSleepTime and 60 DeepSleepTime cycles the block becomes
            // DeepSleepTime. With no sleep cycle at all it stays NotSpecificTime.
            int max = 1;
            for (int i = 0; i < 3; i++) {
                if(max <= values[i]) {
                    max = values[i];
                    timetableType = keys[i];
                }
            }
            return timetableType;
        } else {
            // a type covering at least half of the block wins
            for (Map.Entry<TimetableType, Integer> m : countTimetableType.entrySet()) {
                // Two types can each reach exactly 75; the HashMap iteration order then decides
                // which one is returned.
                if(m.getValue() >= 75) {
                    timetableType = m.getKey();
                    break;
                }
            }
        }
        
        return timetableType;
    }

    /**
     * Only the first record of each list is read; an empty list leaves its fields unchanged on
     * dailyExerciseEntity, which persists across calls. Above duration is the sum of the maximum,
     * anaerobic and aerobic zone durations of rest.
     */
    private void getDailyExercise(List<WorkPulsesSummaryRecordEntity> maxZstore, List<WorkPulsesRecordEntity> rest, List<WorkGoalRecordEntity> workGoal) {
        if(!maxZstore.isEmpty() && maxZstore.get(0).getMaximumZoneDuration()!= null) {
            this.dailyExerciseEntity.getDailyExerciseEntity().setMaximumDuration(maxZstore.get(0).getMaximumZoneDuration());
        }
        if(!maxZstore.isEmpty() && maxZstore.get(0).getAnaerobicZoneDuration() != null) {
            this.dailyExerciseEntity.getDailyExerciseEntity().setAnaerobicDuration(maxZstore.get(0).getAnaerobicZoneDuration());
        }
        if(!maxZstore.isEmpty() && maxZstore.get(0).getAerobicZoneDuration() != null) {
            this.dailyExerciseEntity.getDailyExerciseEntity().setAerobicDuration(maxZstore.get(0).getAerobicZoneDuration());
        }

        if(!rest.isEmpty()) {
            this.dailyExerciseEntity.getDailyExerciseEntity().setAboveDuration(
                    rest.get(0).getMaximumZoneDuration()+
                            rest.get(0).getAnaerobicZoneDuration()+
                            rest.get(0).getAerobicZoneDuration());
        }
        if(!rest.isEmpty() && rest.get(0).getFatBurnZoneDuration() != null) {
            this.dailyExerciseEntity.getDailyExerciseEntity().setZoneDuration(rest.get(0).getFatBurnZoneDuration());
        }
        if(!rest.isEmpty() && rest.get(0).getBelowZoneDuration() != null) {
            this.dailyExerciseEntity.getDailyExerciseEntity().setBelowDuration(rest.get(0).getBelowZoneDuration());
        }
        if(!workGoal.isEmpty() && workGoal.get(0).getZoneDuration() != null) {
            this.dailyExerciseEntity.getDailyExerciseEntity().setTargetZoneDuration(workGoal.get(0).getZoneDuration());
        }
    }

    // trims the comma-separated series so that all of them have the length of the shortest one
    private List<WorkPulsesRecordEntity> normalizeHourPulsesRecord(final List<WorkPulsesRecordEntity> workPulses) {
        List<WorkPulsesRecordEntity> normalizePulses = new ArrayList<WorkPulsesRecordEntity>();
        for (WorkPulsesRecordEntity pulse : workPulses) {
            WorkPulsesRecordEntity normalize = pulse.clone();
            int pulseComma = countComma(normalize.getPulse());
            int activityEstimateComma = countComma(normalize.getActivityEstimate());
            int activityTrendComma = countComma(normalize.getActivityTrend());
            int pitchComma = countComma(normalize.getPitch());

            if (pitchComma <= -1) {
                int[] arr = { pulseComma, activityEstimateComma, activityTrendComma };
                Arrays.sort(arr);
                // All three missing clears the fields; all three equal and present needs no
                // trimming.
                if (arr[0] == arr[1] && arr[1] == arr[2]) {
                    if (arr[0] <= -1) {
                        normalize.setPulse(null);
                        normalize.setActivityEstimate(null);
                        normalize.setActivityTrend(null);
                    }
                } else {
                    // One missing series among present ones discards all three, so no partial
                    // record is kept.
                    if (arr[0] <= -1) {
                        normalize.setPulse(null);
                        normalize.setActivityEstimate(null);
                        normalize.setActivityTrend(null);
                    } else if (arr[0] == pulseComma){
                        normalize.setActivityEstimate(processingRecords(normalize.getActivityEstimate(), (activityEstimateComma - pulseComma)));
                        normalize.setActivityTrend(processingRecords(normalize.getActivityTrend(), activityTrendComma - pulseComma));
                    } else if (arr[0] == activityEstimateComma) {
                        normalize.setPulse(processingRecords(normalize.getPulse(), pulseComma - activityEstimateComma));
                        normalize.setActivityTrend(processingRecords(normalize.getActivityTrend(), activityTrendComma - activityEstimateComma));
                    } else if (arr[0] == activityTrendComma) {
                        normalize.setPulse(processingRecords(normalize.getPulse(), pulseComma - activityTrendComma));
                        normalize.setActivityEstimate(processingRecords(normalize.getActivityEstimate(), (activityEstimateComma - activityTrendComma)));
                    }
                }
            } else {
                int[] arr = { pulseComma, activityEstimateComma, activityTrendComma, pitchComma };
                Arrays.sort(arr);
                // With a pitch series all four must be present; any missing one discards all four.
                // Equal counts reach the first branch with differences of 0, which leave the
                // values unchanged.
                if (arr[0] <= -1) {
                    normalize.setPulse(null);
                    normalize.setActivityEstimate(null);
                    normalize.setActivityTrend(null);
                    normalize.setPitch(null);
                } else {
                    if (arr[0] == pulseComma) {
                        normalize.setActivityEstimate(processingRecords(normalize.getActivityEstimate(), (activityEstimateComma - pulseComma)));
                        normalize.setActivityTrend(processingRecords(normalize.getActivityTrend(), activityTrendComma - pulseComma));
                        normalize.setPitch(processingRecords(normalize.getPitch(), pitchComma - pulseComma));
                    } else if (arr[0] == activityEstimateComma) {
                        normalize.setPulse(processingRecords(normalize.getPulse(), pulseComma - activityEstimateComma));
                        normalize.setActivityTrend(processingRecords(normalize.getActivityTrend(), activityTrendComma - activityEstimateComma));
                        normalize.setPitch(processingRecords(normalize.getPitch(), pitchComma - activityEstimateComma));
                    } else if (arr[0] == activityTrendComma) {
                        normalize.setPulse(processingRecords(normalize.getPulse(), pulseComma - activityTrendComma));
                        normalize.setActivityEstimate(processingRecords(normalize.getActivityEstimate(), (activityEstimateComma - activityTrendComma)));
                        normalize.setPitch(processingRecords(normalize.getPitch(), pitchComma - activityTrendComma));
                    } else if (arr[0] == pitchComma) {
                        normalize.setPulse(processingRecords(normalize.getPulse(), pulseComma - pitchComma));
                        normalize.setActivityEstimate(processingRecords(normalize.getActivityEstimate(), (activityEstimateComma - pitchComma)));
                        normalize.setActivityTrend(processingRecords(normalize.getActivityTrend(), activityTrendComma - pitchComma));
                    }
                }
            }

            // align the end to the 4-second cycle and derive the start from the number of samples
            Date start = toDate(normalize.getStartDate(), normalize.getStartTime());
            Date end = toDate(normalize.getEndDate(), normalize.getEndTime());
            Date tmpStart = null;
            // Example: an end at 10:15:13 gives endSecond 3 and tmpEnd 10:15:16; a second already
            // divisible by 4 adds 0.
            int endSecond = (4-UTCCalendarUtils.getSecond(end)%4)%4;
            Date tmpEnd = UTCCalendarUtils.addSecond(end, endSecond);
            if(normalize.getPulse() == null) {
                // Without a pulse series the start moves by the same amount as the end.
                tmpStart = UTCCalendarUtils.addSecond(start, endSecond);
            } else {
                // n values span n - 1 cycles: 5 values ending at 10:15:16 start at 10:15:00. split
                // drops trailing empty strings, so a trailing comma adds no sample.
                int length = normalize.getPulse().split(",").length - 1;
                tmpStart = UTCCalendarUtils.addSecond(tmpEnd, -(4 * length));
            }
            normalize.setStartDate(toDateString(tmpStart));
            normalize.setStartTime(toTimeString(tmpStart));
            normalize.setEndDate(toDateString(tmpEnd));
            normalize.setEndTime(toTimeString(tmpEnd));
            // A single-value record, or one without pulses whose start equals its end, spans no
            // time and is dropped.
            if (!tmpStart.equals(tmpEnd)) {
                normalizePulses.add(normalize);
            }
        }

        return normalizePulses;
    }

    private int countComma(String value) {
        if (value == null || value.isEmpty()) {
            return -1;
        }
        int count = 0;
        int i = 0;
        // Example: "72,75,80" gives 2, one less than the number of values. Null or empty gives -1,
        // which the callers treat as a missing series.
        while (i > -1) {
            i++;
            i = value.indexOf(",", i);
            count++;
        }
        return count - 1;
    }

    // drops the first count values of a comma-separated series
    private String processingRecords(String value, int count) {
        if (count == 0) {
            return value;
        }
        // Example: "1,2,3,4" with count 2 stops at the comma before 3 and returns "3,4". As in
        // countComma, the search starts at index 1.
        int i = 0;
        while (count > 0) {
            i++;
            i = value.indexOf(",", i);
            count--;
        }
        return value.substring(i + 1);
    }
}
