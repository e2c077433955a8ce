#!/usr/bin/env python3
"""Build step run by Maven in generate-sources.

Unpacks the AAR libraries that Maven copied into target/aar/{main,test}, patches their resources
so that Debian's aapt v1 accepts them, and runs aapt once to make the R classes of the app and
of every library plus the resource APK that Robolectric loads (test_config.properties).
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "chemical.applications.refrigerant.tables"

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
res_dir = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources", "r")


def unpack_classes(aar, out):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                jar = os.path.join(target, "tmp.jar")
                with open(jar, "wb") as f:
                    f.write(z.read(name))
                with zipfile.ZipFile(jar) as j:
                    for entry in j.namelist():
                        if (not entry.startswith("META-INF/") or entry.endswith(".kotlin_module")) and not entry.endswith("/"):
                            j.extract(entry, out)
                os.remove(jar)


def unpack_res(aar):
    name = os.path.splitext(os.path.basename(aar))[0]
    out = os.path.join(res_dir, name)
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        if "R.txt" not in names or not z.read("R.txt").strip():
            return None
        manifest = z.read("AndroidManifest.xml").decode()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        for entry in names:
            if entry.startswith("res/") and not entry.endswith("/"):
                z.extract(entry, out)
    res = os.path.join(out, "res")
    return package, res if os.path.isdir(res) else None


def macros(res):
    found = {}
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(path, encoding="utf-8").read()):
            found[m.group(1)] = m.group(2).strip()
    return found


def patch(res, all_macros):
    for folder in glob.glob(os.path.join(res, "*")):
        if re.search(r"-v3\d", os.path.basename(folder)):
            shutil.rmtree(folder)
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        old = text
        values = os.path.basename(os.path.dirname(path)).startswith("values")
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
        text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
        text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
        text = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", text)
        text = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%)</dimen>',
                      r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
        for _ in range(3):
            text = re.sub(r"@macro/([\w.]+)", lambda m: all_macros.get(m.group(1), m.group(0)), text)
        if not values:
            text = text.replace('="@id/', '="@+id/')
        if text != old:
            open(path, "w", encoding="utf-8").write(text)


def main():
    shutil.rmtree(res_dir, ignore_errors=True)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    for aar in sorted(glob.glob(os.path.join(target, "aar", "test", "*.aar"))):
        unpack_classes(aar, os.path.join(target, "test-classes"))
    libraries = []
    for aar in sorted(glob.glob(os.path.join(target, "aar", "main", "*.aar"))):
        unpack_classes(aar, os.path.join(target, "classes"))
        lib = unpack_res(aar)
        if lib:
            libraries.append(lib)
    all_macros = {}
    for _, res in libraries:
        if res:
            all_macros.update(macros(res))
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
               "-S", os.path.join(base, "src", "main", "res")]
    for _, res in libraries:
        if res:
            patch(res, all_macros)
            command += ["-S", res]
    packages = sorted({p for p, _ in libraries if p != PACKAGE})
    apk = os.path.join(target, "resources.ap_")
    command += ["-J", gen, "--extra-packages", ":".join(packages), "-F", apk]
    subprocess.run(command, check=True)
    # core's styleable ColorStateListItem lost android:lStar above; its code still reads the index.
    for r in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
        text = open(r, encoding="utf-8").read()
        if "ColorStateListItem_lStar" in text and "ColorStateListItem_android_lStar" not in text:
            text = re.sub(r"(public static final int ColorStateListItem_lStar\s*=\s*(\d+);)",
                          r"\1\n        public static final int ColorStateListItem_android_lStar = \2;", text)
            open(r, "w", encoding="utf-8").write(text)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_merged_manifest=%s\n" % os.path.join(base, "src", "main", "AndroidManifest.xml"))
        f.write("android_merged_assets=%s\n" % os.path.join(target, "assets"))
        f.write("android_custom_package=%s\n" % PACKAGE)


main()
