-- Base de datos principal de HabanaTrans (assets/habanatrans.db): esquema y una muestra pequeña.
-- La construye construir.sh. Las consultas están en res/values/sql.xml.

PRAGMA page_size = 1024;
-- Configuración, leída por la columna valor: versión (yyyyMMdd...), vencimiento y rutas
-- actualizadas (enteros yyyyMMdd, ya pasados).
CREATE TABLE configuracion (nombre TEXT PRIMARY KEY, valor);
INSERT INTO configuracion VALUES ('version', '20180315v1');
INSERT INTO configuracion VALUES ('expiracion', 20190101);
INSERT INTO configuracion VALUES ('rutas_actualizadas', 20180401);

-- Terminales; telefono separa los números con ';'. El id es el del color en Utils.ColoresTerminal.
CREATE TABLE terminales (id INTEGER PRIMARY KEY, nombre TEXT, direccion TEXT, telefono TEXT,
    latitud REAL, longitud REAL, rutas TEXT);
INSERT INTO terminales VALUES (1, 'San Agustín', 'Calle 250 y Avenida 51, La Lisa', '7-262-1010', 23.0702, -82.4455, 'A12');
INSERT INTO terminales VALUES (48, 'Lawton', 'Calle Dolores y Porvenir, Diez de Octubre', '7-698-3311;7-698-3312', 23.0941, -82.3478, 'P2');
INSERT INTO terminales VALUES (62, 'Palatino', 'Calzada de Palatino y Recreo, Cerro', '7-640-2525', 23.1012, -82.3769, 'A45');
INSERT INTO terminales VALUES (79, 'Playa', 'Calle 31 y 84, Playa', '7-203-4444', 23.1087, -82.4298, 'P1');

-- Recorridos. operador: 1 principal, 2 alimentadora, 3 ruteros, 4 tren, 5 boteros,
-- 6 HabanaBusTur. estado: 1 nueva, 2 actualizada. id_terminal 1000 ruteros, 300 HabanaBusTur.
CREATE TABLE recorridos (_id INTEGER PRIMARY KEY, ruta TEXT, origen TEXT, destino TEXT,
    calles_ida TEXT, calles_regreso TEXT, id_terminal INTEGER, operador INTEGER, tarifa REAL,
    estado INTEGER, palabras_claves TEXT, orden INTEGER);
INSERT INTO recorridos VALUES (1, 'P1', 'Playa', 'Habana Vieja',
    'Quinta Avenida, Calle 23, Infanta, Reina', 'Prado, Malecón, Calle 23, Quinta Avenida',
    79, 1, 0.4, 1, 'p1 playa vedado coppelia habana vieja capitolio', 1);
INSERT INTO recorridos VALUES (2, 'P2', 'La Víbora', 'Vedado',
    'Calzada de 10 de Octubre, Vía Blanca, Calzada del Cerro, Calle 23',
    'Calle 23, Calzada del Cerro, Vía Blanca, Calzada de 10 de Octubre',
    48, 1, 0.4, 2, 'p2 vibora cerro vedado coppelia', 2);
INSERT INTO recorridos VALUES (3, 'A45', 'Cerro', 'Capitolio', 'Calzada del Cerro, Reina, Amistad',
    'Dragones, Reina, Calzada del Cerro', 62, 2, 0.4, 0, 'a45 cerro tulipan capitolio fraternidad', 1);
INSERT INTO recorridos VALUES (4, 'A12', 'Marianao', 'Plaza', 'Calle 51, Avenida 41, Paseo',
    'Paseo, Avenida 41, Calle 51', 1, 2, 0.4, 2, 'a12 marianao paseo plaza revolucion', 2);
INSERT INTO recorridos VALUES (5, 'R1', 'Marianao', 'Vedado', 'Calle 51, Quinta Avenida, Calle 23',
    'Calle 23, Quinta Avenida, Calle 51', 1000, 3, 5.0, 1, 'r1 rutero marianao playa vedado', 1);
INSERT INTO recorridos VALUES (6, 'Boyeros', 'Estación Central', 'Rancho Boyeros',
    'Sale a las 8:00 am y regresa a las 4:00 pm', '', 0, 4, 1.0, 0, 'tren boyeros estacion central tulipan', 1);
INSERT INTO recorridos VALUES (7, 'Línea', 'Parque de la Fraternidad', 'Playa',
    'Neptuno, Calle 23, Quinta Avenida', 'Quinta Avenida, Calle 23, Neptuno',
    0, 5, 20.0, 0, 'botero linea fraternidad vedado playa', 1);
INSERT INTO recorridos VALUES (8, 'Guanabacoa', 'Parque de la Fraternidad', 'Guanabacoa',
    'Túnel de La Habana, Vía Blanca', 'Vía Blanca, Túnel de La Habana',
    0, 5, 25.0, 0, 'botero guanabacoa tunel', 2);
INSERT INTO recorridos VALUES (9, 'T1', 'Parque Central', 'Plaza de la Revolución',
    'Prado, Malecón, Calle 23, Paseo', 'Paseo, Avenida Independencia, Prado',
    300, 6, 10.0, 0, 't1 habanabustur parque central plaza', 1);

-- Paradas; estacion 1 son las estaciones del tren (direccion: trasbordos).
CREATE TABLE paradas (id INTEGER PRIMARY KEY, nombre TEXT, direccion TEXT, latitud REAL,
    longitud REAL, estacion INTEGER NOT NULL DEFAULT 0);
INSERT INTO paradas VALUES (1, 'Parque de la Fraternidad', 'Amistad y Dragones, Centro Habana', 23.1347, -82.3602, 0);
INSERT INTO paradas VALUES (2, 'Capitolio', 'Prado y Dragones, Habana Vieja', 23.1352, -82.3589, 0);
INSERT INTO paradas VALUES (3, 'Coppelia', 'Calle 23 y L, Vedado', 23.1393, -82.3828, 0);
INSERT INTO paradas VALUES (4, 'Calle 23 y G', 'Calle 23 y Avenida de los Presidentes, Vedado', 23.1377, -82.3931, 0);
INSERT INTO paradas VALUES (5, 'Paseo y Zapata', 'Paseo y Zapata, Plaza', 23.1286, -82.3992, 0);
INSERT INTO paradas VALUES (6, 'Ciudad Deportiva', 'Vía Blanca y Rancho Boyeros, Cerro', 23.1006, -82.3801, 0);
INSERT INTO paradas VALUES (7, 'Cerro y Tulipán', 'Calzada del Cerro y Tulipán, Cerro', 23.1147, -82.3787, 0);
INSERT INTO paradas VALUES (8, 'La Víbora', 'Calzada de 10 de Octubre y Santa Catalina', 23.0871, -82.3664, 0);
INSERT INTO paradas VALUES (9, 'Quinta y 42', 'Quinta Avenida y Calle 42, Playa', 23.1118, -82.4231, 0);
INSERT INTO paradas VALUES (10, 'Marianao', 'Calle 51 y 100, Marianao', 23.0829, -82.4302, 0);
INSERT INTO paradas VALUES (11, 'Plaza de la Revolución', 'Paseo e Independencia, Plaza', 23.1226, -82.3866, 0);
INSERT INTO paradas VALUES (12, 'Parque Central', 'Prado y Neptuno, Centro Habana', 23.137, -82.359, 0);
INSERT INTO paradas VALUES (13, 'Hotel Nacional', 'Calle 21 y O, Vedado', 23.1425, -82.381, 0);
INSERT INTO paradas VALUES (20, 'Estación Central', 'P1, A45', 23.1291, -82.3557, 1);
INSERT INTO paradas VALUES (21, 'Tulipán', 'P2, A45', 23.1163, -82.3815, 1);
INSERT INTO paradas VALUES (22, 'Rancho Boyeros', 'Ninguno', 23.0702, -82.4003, 1);

-- Paradas de cada recorrido: tipo_recorrido 1 ida, 2 regreso; posicion desde 1.
CREATE TABLE recorrido_parada (id_ruta INTEGER, id_parada INTEGER, tipo_recorrido INTEGER,
    posicion INTEGER, PRIMARY KEY (id_ruta, tipo_recorrido, posicion));
INSERT INTO recorrido_parada VALUES (1, 9, 1, 1), (1, 4, 1, 2), (1, 3, 1, 3), (1, 1, 1, 4),
    (1, 2, 2, 1), (1, 13, 2, 2), (1, 3, 2, 3), (1, 9, 2, 4);
INSERT INTO recorrido_parada VALUES (2, 8, 1, 1), (2, 6, 1, 2), (2, 7, 1, 3), (2, 3, 1, 4),
    (2, 3, 2, 1), (2, 7, 2, 2), (2, 6, 2, 3), (2, 8, 2, 4);
INSERT INTO recorrido_parada VALUES (3, 7, 1, 1), (3, 1, 1, 2), (3, 2, 2, 1), (3, 7, 2, 2);
INSERT INTO recorrido_parada VALUES (4, 10, 1, 1), (4, 5, 1, 2), (4, 11, 1, 3),
    (4, 11, 2, 1), (4, 5, 2, 2), (4, 10, 2, 3);
INSERT INTO recorrido_parada VALUES (5, 10, 1, 1), (5, 9, 1, 2), (5, 5, 1, 3), (5, 4, 1, 4),
    (5, 4, 2, 1), (5, 5, 2, 2), (5, 9, 2, 3), (5, 10, 2, 4);
INSERT INTO recorrido_parada VALUES (6, 20, 1, 1), (6, 21, 1, 2), (6, 22, 1, 3);
INSERT INTO recorrido_parada VALUES (9, 12, 1, 1), (9, 13, 1, 2), (9, 4, 1, 3), (9, 11, 1, 4);

-- Líneas como MULTILINESTRING((lon lat,lon lat),(...)). sentido: 2 ida, 3 regreso, 5 boteros,
-- 6 HabanaBusTur (que también dibuja 2 y 3).
CREATE TABLE lineas (id_ruta INTEGER, sentido INTEGER, geom TEXT, PRIMARY KEY (id_ruta, sentido));
INSERT INTO lineas VALUES
 (1, 2, 'MULTILINESTRING((-82.4231 23.1118,-82.41 23.12,-82.3931 23.1377),(-82.3931 23.1377,-82.3828 23.1393,-82.3602 23.1347))'),
 (1, 3, 'MULTILINESTRING((-82.3589 23.1352,-82.381 23.1425,-82.3828 23.1393,-82.4231 23.1118))'),
 (2, 2, 'MULTILINESTRING((-82.3664 23.0871,-82.3801 23.1006,-82.3787 23.1147,-82.3828 23.1393))'),
 (2, 3, 'MULTILINESTRING((-82.3828 23.1393,-82.3787 23.1147,-82.3801 23.1006,-82.3664 23.0871))'),
 (3, 2, 'MULTILINESTRING((-82.3787 23.1147,-82.3602 23.1347))'),
 (3, 3, 'MULTILINESTRING((-82.3589 23.1352,-82.3787 23.1147))'),
 (4, 2, 'MULTILINESTRING((-82.4302 23.0829,-82.3992 23.1286,-82.3866 23.1226))'),
 (4, 3, 'MULTILINESTRING((-82.3866 23.1226,-82.3992 23.1286,-82.4302 23.0829))'),
 (5, 2, 'MULTILINESTRING((-82.4302 23.0829,-82.4231 23.1118,-82.3992 23.1286,-82.3931 23.1377))'),
 (5, 3, 'MULTILINESTRING((-82.3931 23.1377,-82.3992 23.1286,-82.4231 23.1118,-82.4302 23.0829))'),
 (7, 5, 'MULTILINESTRING((-82.3602 23.1347,-82.3828 23.1393,-82.3931 23.1377),(-82.3931 23.1377,-82.4231 23.1118))'),
 (9, 6, 'MULTILINESTRING((-82.359 23.137,-82.381 23.1425,-82.3931 23.1377,-82.3866 23.1226,-82.359 23.137))'),
 (9, 2, 'MULTILINESTRING((-82.359 23.137,-82.381 23.1425,-82.3931 23.1377))'),
 (9, 3, 'MULTILINESTRING((-82.3931 23.1377,-82.3866 23.1226,-82.359 23.137))');

-- Destinos de los boteros.
CREATE TABLE destinos (id INTEGER PRIMARY KEY, id_ruta INTEGER, nombre TEXT, direccion TEXT,
    latitud REAL, longitud REAL, descripcion TEXT);
INSERT INTO destinos VALUES (1, 7, 'Coppelia', 'Calle 23 y L, Vedado', 23.1393, -82.3828, 'Se baja frente a la heladería.');
INSERT INTO destinos VALUES (2, 7, 'Calle 23 y G', 'Calle 23 y Avenida de los Presidentes', 23.1377, -82.3931, 'Para en la esquina.');
INSERT INTO destinos VALUES (3, 7, 'Quinta y 42', 'Quinta Avenida y Calle 42, Playa', 23.1118, -82.4231, 'Final del recorrido.');
