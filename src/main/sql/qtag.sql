CREATE DATABASE IF NOT EXISTS qtag;

CREATE TABLE IF NOT EXISTS qtag.vendor (
    id BIGINT PRIMARY KEY,
    name VARCHAR(255),
    description TEXT
);

CREATE TABLE IF NOT EXISTS qtag.scripttemplate (
    id BIGINT PRIMARY KEY,
    name VARCHAR(255),
    category_id BIGINT,
    vendor_id BIGINT,
    url TEXT,
    html TEXT,
    pre TEXT,
    script TEXT,
    post TEXT,
    location_id BIGINT,
    position_id BIGINT,
    location_detail TEXT,
    description TEXT,
    image_url TEXT,
    async INT,
    uses_doc_write INT,
    private INT,
    sources_location VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS qtag.param (
    id BIGINT PRIMARY KEY,
    name VARCHAR(255),
    description TEXT,
    token VARCHAR(255),
    has_default_value INT,
    universalvar_id BIGINT,
    scripttemplate_id BIGINT,
    sources_location VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS qtag.universalvar (
    id BIGINT PRIMARY KEY,
    name VARCHAR(255),
    js_name VARCHAR(255),
    description TEXT
);
