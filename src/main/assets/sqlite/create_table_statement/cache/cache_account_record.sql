CREATE TABLE IF NOT EXISTS cache_account_record (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    login_id TEXT,
    email_address TEXT,
    language TEXT,
    time_zone TEXT,
    date_time_format TEXT,
    country TEXT,
    sex TEXT,
    date_of_birth TEXT,
    unit_system TEXT,
    time_style TEXT,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    sensing_id INTEGER,
    email_address_verified INTEGER,
    registration_completed INTEGER
);
