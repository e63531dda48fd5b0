#!/usr/bin/env python3
# Genera src/main/assets/cuba.map: un mapa mapsforge (formato binario version 3) de La Habana,
# en blanco (tierra, sin POIs ni vias), segun la especificacion publicada del formato.
# Uso: python3 src/main/mapa/generar_mapa.py   (solo biblioteca estandar)
import math
import os
import struct

# Caja del mapa en grados: lat min, lon min, lat max, lon max
CAJA = (22.95, -82.55, 23.20, -82.10)
# Posicion y zoom inicial (centro de La Habana)
INICIO = (23.1136, -82.3666)
ZOOM_INICIO = 12
# Intervalos de zoom: (zoom base, zoom minimo, zoom maximo), uno por sub-archivo
INTERVALOS = ((5, 0, 7), (10, 8, 11), (14, 12, 21))
FECHA = 1546300800000  # 2019-01-01 en milisegundos: la salida no cambia de una vez a otra

SALIDA = os.path.join(os.path.dirname(os.path.abspath(__file__)), os.pardir, "assets", "cuba.map")


def micro(grados):
    return int(round(grados * 1000000))


def texto(s):
    # Cadena UTF-8 precedida de su longitud como entero variable sin signo
    b = s.encode("utf-8")
    return varint(len(b)) + b


def varint(n):
    salida = bytearray()
    while n >= 0x80:
        salida.append((n & 0x7f) | 0x80)
        n >>= 7
    salida.append(n)
    return bytes(salida)


def tileX(lon, zoom):
    # Igual que MercatorProjection.longitudeToTileX de mapsforge
    return int(min(max((lon + 180) / 360 * (256 << zoom) / 256, 0), 2 ** zoom - 1))


def tileY(lat, zoom):
    # Igual que MercatorProjection.latitudeToTileY de mapsforge
    s = math.sin(lat * math.pi / 180)
    tam = 256 << zoom
    y = min(max((0.5 - math.log((1 + s) / (1 - s)) / (4 * math.pi)) * tam, 0), tam)
    return int(min(max(y / 256, 0), 2 ** zoom - 1))


def subArchivo(base):
    # Indice de tiles (5 bytes cada uno, desplazamiento relativo al sub-archivo, bit de agua 0x80
    # en cero = tierra). Todos apuntan al final del indice: cada tile tiene tamano cero y el lector
    # lo trata como vacio.
    lat_min, lon_min, lat_max, lon_max = [micro(v) / 1000000.0 for v in CAJA]
    ancho = tileX(lon_max, base) - tileX(lon_min, base) + 1
    alto = tileY(lat_min, base) - tileY(lat_max, base) + 1
    total = ancho * alto * 5
    return struct.pack(">q", total)[3:] * (ancho * alto)


def main():
    sub_archivos = [subArchivo(base) for base, _, _ in INTERVALOS]

    # Cabecera despues del campo de tamano; los sub-archivos se ubican con direcciones absolutas
    def cabecera(tam_archivo, direcciones):
        c = struct.pack(">iqq", 3, tam_archivo, FECHA)
        c += struct.pack(">iiii", *[micro(v) for v in CAJA])
        c += struct.pack(">h", 256) + texto("Mercator")
        c += struct.pack(">B", 0x40 | 0x20)  # banderas: posicion inicial y zoom inicial
        c += struct.pack(">iib", micro(INICIO[0]), micro(INICIO[1]), ZOOM_INICIO)
        c += struct.pack(">hh", 0, 0)  # etiquetas de POIs y de vias: ninguna
        c += struct.pack(">b", len(INTERVALOS))
        for (base, minimo, maximo), dir_, sub in zip(INTERVALOS, direcciones, sub_archivos):
            c += struct.pack(">bbbqq", base, minimo, maximo, dir_, len(sub))
        return c

    tam_cabecera = len(cabecera(0, [0] * len(INTERVALOS)))
    direcciones = []
    pos = 20 + 4 + tam_cabecera
    for sub in sub_archivos:
        direcciones.append(pos)
        pos += len(sub)
    datos = b"mapsforge binary OSM" + struct.pack(">i", tam_cabecera) + cabecera(pos, direcciones)
    datos += b"".join(sub_archivos)
    with open(SALIDA, "wb") as f:
        f.write(datos)
    print("%s: %d bytes" % (os.path.normpath(SALIDA), len(datos)))


if __name__ == "__main__":
    main()
