CREATE TABLE IF NOT EXISTS work_estimation_graph_coordinate_record (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    coordinates_id INTEGER,
    date TEXT,
    weight TEXT,
    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
