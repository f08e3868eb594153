#!/usr/bin/env python3
"""Writes the R of each of the app's module packages (scripts/r-packages.txt) from the app's R.
The modules' resources shared one namespace, except where a hidden name (a, s, B0...) stood for a
different resource in each module: a resource named <module key>__<name> (key: the package after
com.ralvalia.groot. or com.xiaomi., dots as _, e.g. sport_ui__s) is that module's <name>.
usage: module-r.py <generated R dir> <r-packages.txt>"""
import os, re, sys

gen, packages = sys.argv[1], sys.argv[2]
app = open(os.path.join(gen, "com/ralvalia/groot/R.java")).read().split("\n")
field = re.compile(r"^(\s*public static final int )(\w+)(\s*=\s*)(0x[0-9a-fA-F]+|\d+)(;.*)$")
for pkg in open(packages).read().split():
    key = re.sub(r"^(com\.ralvalia\.groot|com\.xiaomi)\.", "", pkg).replace(".", "_") + "__"
    overrides, kind = {}, None
    for line in app:
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
        f = field.match(line)
        if f and f.group(2).startswith(key):
            overrides.setdefault(kind, {})[f.group(2)[len(key):]] = f.group(4)
    out, kind, seen = [], None, set()
    for line in app:
        if line.startswith("package "):
            line = "package %s;" % pkg
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind, seen = m.group(1), set()
        f = field.match(line)
        if f and f.group(2) in overrides.get(kind, {}):
            line = f.group(1) + f.group(2) + f.group(3) + overrides[kind][f.group(2)] + f.group(5)
            seen.add(f.group(2))
        if kind and line.strip() == "}" and kind in overrides:
            for name, value in overrides[kind].items():
                if name not in seen:
                    out.append("        public static final int %s=%s;" % (name, value))
            kind = None
        out.append(line)
    d = os.path.join(gen, pkg.replace(".", "/"))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "R.java"), "w").write("\n".join(out))
