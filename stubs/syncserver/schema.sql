CREATE TABLE note (id INTEGER PRIMARY KEY, user_id INTEGER, title VARCHAR(200), photo VARCHAR(200), updated_at VARCHAR(19), deleted_at VARCHAR(19));
CREATE TABLE note_item (id INTEGER PRIMARY KEY, note_id INTEGER, text VARCHAR(200), updated_at VARCHAR(19), deleted_at VARCHAR(19));
CREATE TABLE tag (id INTEGER PRIMARY KEY, name VARCHAR(50), updated_at VARCHAR(19));
INSERT INTO note VALUES (1, 1, 'shopping list', '', '2026-12-01 09:00:00', '');
INSERT INTO note VALUES (2, 2, 'ben''s plans', '', '2026-12-02 09:00:00', '');
INSERT INTO note_item VALUES (1, 1, 'milk', '2026-12-01 09:00:00', '');
INSERT INTO tag VALUES (1, 'urgent', '2026-12-01 09:00:00');
