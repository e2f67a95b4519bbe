CREATE TABLE IF NOT EXISTS twitter_records (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    account_name TEXT UNIQUE,
    profile_pic BLOB,
    access_token TEXT,
    secret_token TEXT,
    selected INTEGER,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
