#!/usr/bin/env python3
"""arouter-compiler 1.5.2 looks routes' fragments up as android.support.v4.app.Fragment; this app's
fragments are androidx ones. As the Android build's jetifier does for annotation processors, this
rewrites that class name to androidx.fragment.app.Fragment in the compiler's class files.
Usage: arouter-jetify.py IN.jar OUT.jar"""
import struct, sys, zipfile

OLD, NEW = b"android.support.v4.app.Fragment", b"androidx.fragment.app.Fragment"


def rewrite(data):
    count = struct.unpack(">H", data[8:10])[0]
    out, i, n = bytearray(data[:10]), 10, 1
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while n < count:
        tag = data[i]
        if tag == 1:
            length = struct.unpack(">H", data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + length]
            if text == OLD:
                text = NEW
            out += bytes([1]) + struct.pack(">H", len(text)) + text
            i += 3 + length
        else:
            out += data[i:i + 1 + sizes[tag]]
            i += 1 + sizes[tag]
        n += 2 if tag in (5, 6) else 1
    return bytes(out + data[i:])


with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2], "w", zipfile.ZIP_DEFLATED) as dst:
    for item in src.infolist():
        data = src.read(item.filename)
        dst.writestr(item, rewrite(data) if item.filename.endswith(".class") else data)
