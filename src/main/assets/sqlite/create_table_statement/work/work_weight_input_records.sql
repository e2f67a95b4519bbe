CREATE TABLE IF NOT EXISTS work_weight_input_records (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    date TEXT,
    weight_id TEXT,
    weight TEXT,
    fat_id TEXT,
    fat TEXT,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
