CREATE TABLE IF NOT EXISTS cache_body_weight_records (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    id TEXT UNIQUE,
    date TEXT,
    value TEXT,
    bmi TEXT,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at_time TEXT
);
