CREATE TABLE IF NOT EXISTS work_event_marker_records (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    etag TEXT,
    id TEXT,
    daytime TEXT,
    memo TEXT,
    feeling TEXT,
    pulse INTEGER,
    status TEXT,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
