CREATE TABLE IF NOT EXISTS cache_event_marker_records (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    etag TEXT UNIQUE,
    id TEXT,
    daytime TEXT UNIQUE,
    memo TEXT,
    feeling TEXT,
    pulse INTEGER,
    status TEXT,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
