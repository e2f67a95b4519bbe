package com.epson.pulsenseview.model.healthCare;

import com.epson.pulsenseview.entity.sqlite.SimpleSummaryParseRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyFatRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkMealRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkPulsesRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkWorkoutRecordEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthBodyFatEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthBodyWeightEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthDietaryEnergyEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthExerciseCalorieEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthHeartRateEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthSleepEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthStepEntity;
import com.epson.pulsenseview.model.healthCare.health.entity.HealthWorkoutEntity;
import com.epson.pulsenseview.model.healthCare.health.util.HealthDateUtility;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class HealthCareDataUtility {
    /**
     * Seconds per pulse sample, used when an hour has no records to read the cycle from.
     */
    static int PULSE_MEASURE_CYCLE_SEC = 4;

    public static HealthBodyWeightEntity toBodyWeightEntity(WorkBodyWeightRecordEntity entity, int utcOffsetMin) {
        HealthBodyWeightEntity newEntity = new HealthBodyWeightEntity();
        newEntity.setDatetime(HealthDateUtility.dateFromDateString(entity.getDate(), utcOffsetMin));
        newEntity.setValue(Float.parseFloat(entity.getValue()));
        return newEntity;
    }

    public static WorkBodyWeightRecordEntity fromBodyWeightEntity(HealthBodyWeightEntity entity, int utcOffsetMin) {
        WorkBodyWeightRecordEntity newEntity = new WorkBodyWeightRecordEntity();
        newEntity.setDate(HealthDateUtility.dateStringFromDate(entity.getDatetime(), utcOffsetMin));

        // Clamped to 30..180 and then rounded to one decimal, e.g. 72.46 gives "72.5" and 200
        // gives "180.0".
        float limitedValue = Math.max(Math.min(entity.getValue(), 180), 30);
        limitedValue = roundingByScale(limitedValue, 1);
        newEntity.setValue(Float.toString(limitedValue));
        return newEntity;
    }

    public static HealthBodyFatEntity toBodyFatEntity(WorkBodyFatRecordEntity entity, int utcOffsetMin) {
        HealthBodyFatEntity newEntity = new HealthBodyFatEntity();
        newEntity.setDatetime(HealthDateUtility.dateFromDateString(entity.getDate(), utcOffsetMin));
        newEntity.setValue(Float.parseFloat(entity.getValue()));
        return newEntity;
    }

    public static WorkBodyFatRecordEntity fromBodyFatEntity(HealthBodyFatEntity entity, int utcOffsetMin) {
        WorkBodyFatRecordEntity newEntity = new WorkBodyFatRecordEntity();
        newEntity.setDate(HealthDateUtility.dateStringFromDate(entity.getDatetime(), utcOffsetMin));

        // Clamped to 1..70, then rounded to one decimal like body weight.
        float limitedValue = Math.max(Math.min(entity.getValue(), 70), 1);
        limitedValue = roundingByScale(limitedValue, 1);
        newEntity.setValue(Float.toString(limitedValue));
        return newEntity;
    }

    public static HealthDietaryEnergyEntity toDietaryEnergyEntity(WorkMealRecordEntity entity, int utcOffsetMin) {
        HealthDietaryEnergyEntity newEntity = new HealthDietaryEnergyEntity();
        newEntity.setDatetime(HealthDateUtility.dateFromDatetimeString(entity.getStartTime(), utcOffsetMin));
        newEntity.setValue(entity.getCalorieIn().intValue());
        return newEntity;
    }

    public static WorkMealRecordEntity fromDietaryEnergyEntity(HealthDietaryEnergyEntity entity, int utcOffsetMin) {
        WorkMealRecordEntity newEntity = new WorkMealRecordEntity();
        newEntity.set_id(-1L);
        newEntity.setId(null);
        // The meal type is stored times ten, e.g. 2 becomes "20".
        newEntity.setType(Integer.toString(entity.getMealType() * 10));
        newEntity.setAmount(null);
        newEntity.setDate(HealthDateUtility.dateStringFromDate(entity.getDatetime(), utcOffsetMin));
        newEntity.setStartTime(HealthDateUtility.startTimeStringFromDate(entity.getDatetime(), utcOffsetMin));
        // Clamped to 0..4000 before the cast to long.
        newEntity.setCalorieIn((long)Math.max(Math.min(entity.getValue(), 4000), 0));
        return newEntity;
    }

    public static HealthSleepEntity toSleepEntity(WorkSleepRecordEntity entity, int utcOffsetMin) {
        HealthSleepEntity newEntity = new HealthSleepEntity();
        HealthSleepEntity.HealthSleepPeriodEntity period = new HealthSleepEntity.HealthSleepPeriodEntity();
        period.setStartDatetime(HealthDateUtility.dateFromDatetimeString(entity.getStartTime(), utcOffsetMin));
        period.setEndDatetime(HealthDateUtility.dateFromDatetimeString(entity.getEndTime(), utcOffsetMin));
        newEntity.setPeriod(period);
        // Only the overall period is carried over; the light and deep lists are always empty.
        newEntity.setLightPeriodList(new ArrayList<>());
        newEntity.setDeepPeriodList(new ArrayList<>());
        return newEntity;
    }

    /**
     * Merges summary records and per-day pulse groups into one list sorted by date string. The
     * sort compares strings, so dates must share one zero-padded format. Each pulse group must
     * hold at least one record.
     */
    public static List<DailyActivityDto> convertToDailyActivities(
            List<SimpleSummaryParseRecordEntity> entities,
            List<List<WorkPulsesRecordEntity>> pulseEntities
    ) {
        List<DailyActivityDto> resultList = new ArrayList<>();

        for (SimpleSummaryParseRecordEntity entity : entities)
        {
            DailyActivityDto dto = new DailyActivityDto();
            dto.setDate(entity.getDate());
            dto.setPulses(entity.getPulses());

            Long[] exercise_calorie_out = entity.getExerciseCalorieOuts();
            if (exercise_calorie_out != null && exercise_calorie_out.length > 0) {
                for(Long value : exercise_calorie_out) {
                    value = Long.valueOf(value/10);
                }
            }

            dto.setExerciseCalorieOuts(exercise_calorie_out);
            dto.setSteps(entity.getSteps());

            resultList.add(dto);
        }

        for (List<WorkPulsesRecordEntity> dayEntities : pulseEntities) {
            DailyActivityDto dto = makeDailyActivity(dayEntities);
            resultList.add(dto);
        }

        Collections.sort(resultList, new Comparator<DailyActivityDto>() {
            @Override
            public int compare(DailyActivityDto d1, DailyActivityDto d2) {
                return d1.getDate().compareTo(d2.getDate());
            }
        });

        return resultList;
    }

    /**
     * Builds 24 hourly entries from one day's records whose start times read "HH:mm:ss". Records
     * must be ordered by hour: the scan for an hour stops at the first record of another hour, and
     * the matched records are always a prefix, which is why removal always takes index 0.
     */
    public static DailyActivityDto makeDailyActivity(List<WorkPulsesRecordEntity> entities)
    {
        List<WorkPulsesRecordEntity> pulses = new ArrayList<>(entities);
        List<Long> stepList = new ArrayList<>();
        List<Long> calorieOutList = new ArrayList<>();
        List<Long[]> hourlyPulseList = new ArrayList<>();

        for (int hour = 0; hour < 24; hour++)
        {
            long stepSum = 0;
            long calorieOutSum = 0;
            List<WorkPulsesRecordEntity> hourlyEntities = new ArrayList<>();
            List<Integer> removeIndexes = new ArrayList<>();

            for (int i = 0; i < pulses.size(); i++) {
                int parsedHour = Integer.parseInt(pulses.get(i).getStartTime().split(":")[0]);
                if (hour != parsedHour) {
                    break;
                }

                stepSum += pulses.get(i).getStep();
                calorieOutSum += pulses.get(i).getExerciseCalorieOut();
                hourlyEntities.add(pulses.get(i));
                removeIndexes.add(i);
            }

            int measureCycle = PULSE_MEASURE_CYCLE_SEC;
            if (removeIndexes.size() > 0) {
                // The whole hour uses the cycle of its first record.
                measureCycle = pulses.get(removeIndexes.get(0)).getMeasureCycle().intValue();
            }

            // Remove done data.
            for (int index = 0; index < removeIndexes.size(); index++)
                pulses.remove(0);

            // One slot per 10-minute block; -1 marks a block with no data.
            Long[] hourlyPulse = new Long[]{-1L, -1L, -1L, -1L, -1L, -1L};
            if (hourlyEntities.size() > 0) {
                hourlyPulse = extract10minPulsesFrom(fillHourPulses(hourlyEntities, measureCycle), measureCycle);
            }

            stepList.add(stepSum);
            calorieOutList.add(calorieOutSum);
            hourlyPulseList.add(hourlyPulse);
        }

        DailyActivityDto dto = new DailyActivityDto();
        // Reads the first record, so an empty list throws.
        dto.setDate(entities.get(0).getStartDate());
        dto.setSteps(stepList.toArray(new Long[]{}));
        dto.setExerciseCalorieOuts(calorieOutList.toArray(new Long[]{}));
        dto.setPulses(hourlyPulseList.toArray(new Long[][]{}));

        return dto;
    }

    public static Long[] fillHourPulses(List<WorkPulsesRecordEntity> entities, int measureCycle) {
        // Slots in an hour, e.g. 60 * (60/4) = 900 for a 4-second cycle. Integer division drops
        // the remainder for cycles that do not divide 60.
        int cycleCount = 60 * (60/measureCycle);
        Long[] hourPulses = new Long[cycleCount];
        for(int i = 0; i < hourPulses.length; i++) hourPulses[i] = -1L;

        for (WorkPulsesRecordEntity entity : entities) {
            String strPulse = entity.getPulse();
            if (strPulse == null) {
                continue;
            }

            List<Long> pulseList = new ArrayList<>();
            String[] strPulseList = strPulse.split(",");
            for (String pulse : strPulseList) {
                pulseList.add(Long.parseLong(pulse));
            }

            String[] divided = entity.getStartTime().split(":");
            int startMin = Integer.parseInt(divided[1]);
            int startSec = Integer.parseInt(divided[2]);
            // Slot index from seconds into the hour, e.g. "12:05:30" at 4 s gives 330/4 = 82.
            int startCycleIndex = (int)Math.floor((startMin * 60 + startSec)/measureCycle);

            divided = entity.getEndTime().split(":");
            int endMin = Integer.parseInt(divided[1]);
            int endSec = Integer.parseInt(divided[2]);
            int endCycleIndex = (int)Math.floor((endMin * 60 + endSec)/measureCycle);
            // An end at minute and second zero means the top of the next hour, so filling runs to
            // the last slot.
            if (endMin == 0 && endSec == 0) {
                endCycleIndex = hourPulses.length;
            }

            int listIndex = 0;
            // Values from the comma-separated string go into consecutive slots until either the
            // time range or the values run out; extra values are dropped.
            while (startCycleIndex < endCycleIndex && listIndex < pulseList.size()) {
                hourPulses[startCycleIndex] = pulseList.get(listIndex);
                startCycleIndex++;
                listIndex++;
            }
        }

        return hourPulses;
    }

    public static Long[] extract10minPulsesFrom(Long[] pulses, int measureCycle) {
        Long[] fixed10minPulses = {-1L, -1L, -1L, -1L, -1L, -1L};
        // Slots per 10-minute block, e.g. 600/4 = 150, so six blocks cover the 900 slots of an
        // hour.
        final int measurementNumber = 10 * 60 / measureCycle;

        for (int i = 0; i < 6; i++) {
            int sum = 0;
            int countedPulses = 0;

            for (int j = 0; j < measurementNumber; j++)
            {
                Long ppg = pulses[measurementNumber * i + j];
                // Only readings from 28 to 240 count toward the block average.
                boolean confirmed = (ppg != null) & ppg >= 28 && ppg <= 240;
                if (!confirmed) {
                    continue;
                }

                countedPulses++;
                sum += ppg;
            }

            if (countedPulses > 0) {
                // The average is rounded, e.g. 70 and 71 give 70.5, stored as 71.
                int pulse10mSum = countedPulses > 0 ? Math.round((float)sum / (float)countedPulses) : 0;
                fixed10minPulses[i] = (long)pulse10mSum;
            }
        }
        return fixed10minPulses;
    }

    /**
     * Each array entry is one measureCycle step from midnight of the date, in the default time
     * zone. Entries of zero or less emit nothing but still move the clock on.
     */
    public static List<HealthExerciseCalorieEntity> toExerciseCalorieEntities(List<DailyActivityDto> dailyActivities, int measureCycle) throws ParseException {
        List<HealthExerciseCalorieEntity> resultList = new ArrayList<>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        for (DailyActivityDto dto : dailyActivities) {
            Date start = sdf.parse(dto.getDate());

            for (Long value : dto.getExerciseCalorieOuts()) {
                Date end = HealthDateUtility.addSecond(start, measureCycle);

                if (value <= 0) {
                    start = end;
                    continue;
                }

                HealthExerciseCalorieEntity entity = new HealthExerciseCalorieEntity();
                entity.setStartDatetime(start);
                entity.setEndDatetime(end);
                entity.setValue(value.intValue());
                resultList.add(entity);

                start = end;
            }
        }

        return resultList;
    }

    public static List<HealthHeartRateEntity> toHeartRateEntities(List<DailyActivityDto> dailyActivities, int measureCycle) throws ParseException {
        List<HealthHeartRateEntity> resultList = new ArrayList<>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        for (DailyActivityDto dto : dailyActivities){
            Date startDatetime = sdf.parse(dto.getDate());

            // Time runs on by measureCycle for every entry across all hours, whether or not the
            // entry is kept; only values 1..253 are emitted.
            for (Long[] hourlyPulses : dto.getPulses()) {
                for (Long longPulse : hourlyPulses) {
                    int pulse = longPulse.intValue();
                    if (pulse > 0 && pulse < 254) {
                        HealthHeartRateEntity entity = new HealthHeartRateEntity();
                        entity.setDatetime(startDatetime);
                        entity.setValue(pulse);
                        resultList.add(entity);
                    }
                    startDatetime = HealthDateUtility.addSecond(startDatetime, measureCycle);
                }
            }
        }

        return resultList;
    }

    public static List<HealthStepEntity> toStepEntities(List<DailyActivityDto> dailyActivities, int measureCycle) throws ParseException {
        List<HealthStepEntity> resultList = new ArrayList<>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        for (DailyActivityDto dto : dailyActivities) {
            Date start = sdf.parse(dto.getDate());

            for (Long value : dto.getSteps()) {
                Date end = HealthDateUtility.addSecond(start, measureCycle);

                if (value <= 0) {
                    start = end;
                    continue;
                }

                HealthStepEntity entity = new HealthStepEntity();
                entity.setStartDatetime(start);
                entity.setEndDatetime(end);

                // Capped at ten steps per second of the cycle, e.g. 40 for a 4-second cycle.
                value = Math.min(value, measureCycle * 10);
                entity.setValue(value.intValue());
                resultList.add(entity);

                start = end;
            }
        }
        return resultList;
    }

    public static HealthWorkoutEntity toWorkoutEntity(WorkWorkoutRecordEntity entity) {
        HealthWorkoutEntity newEntity = new HealthWorkoutEntity();
        newEntity.setType(entity.getEvent());
        // The distance is cut to a whole number.
        newEntity.setTotalDistance(entity.getDistance().longValue());
        return newEntity;
    }

    // 数値を指定した桁数で四捨五入する
    private static float roundingByScale(float v, int scale) {
        // Going through String.valueOf keeps the float's short decimal form, so 72.45f becomes
        // 72.45 and rounds half up to 72.5 rather than using its binary expansion.
        BigDecimal b = new BigDecimal(String.valueOf(v));
        return b.setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
