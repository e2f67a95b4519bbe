CREATE TABLE IF NOT EXISTS work_pulses_summary_records (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    date TEXT UNIQUE,
    exercise_calorie_out INTEGER,
    total_calorie_out INTEGER,
    below_zone_duration INTEGER,
    fat_burn_zone_duration INTEGER,
    aerobic_zone_duration INTEGER,
    anaerobic_zone_duration INTEGER,
    maximum_zone_duration INTEGER,
    step INTEGER,
    distance INTEGER,
    physical_high_stress_duration INTEGER,
    physical_low_stress_duration INTEGER,
    mental_high_stress_duration INTEGER,
    mental_low_stress_duration INTEGER,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
