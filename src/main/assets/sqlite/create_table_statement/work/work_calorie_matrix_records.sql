CREATE TABLE IF NOT EXISTS work_calorie_matrix_records (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    meal_time_zone TEXT,
    heavy INTEGER,
    normal INTEGER,
    light INTEGER,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
