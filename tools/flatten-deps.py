#!/usr/bin/env python3
"""Flatten an Android (AAR) dependency graph into an explicit Maven dependency list.

Why: POMs published by Gradle for many Android libraries (material 1.4.0, filepicker,
materialish-progress, older androidx ...) declare their AAR dependencies without
<type>aar</type>, so Maven asks for a .jar that does not exist. The fix is to declare
every AAR of the graph directly with <type>aar</type> and exclude all transitives.

Usage: flatten-deps.py SEEDS_FILE > deps.xml
SEEDS_FILE lines: groupId:artifactId:version[:type][!]   ('!' = force this version)
                  '#' comments allowed. Unforced GAs get the highest version seen
                  (Gradle-like 'highest wins'); forced ones keep their version.
Exclude a GA from the output with a line:  -groupId:artifactId
Needs: mvn, maven-dependency-plugin 3.8.1 (collection only, no artifact download).
"""
import os, re, subprocess, sys, tempfile

M2 = os.path.expanduser('~/.m2/repository')
MANAGED = re.compile(r'version managed from ([^;)\s]+)')
NODE = re.compile(r'([\w.\-]+):([\w.\-]+):(\w+):(?:([\w.\-]+):)?([\w.\-]+):(compile|runtime|provided|test|system)')

def vkey(v):
    parts = re.split(r'[.\-]', v)
    key = []
    for p in parts:
        if p.isdigit():
            key.append((2, int(p), ''))
        else:
            q = {'alpha': 0, 'beta': 0.5, 'rc': 0.8}.get(re.sub(r'\d+', '', p).lower(), 1)
            key.append((q if q < 1 else 1, 0, p))
    return key

def packaging(g, a, v):
    pom = os.path.join(M2, g.replace('.', '/'), a, v, f'{a}-{v}.pom')
    try:
        txt = open(pom, encoding='utf-8', errors='replace').read()
    except OSError:
        return 'jar'
    m = re.search(r'<packaging>\s*([^<\s]+)\s*</packaging>', txt)
    p = m.group(1) if m else 'jar'
    return {'bundle': 'jar'}.get(p, p)

def pom_xml(deps):
    d = '\n'.join(
        f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
        f'<type>{t}</type></dependency>' for (g, a), (v, t) in sorted(deps.items()))
    return ('<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
            '<groupId>flatten</groupId><artifactId>flatten</artifactId><version>1</version>'
            f'<dependencyManagement><dependencies>{d}</dependencies></dependencyManagement><dependencies>{d}</dependencies></project>')

def tree(deps):
    with tempfile.TemporaryDirectory() as tmp:
        pom = os.path.join(tmp, 'pom.xml'); out = os.path.join(tmp, 'tree.txt')
        open(pom, 'w').write(pom_xml(deps))
        r = subprocess.run(['mvn', '-q', '-B', '-f', pom,
                            'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree',
                            '-Dverbose', '-DoutputFile=' + out], capture_output=True, text=True)
        if r.returncode != 0:
            sys.exit(r.stdout + r.stderr)
        return open(out).read()

def main():
    seeds, forced, dropped = {}, set(), set()
    for line in open(sys.argv[1]):
        line = line.split('#')[0].strip()
        if not line:
            continue
        if line.startswith('-'):
            dropped.add(tuple(line[1:].split(':')[:2])); continue
        force = line.endswith('!'); line = line.rstrip('!')
        f = line.split(':')
        g, a, v = f[:3]
        t = f[3] if len(f) > 3 else packaging(g, a, v)
        seeds[(g, a)] = (v, t)
        if force:
            forced.add((g, a))
    deps = dict(seeds)
    for _ in range(10):
        warn = {}
        seen = {}
        stack, edges = [], {}
        for line in tree(deps).splitlines():
            m = NODE.search(line)
            if not m:
                continue
            g, a, t, c, v, s = m.groups()
            if c or s == 'test' or (g, a) in dropped:
                continue
            mark = re.search(r'[+\\]- ', line)
            depth = mark.start() // 3 + 1 if mark else 0
            del stack[depth:]
            stack.append((g, a))
            if depth >= 2:
                edges.setdefault(stack[depth - 1], set()).add((g, a))
            seen.setdefault((g, a), set()).add(v)
            mm = MANAGED.search(line)   # requested version before dependencyManagement
            if mm:
                seen[(g, a)].update(x for x in re.split(r'[\[\](),]', mm.group(1)) if x)
        new = {}
        for ga, vs in seen.items():
            if ga in forced:
                hi = max(vs, key=vkey)
                if vkey(hi) > vkey(deps[ga][0]):
                    warn.setdefault(ga, set()).add(hi)
                new[ga] = deps[ga]; continue
            v = max(vs | ({deps[ga][0]} if ga in deps else set()), key=vkey)
            new[ga] = (v, packaging(ga[0], ga[1], v))
        if new == deps:
            break
        deps = new
    for ga, vs in sorted(warn.items()):
        print(f'WARNING: {ga[0]}:{ga[1]} forced to {deps[ga][0]} but graph asks for {max(vs, key=vkey)}',
              file=sys.stderr)
    # Consumers before their dependencies, so that the class path / resource
    # priority order is: library first, then what it depends on (ties: by name).
    indeg = {ga: 0 for ga in deps}
    for p, cs in edges.items():
        for c in cs:
            if c in indeg and p in indeg and c != p:
                indeg[c] += 1
    order, left = [], set(deps)
    while left:
        ready = sorted(ga for ga in left if indeg[ga] == 0) or [min(left)]
        ga = ready[0]
        order.append(ga); left.discard(ga)
        for c in edges.get(ga, ()):
            if c in indeg and c != ga:
                indeg[c] -= 1
    for g, a in order:
        v, t = deps[(g, a)]
        if t == 'pom':
            continue
        ex = ('<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
              '</exclusion></exclusions>')
        typ = '<type>aar</type>' if t == 'aar' else ''
        print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId>'
              f'<version>{v}</version>{typ}{ex}</dependency>')

main()
