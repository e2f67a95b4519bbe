CREATE TABLE IF NOT EXISTS work_goal_record (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    start_date TEXT,
    end_date TEXT,
    weight TEXT,
    fat TEXT,
    waist TEXT,
    bmi TEXT,
    calorie_in INTEGER,
    calorie_out INTEGER,
    zone_duration INTEGER,
    step INTEGER,
    sleep_duration INTEGER,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at_time TEXT
);
