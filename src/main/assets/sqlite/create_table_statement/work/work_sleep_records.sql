CREATE TABLE IF NOT EXISTS work_sleep_records (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    etag TEXT UNIQUE,
    id TEXT,
    start_date TEXT,
    start_time TEXT,
    end_date TEXT,
    end_time TEXT,
    duration_l1 INTEGER,
    duration_l2 INTEGER,
    duration_l3 INTEGER,
    duration_l4 INTEGER,
    awake_duration INTEGER,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    min_pulse INTEGER
);
