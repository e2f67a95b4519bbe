CREATE TABLE IF NOT EXISTS work_exercise_records (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    id TEXT,
    start_date TEXT,
    start_time TEXT,
    end_date TEXT,
    end_time TEXT,
    type TEXT,
    exercise_calorie_out INTEGER,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
