#!/usr/bin/env python3
"""Build step run by Maven at generate-sources (see pom.xml).

Maven puts no AAR on a class path, so this unpacks each AAR's classes into target/classes
(test AARs into target/test-classes), compiles the AARs' and the app's resources with Debian's
aapt2, links them against Debian's framework-res.apk into target/resources.ap_ with the R classes
in target/generated-sources/r, and writes the test_config.properties Robolectric reads.

usage: android_prepare.py <main-aars.txt> <test-aars.txt> <framework-res.apk>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

root = os.getcwd()
target = os.path.join(root, "target")
work = os.path.join(target, "aar")
gen = os.path.join(target, "generated-sources", "r")


def aar_list(path):
    text = open(path).read().strip() if os.path.exists(path) else ""
    return [p for p in text.split(os.pathsep) if p.endswith(".aar")]


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
        for name in jars:
            tmp = os.path.join(work, "jar.tmp")
            with open(tmp, "wb") as f:
                f.write(z.read(name))
            with zipfile.ZipFile(tmp) as j:
                for entry in j.namelist():
                    # kotlinc finds top-level functions through META-INF/*.kotlin_module
                    if entry.endswith("/") or (entry.startswith("META-INF/") and not entry.endswith(".kotlin_module")):
                        continue
                    j.extract(entry, dest)


def patch_res(res):
    """aapt2 2.19 with API 29 framework resources: no <macro>, no android:lStar, no -v31+ dirs."""
    for d in glob.glob(os.path.join(res, "*-v3[1-9]*")):
        shutil.rmtree(d)
    macros = {}
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        for name, value in re.findall(r'<macro name="([^"]+)">(.*?)</macro>', text, re.S):
            macros[name] = value.strip()
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', "", text, flags=re.S)
        new = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", new)
        for _ in range(5):
            new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], new)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def main():
    main_aars, test_aars, framework = aar_list(sys.argv[1]), aar_list(sys.argv[2]), sys.argv[3]
    test_aars = [a for a in test_aars if a not in main_aars]
    os.makedirs(work, exist_ok=True)
    zips, packages = [], []
    for aar in main_aars:
        name = os.path.basename(aar)[:-4]
        unpack_classes(aar, os.path.join(target, "classes"))
        out = os.path.join(work, name)
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        r_txt = os.path.join(out, "R.txt")
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            patch_res(res)
            zipped = os.path.join(work, name + ".zip")
            subprocess.run(["aapt2", "compile", "--dir", res, "-o", zipped], check=True)
            zips.append(zipped)
    for aar in test_aars:
        unpack_classes(aar, os.path.join(target, "test-classes"))
    # the app's libraries override those they build on: material last
    zips.sort(key=lambda z: ("material-" in z, "appcompat-" in z))
    app_zip = os.path.join(work, "app.zip")
    subprocess.run(["aapt2", "compile", "--dir", "src/main/res", "-o", app_zip], check=True)
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, "resources.ap_")
    cmd = ["aapt2", "link", "-o", apk, "-I", framework, "--manifest", "src/main/AndroidManifest.xml",
           "--auto-add-overlay", "--warn-manifest-validation", "-A", "src/main/assets", "--java", gen,
           "--extra-packages", ":".join(sorted(set(packages)))]
    for z in zips + [app_zip]:
        cmd += ["-R", z]
    subprocess.run(cmd, check=True)
    # androidx.core reads ColorStateListItem_android_lStar, an API 31 attribute dropped above
    for path in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r"(public static final int ColorStateListItem_lStar=(\d+);)",
                     r"\1\n      public static final int ColorStateListItem_android_lStar=\2;", text)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(root, "src", "main", "AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=com.ixdaren.vgeepad\n")


if __name__ == "__main__":
    main()
