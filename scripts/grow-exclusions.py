#!/usr/bin/env python3
"""Builds (mvn compile) and adds every source file that fails to excluded-sources.txt, until the
build compiles. Excluding a file can break the files that use it, hence the rounds.
Usage: python3 scripts/grow-exclusions.py [section]   (new entries go under '# <section>', default 'pending')
Extra mvn arguments: MVN_ARGS env (e.g. -o)."""
import os, re, subprocess, sys

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
listfile = os.path.join(root, "excluded-sources.txt")
section = sys.argv[1] if len(sys.argv) > 1 else "pending"
farm = os.path.join(root, "target", "src-active") + "/"
pat = re.compile(r"(?:file://)?(" + re.escape(farm) + r"[^\s:\[]+\.(?:java|kt))")


def source_of(path):
    real = os.path.realpath(path)
    return os.path.relpath(real, root)


for rnd in range(1, 60):
    res = subprocess.run(["mvn", "-B", "-q", "compile"] + os.environ.get("MVN_ARGS", "").split(),
                         cwd=root, capture_output=True, text=True)
    out = res.stdout + res.stderr
    if res.returncode == 0:
        print(f"round {rnd}: compiles")
        break
    bad = sorted({source_of(m.group(1)) for m in pat.finditer(out)})
    if not bad:
        print(out[-4000:])
        sys.exit("build fails with no file to exclude")
    text = open(listfile).read()
    head = f"# {section}\n"
    if head not in text:
        text = text.rstrip("\n") + "\n\n" + head
    i = text.index(head) + len(head)
    text = text[:i] + "".join(b + "\n" for b in bad) + text[i:]
    open(listfile, "w").write(text)
    print(f"round {rnd}: excluded {len(bad)} files")
