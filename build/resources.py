#!/usr/bin/env python3
"""Resource step of the Maven build (run by maven-antrun after the AARs are unpacked).
usage: resources.py BASEDIR
1. filters each AAR's res for Debian's aapt2 (filter_res.py), 2. compiles it and src/main/res,
3. links them against Debian's framework-res.apk with --stable-ids written from R.java, so every
resource gets the id R.java gives it, into target/resources.apk, with the libraries' R classes in
target/generated-sources/r (R.java itself stays the app's R class), 4. points Robolectric at the apk."""
import os, re, subprocess, sys, shutil

base = sys.argv[1]
target = os.path.join(base, 'target')
aar, filtered, work = (os.path.join(target, d) for d in ('aar', 'aar-res', 'aapt'))
gen = os.path.join(target, 'generated-sources', 'r')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP = 'ir.solnevo.app.rentalcar'


def run(*cmd):
    if subprocess.run(cmd).returncode != 0:
        sys.exit('failed: ' + ' '.join(cmd[:2]))


run(sys.executable, os.path.join(base, 'build', 'filter_res.py'), aar, filtered)
shutil.rmtree(work, ignore_errors=True)
os.makedirs(work)
inputs, packages = [], []
for lib in sorted(os.listdir(aar)):
    manifest = os.path.join(aar, lib, 'AndroidManifest.xml')
    rtxt = os.path.join(aar, lib, 'R.txt')
    if os.path.isfile(manifest) and os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
        packages.append(re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1))
    res = os.path.join(filtered, lib)
    if os.path.isdir(res) and os.listdir(res):
        out = os.path.join(work, lib + '.zip')
        run('aapt2', 'compile', '--dir', res, '-o', out)
        inputs.append(out)
res = os.path.join(base, 'src', 'main', 'res')
run('aapt2', 'compile', '--dir', res, '-o', os.path.join(work, 'app.zip'))
inputs.append(os.path.join(work, 'app.zip'))

# stable ids: R.java names the resources with '_' where a style name has '.'
styles = {}
for dirpath, _, files in os.walk(res):
    for f in files:
        if dirpath.split(os.sep)[-1].startswith('values'):
            for name in re.findall(r'<style\s+name="([^"]+)"', open(os.path.join(dirpath, f), encoding='utf-8').read()):
                styles[name.replace('.', '_')] = name
ids, kind = [], None
for line in open(os.path.join(base, 'src', 'main', 'java', *APP.split('.'), 'R.java'), encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static int (\w+) = (-?\d+);', line)
    if m:
        name = styles.get(m.group(1), m.group(1)) if kind == 'style' else m.group(1)
        ids.append('%s:%s/%s = 0x%08x' % (APP, kind, name, int(m.group(2)) & 0xffffffff))
stable = os.path.join(work, 'stable-ids.txt')
open(stable, 'w').write('\n'.join(ids) + '\n')

shutil.rmtree(gen, ignore_errors=True)
cmd = ['aapt2', 'link', '-o', os.path.join(target, 'resources.apk'), '-I', FRAMEWORK,
       '--manifest', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'), '--auto-add-overlay',
       '--java', gen, '--extra-packages', ':'.join(packages), '--stable-ids', stable]
for i in inputs:
    cmd += ['-R', i]
run(*cmd)
os.remove(os.path.join(gen, *APP.split('.'), 'R.java'))
# the filter drops android:lStar (API 31, unknown to this framework-res.apk), but androidx.core
# reads ColorStateListItem_android_lStar: it stands for the library's own lStar attribute
for dirpath, _, files in os.walk(gen):
    for f in files:
        path = os.path.join(dirpath, f)
        text = open(path, encoding='utf-8').read()
        text = re.sub(r'(\n\s*public static final int (\w+)_lStar=(\d+);)',
                      r'\1\n    public static final int \2_android_lStar=\3;', text)
        open(path, 'w', encoding='utf-8').write(text)

props = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(props, exist_ok=True)
with open(os.path.join(props, 'test_config.properties'), 'w') as f:
    f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.apk'))
    f.write('android_merged_manifest=%s\n' % os.path.join(base, 'src', 'main', 'AndroidManifest.xml'))
    f.write('android_custom_package=%s\n' % APP)
