CREATE TABLE IF NOT EXISTS form_def (
    id_ VARCHAR(64) PRIMARY KEY,
    code_ VARCHAR(100),
    name_ VARCHAR(200),
    bo_code_ VARCHAR(100),
    bo_version_ INT
);
