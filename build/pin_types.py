"""Moves the attr and anim resource types to the type ids the first commit's R$ classes hold.

aapt 1 always gives attr the type id 0x01, while the first commit's R$ classes (androidx.recyclerview,
com.github.ag.floatingactionmenu) hold attr ids 0x7f03.... and anim ids 0x7f01.... (src/main/res/values/
public.xml pins anim to 0x03 and attr to 0x01). This swaps the two type ids in the resources apk
(resources.arsc and every compiled XML file) and in the generated R classes.
Usage: pin_types.py RESOURCES_APK R_SOURCE_DIR
"""
import os
import re
import struct
import sys
import zipfile

A, B = 0x01, 0x03  # the two type ids that trade places
REF_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference, dynamic attribute


def swap_id(res_id):
    if res_id >> 24 == 0x7f and (res_id >> 16) & 0xff in (A, B):
        return (res_id & 0xff00ffff) | ((B if (res_id >> 16) & 0xff == A else A) << 16)
    return res_id


def fix_u32(buf, off):
    struct.pack_into('<I', buf, off, swap_id(struct.unpack_from('<I', buf, off)[0]))


def fix_value(buf, off):  # a Res_value: size(2) res0(1) dataType(1) data(4)
    if buf[off + 3] in REF_TYPES:
        fix_u32(buf, off + 4)


def chunks(buf, start, end):
    while start < end:
        ctype, header_size, size = struct.unpack_from('<HHI', buf, start)
        yield start, ctype, header_size, size
        start += size


def fix_arsc(buf):
    _, table_header, _ = struct.unpack_from('<HHI', buf, 0)
    for pkg, ctype, header_size, size in chunks(buf, table_header, len(buf)):
        if ctype != 0x0200:
            continue
        type_strings = struct.unpack_from('<I', buf, pkg + 268)[0]
        offsets = pkg + type_strings + struct.unpack_from('<H', buf, pkg + type_strings + 2)[0]
        a, b = offsets + 4 * (A - 1), offsets + 4 * (B - 1)
        buf[a:a + 4], buf[b:b + 4] = buf[b:b + 4], buf[a:a + 4]
        for c, ct, hs, sz in chunks(buf, pkg + header_size, pkg + size):
            if ct in (0x0201, 0x0202) and buf[c + 8] in (A, B):
                buf[c + 8] = B if buf[c + 8] == A else A
            if ct != 0x0201:
                continue
            count, entries_start = struct.unpack_from('<II', buf, c + 12)
            for i in range(count):
                entry_off = struct.unpack_from('<I', buf, c + hs + 4 * i)[0]
                if entry_off == 0xFFFFFFFF:
                    continue
                e = c + entries_start + entry_off
                entry_size, flags = struct.unpack_from('<HH', buf, e)
                if flags & 0x0001:  # a bag: parent, count, then (name, value) pairs
                    fix_u32(buf, e + 8)
                    for j in range(struct.unpack_from('<I', buf, e + 12)[0]):
                        fix_u32(buf, e + entry_size + 12 * j)
                        fix_value(buf, e + entry_size + 12 * j + 4)
                else:
                    fix_value(buf, e + entry_size)


def fix_xml(buf):
    _, header_size, size = struct.unpack_from('<HHI', buf, 0)
    for c, ct, hs, sz in chunks(buf, header_size, size):
        if ct == 0x0180:  # resource map
            for off in range(c + hs, c + sz, 4):
                fix_u32(buf, off)
        elif ct == 0x0102:  # start element
            attr_start, attr_size, attr_count = struct.unpack_from('<HHH', buf, c + hs + 8)
            for i in range(attr_count):
                fix_value(buf, c + hs + attr_start + i * attr_size + 12)
        elif ct == 0x0104:  # CDATA
            fix_value(buf, c + hs + 4)


def main(apk, r_dir):
    with zipfile.ZipFile(apk) as z:
        entries = [(info, bytearray(z.read(info))) for info in z.infolist()]
    for info, data in entries:
        if info.filename == 'resources.arsc':
            fix_arsc(data)
        elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
            fix_xml(data)
    with zipfile.ZipFile(apk, 'w') as z:
        for info, data in entries:
            z.writestr(info, bytes(data))
    pattern = re.compile(r'0x7f0([13])([0-9a-f]{4})')
    for root, _, files in os.walk(r_dir):
        for name in files:
            path = os.path.join(root, name)
            with open(path) as f:
                text = f.read()
            with open(path, 'w') as f:
                f.write(pattern.sub(lambda m: '0x7f0%s%s' % ('3' if m.group(1) == '1' else '1', m.group(2)), text))


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
