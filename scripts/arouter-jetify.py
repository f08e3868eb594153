#!/usr/bin/env python3
"""ARouter 1.5.2 (compiler and api) names the support library's classes; this app has AndroidX.
As the Android build's jetifier does for such libraries, this rewrites those class names to
AndroidX's in the class files' constant pools (as class names, in descriptors and as strings).
Usage: arouter-jetify.py IN.jar OUT.jar   or   arouter-jetify.py --classes DIR (in place)"""
import os, struct, sys, zipfile

MAP = {
    "android/support/v4/app/Fragment": "androidx/fragment/app/Fragment",
    "android/support/v4/app/ActivityCompat": "androidx/core/app/ActivityCompat",
    "android/support/v4/app/ActivityOptionsCompat": "androidx/core/app/ActivityOptionsCompat",
    "android/support/annotation/NonNull": "androidx/annotation/NonNull",
    "android/support/annotation/Nullable": "androidx/annotation/Nullable",
    "android/support/annotation/RequiresApi": "androidx/annotation/RequiresApi",
}
PAIRS = [(a.encode(), b.encode()) for a, b in MAP.items()]
PAIRS += [(a.replace(b"/", b"."), b.replace(b"/", b".")) for a, b in PAIRS]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def rewrite(data):
    count = struct.unpack(">H", data[8:10])[0]
    out, i, n = bytearray(data[:10]), 10, 1
    while n < count:
        tag = data[i]
        if tag == 1:
            length = struct.unpack(">H", data[i + 1:i + 3])[0]
            text = data[i + 3:i + 3 + length]
            for old, new in PAIRS:
                text = text.replace(old + b";", new + b";") if old + b";" in text else text
                text = new if text == old else text
            out += bytes([1]) + struct.pack(">H", len(text)) + text
            i += 3 + length
        else:
            out += data[i:i + 1 + SIZES[tag]]
            i += 1 + SIZES[tag]
        n += 2 if tag in (5, 6) else 1
    return bytes(out + data[i:])


if sys.argv[1] == "--classes":
    for root, _, files in os.walk(sys.argv[2]):
        for name in files:
            if name.endswith(".class"):
                path = os.path.join(root, name)
                with open(path, "rb") as f:
                    data = f.read()
                new = rewrite(data)
                if new != data:
                    with open(path, "wb") as f:
                        f.write(new)
else:
    with zipfile.ZipFile(sys.argv[1]) as src, zipfile.ZipFile(sys.argv[2], "w", zipfile.ZIP_DEFLATED) as dst:
        for item in src.infolist():
            data = src.read(item.filename)
            dst.writestr(item, rewrite(data) if item.filename.endswith(".class") else data)
