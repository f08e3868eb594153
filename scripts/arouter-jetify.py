#!/usr/bin/env python3
"""arouter-compiler 1.5.2 looks routes' fragments up as android.support.v4.app.Fragment, and
arouter-api 1.5.2 starts activities through the support library's ActivityCompat and checks for its
Fragment; this app is built on AndroidX. As the Android build's jetifier does, this rewrites those
support-library names to their AndroidX classes in the compiler's class files (IN.jar to OUT.jar)
or in the api's class files in place (--dir DIR).
Usage: arouter-jetify.py IN.jar OUT.jar | arouter-jetify.py --dir DIR"""
import os, struct, sys, zipfile

NAMES = [(b"android.support.v4.app.Fragment", b"androidx.fragment.app.Fragment"),
         (b"android/support/v4/app/Fragment", b"androidx/fragment/app/Fragment"),
         (b"android/support/v4/app/ActivityCompat", b"androidx/core/app/ActivityCompat"),
         (b"android/support/v4/app/ActivityOptionsCompat", b"androidx/core/app/ActivityOptionsCompat"),
         (b"android/support/annotation/", b"androidx/annotation/")]


def rewrite(data):
    count = struct.unpack(">H", data[8:10])[0]
    out, i, n = bytearray(data[:10]), 10, 1
    sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while n < count:
        tag = data[i]
        if tag == 1:
            length = struct.unpack(">H", data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + length]
            for old, new in NAMES:
                text = text.replace(old, new)
            out += bytes([1]) + struct.pack(">H", len(text)) + text
            i += 3 + length
        else:
            out += data[i:i + 1 + sizes[tag]]
            i += 1 + sizes[tag]
        n += 2 if tag in (5, 6) else 1
    return bytes(out + data[i:])


if sys.argv[1] == "--dir":
    for folder, _, files in os.walk(sys.argv[2]):
        for name in files:
            if name.endswith(".class"):
                path = os.path.join(folder, name)
                with open(path, "rb") as f:
                    data = f.read()
                with open(path, "wb") as f:
                    f.write(rewrite(data))
else:
    with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2], "w", zipfile.ZIP_DEFLATED) as dst:
        for item in src.infolist():
            data = src.read(item.filename)
            dst.writestr(item, rewrite(data) if item.filename.endswith(".class") else data)
