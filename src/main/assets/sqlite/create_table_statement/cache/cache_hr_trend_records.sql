CREATE TABLE IF NOT EXISTS cache_hr_trend_records (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    id TEXT,
    day TEXT,
    memo TEXT,
    physical_cond TEXT,
    etag TEXT,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
