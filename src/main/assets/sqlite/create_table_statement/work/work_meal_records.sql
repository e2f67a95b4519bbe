CREATE TABLE IF NOT EXISTS work_meal_records (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    id TEXT,
    date TEXT,
    start_time TEXT,
    type TEXT,
    amount TEXT,
    calorie_in INTEGER,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
