-- 业务对象模块的表（H2 / 兼容 SQL）
CREATE TABLE IF NOT EXISTS bo_def (
    id_ VARCHAR(64) NOT NULL PRIMARY KEY,
    name_ VARCHAR(200),
    code_ VARCHAR(100) NOT NULL,
    desc_ VARCHAR(500),
    type_id_ VARCHAR(64),
    bo_type_ VARCHAR(20),
    status_ VARCHAR(20),
    is_create_table_ CHAR(1),
    ds_alias_ VARCHAR(64),
    ds_name_ VARCHAR(200),
    pk_ VARCHAR(64),
    options_ VARCHAR(4000),
    data_format_ VARCHAR(20),
    version_ INT,
    is_main_ CHAR(1),
    state_ VARCHAR(20),
    create_by_ VARCHAR(64),
    create_time_ TIMESTAMP
);
CREATE TABLE IF NOT EXISTS bo_attr (
    id_ VARCHAR(64) NOT NULL PRIMARY KEY,
    def_id_ VARCHAR(64) NOT NULL,
    code_ VARCHAR(100) NOT NULL,
    name_ VARCHAR(200),
    desc_ VARCHAR(500),
    type_ VARCHAR(20),
    data_type_ VARCHAR(20),
    attr_length_ INT,
    precision_ INT,
    format_ VARCHAR(100),
    is_null_ CHAR(1),
    is_index_ CHAR(1),
    def_value_ VARCHAR(200),
    sn_ INT
);
CREATE TABLE IF NOT EXISTS bo_attr_column (
    id_ VARCHAR(64) NOT NULL PRIMARY KEY,
    def_id_ VARCHAR(64) NOT NULL,
    attr_code_ VARCHAR(100) NOT NULL,
    field_name_ VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS bo_def_rel (
    id_ VARCHAR(64) NOT NULL PRIMARY KEY,
    parent_id_ VARCHAR(64),
    sub_id_ VARCHAR(64),
    fk_ VARCHAR(100),
    from_attr_ VARCHAR(100),
    relation_ VARCHAR(20),
    path_ VARCHAR(1000)
);
CREATE TABLE IF NOT EXISTS bo_table (
    id_ VARCHAR(64) NOT NULL PRIMARY KEY,
    def_id_ VARCHAR(64),
    def_code_ VARCHAR(100),
    version_ INT,
    name_ VARCHAR(100),
    comment_ VARCHAR(200),
    ds_alias_ VARCHAR(64),
    is_external_ CHAR(1)
);
CREATE TABLE IF NOT EXISTS bo_column (
    id_ VARCHAR(64) NOT NULL PRIMARY KEY,
    table_id_ VARCHAR(64) NOT NULL,
    name_ VARCHAR(100),
    attr_code_ VARCHAR(100),
    comment_ VARCHAR(200),
    column_type_ VARCHAR(20),
    char_len_ INT,
    int_len_ INT,
    decimal_len_ INT,
    is_null_ CHAR(1),
    is_pk_ CHAR(1),
    is_fk_ CHAR(1),
    sn_ INT
);
CREATE TABLE IF NOT EXISTS bo_table_rel (
    id_ VARCHAR(64) NOT NULL PRIMARY KEY,
    parent_id_ VARCHAR(64),
    sub_id_ VARCHAR(64),
    fk_ VARCHAR(100),
    relation_ VARCHAR(20),
    path_ VARCHAR(1000)
);
CREATE TABLE IF NOT EXISTS bo_instance (
    id_ VARCHAR(64) NOT NULL PRIMARY KEY,
    def_id_ VARCHAR(64),
    data_ CLOB
);
CREATE TABLE IF NOT EXISTS bo_auto_number (
    id_ VARCHAR(64) NOT NULL PRIMARY KEY,
    alias_ VARCHAR(64) NOT NULL UNIQUE,
    regulation_ VARCHAR(200) NOT NULL,
    cur_value_ BIGINT DEFAULT 0 NOT NULL
);
