#!/usr/bin/env python3
"""Does for Maven what the Android Gradle plugin would: unpacks the AARs that
maven-dependency-plugin copied, puts their classes on the class path, merges their
manifests into the app's and compiles all resources with Debian's aapt.

Usage: android.py <project dir> <build dir> <framework-res.apk>
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

project, build, framework = sys.argv[1:4]
PACKAGE = "com.rentalin"
ANDROID_NS = "http://schemas.android.com/apk/res/android"

aars = os.path.join(build, "aar")
classes = os.path.join(build, "classes")
generated = os.path.join(build, "generated-sources", "aapt")
ids_res = os.path.join(build, "aapt-ids", "res")
for folder in (aars, generated, ids_res):
    shutil.rmtree(folder, ignore_errors=True)
os.makedirs(os.path.join(ids_res, "values"))
os.makedirs(generated)
os.makedirs(classes, exist_ok=True)

# Unpack each AAR; its classes.jar and libs/*.jar go into the class output folder, which
# both the compilers and the tests have on their class path.
libraries = []
for aar in sorted(glob.glob(os.path.join(build, "aars", "*.aar"))):
    folder = os.path.join(aars, os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as archive:
        archive.extractall(folder)
    for jar in [os.path.join(folder, "classes.jar")] + glob.glob(os.path.join(folder, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as archive:
                archive.extractall(classes, [n for n in archive.namelist() if not n.startswith("META-INF/")])
    libraries.append(folder)

# aapt (v1) rejects some values files as the libraries ship them.
for values in glob.glob(os.path.join(aars, "*", "res", "values*", "*.xml")):
    with open(values, encoding="utf-8") as f:
        text = f.read()
    fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    fixed = re.sub(r'<attr ((?:format="[^"]*" )?)name="(android:[^"]+)"\s*(?:format="[^"]*")?',
                   r'<attr name="\2"', fixed)
    if fixed != text:
        with open(values, "w", encoding="utf-8") as f:
            f.write(fixed)

# Ids that library XML refers to before (or without) declaring them must be declared in values.
declared, referenced = set(), set()
for xml in glob.glob(os.path.join(aars, "*", "res", "**", "*.xml"), recursive=True) + \
        glob.glob(os.path.join(project, "src", "main", "res", "**", "*.xml"), recursive=True):
    with open(xml, encoding="utf-8") as f:
        text = f.read()
    declared.update(re.findall(r'<item[^>]*type="id"[^>]*name="([\w.]+)"', text))
    declared.update(re.findall(r'<item[^>]*name="([\w.]+)"[^>]*type="id"', text))
    referenced.update(re.findall(r'"@id/([\w.]+)"', text))
with open(os.path.join(ids_res, "values", "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for name in sorted(referenced - declared):
        f.write('    <item type="id" name="%s"/>\n' % name)
    f.write("</resources>\n")

# Merge the libraries' manifests: their components, meta-data and permissions join the app's.
with open(os.path.join(project, "src", "main", "AndroidManifest.xml"), encoding="utf-8") as f:
    manifest = f.read()
components, permissions = {}, []
seen = set(re.findall(r'android:name="([^"]+)"', manifest))
packages = []
for folder in libraries:
    path = os.path.join(folder, "AndroidManifest.xml")
    with open(path, encoding="utf-8") as f:
        text = f.read()
    text = text.replace("${applicationId}", PACKAGE)
    text = re.sub(r'\s+tools:[\w]+="[^"]*"', "", text)
    text = re.sub(r"<!--.*?-->", "", text, flags=re.S)
    package = re.search(r'package="([^"]+)"', text).group(1)
    # Relative class names are relative to the library's own package.
    text = re.sub(r'android:name="\.', 'android:name="%s.' % package, text)
    res = os.path.join(folder, "res")
    if os.path.isdir(res) and os.listdir(res):
        packages.append((package, res))
    for tag in re.findall(r"<uses-permission\b[^>]*/>", text):
        name = re.search(r'android:name="([^"]+)"', tag).group(1)
        if name not in seen:
            seen.add(name)
            permissions.append(tag)
    application = re.search(r"<application\b[^>]*?(/>|>(.*?)</application>)", text, re.S)
    if not application or not application.group(2):
        continue
    pattern = r"<(activity|service|receiver|provider|meta-data)\b([^>]*?)(/>|>(.*?)</\1>)"
    for match in re.finditer(pattern, application.group(2), re.S):
        name = re.search(r'android:name="([^"]+)"', match.group(2)).group(1)
        if name in components:
            # Each Firebase library lists its registrars under the same discovery service.
            tag, attributes, body = components[name]
            components[name] = (tag, attributes, body + (match.group(4) or ""))
        elif name not in seen:
            components[name] = (match.group(1), match.group(2), match.group(4) or "")
elements = ["<%s%s>%s</%s>" % (tag, attributes, body, tag) for tag, attributes, body in components.values()]
merged = manifest.replace("</application>", "\n".join(elements) + "\n    </application>")
merged = re.sub(r"(<application\b)", "\n".join(permissions) + r"\n    \1", merged, count=1)
merged_path = os.path.join(build, "AndroidManifest.xml")
with open(merged_path, "w", encoding="utf-8") as f:
    f.write(merged)

# One aapt run over the app's and the libraries' resources; the app's come first and win.
apk = os.path.join(build, "resources.ap_")
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", merged_path, "-I", framework, "-J", generated, "-F", apk,
           "-S", os.path.join(project, "src", "main", "res"), "-S", ids_res]
for package, res in packages:
    command += ["-S", res]
command += ["--extra-packages", ":".join(sorted({p for p, _ in packages}))]
subprocess.run(command, check=True)

# The checked-in R.java is the app's R; aapt's own would clash with it.
os.remove(os.path.join(generated, *PACKAGE.split("."), "R.java"))

# Robolectric finds the merged manifest and the compiled resources through this file.
config = os.path.join(classes, "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
    f.write("android_merged_manifest=%s\n" % merged_path)
    f.write("android_resource_apk=%s\n" % apk)
    f.write("android_custom_package=%s\n" % PACKAGE)
