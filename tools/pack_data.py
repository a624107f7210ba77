#!/usr/bin/env python3
"""Packs the game data sources into the one archive the game opens (raw resource dq1data).

Usage: python3 tools/pack_data.py SRC_DIR OUT_FILE

Archive (big-endian): u16 N; N x {u16 len; UTF-8 name}; u16 N; N x u32 size; the entries back
to back. Entries built from SRC_DIR:
  text_data.txt -> stringDataEn.bin   text_map.txt -> stringMapEn.bin
  events.txt    -> event.bin          name_keys.txt -> nameEn.bin
  maps/*.txt    -> NAME.map for each name on the file's "names" line
  img/*         -> copied under their own file names
The text sources describe their formats at their tops. A map file is a list of commands:
  names N...          the entry names it is written under (NAME.map)
  size W H            W x H cells (each at most 255)
  cell C T V A K      character C stands for a cell: tile T, variant V, attribute A, walk flag K
  fill C [X0 Y0 X1 Y1], box C [X0 Y0 X1 Y1]   fill or outline a rectangle (default: the map)
  put C X Y [X Y...], row Y CHARS              single cells, or a row from x=0
and is written as a 256-byte header (u32 LE width, u32 LE height, zeros) and 4 bytes a cell.
"""
import os
import re
import struct
import sys

GROUPED = {0, 1, 2, 3, 4, 13, 15}


def lines(path):
    with open(path, encoding="utf-8") as f:
        for no, line in enumerate(f, 1):
            line = line.rstrip("\n")
            if line.strip() and not line.startswith("#"):
                yield no, line


def expand(line, base):
    """'*N text' gives N copies of text; {i} in a line becomes its index in the section."""
    m = re.match(r"\*(\d+) (.*)", line)
    count, text = m.groups() if m else (1, line)
    return [text.replace("{i}", str(base + i)) for i in range(int(count))]


def string_table(path, count, grouped):
    sections = {}
    cur = None
    for no, line in lines(path):
        if line.startswith("== "):
            cur = int(line[3:])
            sections[cur] = []
        else:
            for text in expand(line, len(sections[cur])):
                text = text.replace("\\n", "\n")
                sections[cur].append(text.split(" | ") if cur in grouped else [text])
    out = struct.pack(">H", count)
    for s in range(count):
        rows = sections.get(s)
        if not rows:
            raise SystemExit("%s: section %d is missing or empty" % (path, s))
        out += struct.pack(">H", sum(len(r) for r in rows))
        for r in rows:
            if s in grouped:
                out += struct.pack(">H", len(r))
            for text in r:
                b = text.encode("utf-8")
                out += struct.pack(">H", len(b)) + b + b"\0"
    return out


def events(path):
    sys_ev, map_ev, cur = {}, {}, None
    for no, line in lines(path):
        line = line.split("#", 1)[0].strip()
        if line.startswith("["):
            f = line.strip("[]").split()
            cur = (sys_ev if f[0] == "sys" else map_ev.setdefault(int(f[1]), {})).setdefault(int(f[-1]), [])
        elif line:
            cur.append([int(v, 0) for v in line.split()])

    def table(evs):
        n = max(list(evs) + [-1]) + 1
        out = struct.pack("<H", n)
        for e in range(n):
            rows = evs.get(e, [])
            out += struct.pack("<H", len(rows))
            for r in rows:
                out += struct.pack("<H%dh" % len(r), len(r), *r)
        return out

    n = max(list(map_ev) + [34]) + 1
    out = table(sys_ev) + struct.pack("<H", n)
    for m in range(n):
        out += table(map_ev.get(m, {}))
    return out


def name_keys(path):
    pages = [line.split(" ", 1) for no, line in lines(path)]
    out = struct.pack(">H", len(pages))
    for label, keys in pages:
        out += label.encode("utf-8") + b"\0"
    for label, keys in pages:
        out += struct.pack(">H", len(keys)) + b"".join(k.encode("utf-8") + b"\0" for k in keys)
    return out


def map_cells(path):
    cells, names, grid = {}, [], None
    for no, line in lines(path):
        f = line.split()
        op = f[0]
        if op == "names":
            names = f[1:]
        elif op == "size":
            w, h = int(f[1]), int(f[2])
            grid = [[(0, 0, 0, 1)] * w for _ in range(h)]
        elif op == "cell":
            cells[f[1]] = tuple(int(v) for v in f[2:6])
        elif op in ("fill", "box"):
            x0, y0, x1, y1 = [int(v) for v in f[2:6]] if len(f) > 2 else (0, 0, w - 1, h - 1)
            for y in range(y0, y1 + 1):
                for x in range(x0, x1 + 1):
                    if op == "fill" or x in (x0, x1) or y in (y0, y1):
                        grid[y][x] = cells[f[1]]
        elif op == "put":
            v = [int(n) for n in f[2:]]
            for x, y in zip(v[0::2], v[1::2]):
                grid[y][x] = cells[f[1]]
        elif op == "row":
            y = int(f[1])
            for x, c in enumerate(f[2]):
                grid[y][x] = cells[c]
        else:
            raise SystemExit("%s:%d: unknown line" % (path, no))
    data = struct.pack("<II", w, h).ljust(256, b"\0")
    data += b"".join(bytes(c) for row in grid for c in row)
    return [(n + ".map", data) for n in names]


def main(src, out_file):
    entries = [
        ("stringDataEn.bin", string_table(os.path.join(src, "text_data.txt"), 17, GROUPED)),
        ("stringMapEn.bin", string_table(os.path.join(src, "text_map.txt"), 35, set(range(35)))),
        ("event.bin", events(os.path.join(src, "events.txt"))),
        ("nameEn.bin", name_keys(os.path.join(src, "name_keys.txt"))),
    ]
    for name in sorted(os.listdir(os.path.join(src, "maps"))):
        entries += map_cells(os.path.join(src, "maps", name))
    for name in sorted(os.listdir(os.path.join(src, "img"))):
        with open(os.path.join(src, "img", name), "rb") as f:
            entries.append((name, f.read()))
    out = struct.pack(">H", len(entries))
    for name, data in entries:
        b = name.encode("utf-8")
        out += struct.pack(">H", len(b)) + b
    out += struct.pack(">H", len(entries))
    out += b"".join(struct.pack(">I", len(data)) for name, data in entries)
    out += b"".join(data for name, data in entries)
    os.makedirs(os.path.dirname(os.path.abspath(out_file)), exist_ok=True)
    with open(out_file, "wb") as f:
        f.write(out)


if __name__ == "__main__":
    if len(sys.argv) != 3:
        raise SystemExit(__doc__)
    main(sys.argv[1], sys.argv[2])
