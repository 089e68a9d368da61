#!/usr/bin/env python3
"""Fetches android-libs.txt, joins it into target/libs.jar with its R classes, links target/app.apk."""
import glob, io, os, re, subprocess, zipfile

os.makedirs('target/libs', exist_ok=True)
deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
               f'<type>{(t or ["aar"])[0]}</type><exclusions><exclusion><groupId>*</groupId>'
               '<artifactId>*</artifactId></exclusion></exclusions></dependency>'
               for g, a, v, *t in (l.split(':') for l in open('android-libs.txt').read().split()))
open('target/libs/pom.xml', 'w').write('<project><modelVersion>4.0.0</modelVersion><groupId>libs</groupId>'
    f'<artifactId>libs</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
subprocess.run('mvn -q -f target/libs/pom.xml dependency:copy-dependencies -DoutputDirectory=.'.split(), check=True)

out, services, rtxt = zipfile.ZipFile('target/libs.jar', 'w'), {}, {}


def join(jar):
    for name in jar.namelist():
        if name.startswith('META-INF/services/') and not name.endswith('/'):
            services[name] = services.get(name, b'') + jar.read(name) + b'\n'
        elif name.endswith(('.class', '.kotlin_module')) and name not in out.NameToInfo:
            out.writestr(name, jar.read(name))


for path in sorted(glob.glob('target/libs/*.*ar')):
    lib = zipfile.ZipFile(path)
    if path.endswith('.aar'):
        package = re.search(r'package="([^"]+)"', lib.read('AndroidManifest.xml').decode()).group(1)
        rtxt[package] = lib.read('R.txt').decode() if 'R.txt' in lib.namelist() else ''
        lib = zipfile.ZipFile(io.BytesIO(lib.read('classes.jar')))
    join(lib)
for name, data in services.items():
    out.writestr(name, data)

# R.txt values are all 0: each (type, name) gets one id, the same in every package.
ids = {}
for package, text in rtxt.items():
    types = {}
    for kind, type, name, value in re.findall(r'^(int(?:\[\])?) (\w+) (\w+) (.*)$', text, re.M):
        if kind == 'int' and type != 'styleable':
            value = hex(ids.setdefault((type, name), 0x7f000000 + len(ids)))
        types.setdefault(type, []).append(f'public static final {kind} {name} = {value};\n')
    folder = 'target/r/' + package.replace('.', '/')
    os.makedirs(folder, exist_ok=True)
    open(folder + '/R.java', 'w').write(f'package {package};\npublic final class R {{\n'
        + ''.join(f'public static final class {t} {{\n{"".join(f)}}}\n' for t, f in types.items()) + '}\n')
subprocess.run(['javac', '-d', 'target/r'] + glob.glob('target/r/**/R.java', recursive=True), check=True)
for path in glob.glob('target/r/**/*.class', recursive=True):
    out.write(path, os.path.relpath(path, 'target/r'))
out.close()
subprocess.run('aapt package -f -M src/main/AndroidManifest.xml -F target/app.apk -I '
               '/usr/share/android-framework-res/framework-res.apk'.split(), check=True)
