CREATE TABLE IF NOT EXISTS save_location_records (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    arrival_at TEXT,
    depart_from TEXT,
    latitude REAL,
    longitude REAL,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
