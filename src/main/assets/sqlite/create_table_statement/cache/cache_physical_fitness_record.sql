CREATE TABLE IF NOT EXISTS cache_physical_fitness_record (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    hr_base INTEGER,
    hr_rest INTEGER,
    hr_max INTEGER,
    enable_flag TEXT,
    updated_at2 TEXT,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
