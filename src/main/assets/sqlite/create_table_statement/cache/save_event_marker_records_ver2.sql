CREATE TABLE IF NOT EXISTS save_event_marker_records_ver2 (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    data_index INTEGER UNIQUE,
    daytime TEXT,
    pulse INTEGER,
    status TEXT,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
