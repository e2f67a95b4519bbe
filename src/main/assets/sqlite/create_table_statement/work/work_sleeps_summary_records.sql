CREATE TABLE IF NOT EXISTS work_sleeps_summary_records (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    end_date TEXT UNIQUE,
    duration_l1 INTEGER,
    duration_l2 INTEGER,
    duration_l3 INTEGER,
    duration_l4 INTEGER,
    awake_duration INTEGER,
    min_pulse INTEGER,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
