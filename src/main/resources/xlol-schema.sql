-- Local database of xlol, as the local-DB library reads it.
-- One copartner row for each IP that the copartner may call from.
CREATE TABLE IF NOT EXISTS copartner (
	cp_id VARCHAR(32) NOT NULL,
	password VARCHAR(64),
	ip VARCHAR(45) NOT NULL,
	PRIMARY KEY (cp_id, ip)
);

-- Customer number to customer ID, with the time the row was last updated.
CREATE TABLE IF NOT EXISTS customer_map (
	customer_no VARCHAR(64) NOT NULL PRIMARY KEY,
	customer_id VARCHAR(64) NOT NULL,
	update_time TIMESTAMP NOT NULL
);
