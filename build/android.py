#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for; pom.xml runs it at generate-sources.

1. Unpacks the AARs that Maven copied to target/aars: their classes onto the class path
   (target/classes; the test AARs of target/aars-test onto target/test-classes), their res/ into
   target/aar/aars/<name>/res, rewritten so that Debian's aapt
   (framework-res of API 29) accepts them.
2. Runs aapt over src/main/res (and stubs/res, the stand-in host's ids), the AARs' res and src/main/assets: R.java for the app's packages,
   R classes for each library package (from its R.txt, with the app's ids) and the resource apk
   that Robolectric reads (target/test-classes/com/android/tools/test_config.properties).
3. Links src/main/java (and stubs/) into target/src, leaving out the files that
   build/leave-out.txt lists; target/src is the source root that pom.xml compiles.
"""
import glob, hashlib, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "io.github.cq61tech.whatsposed"
EXTRA_PACKAGES = ["com.ralmefen.wppenhacer"]
ANDROID_ALL = os.path.expanduser(
    "~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar")
SOURCE_ROOTS = ["src/main/java", "stubs"]


def run(*cmd, **kw):
    r = subprocess.run(cmd, capture_output=True, text=True, **kw)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("failed: " + " ".join(cmd[:3]))
    return r.stdout


def unpack_aars(folder="aars", classes_dir="classes"):
    """classes.jar and libs/*.jar go to the class path (target/classes, or target/test-classes for
    the test AARs); res/, R.txt and the package name are kept."""
    aars = []
    classes = os.path.join(T, classes_dir)
    os.makedirs(classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(T, folder, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, "aar", folder, name)
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            manifest = z.read("AndroidManifest.xml").decode() if "AndroidManifest.xml" in names else ""
            package = re.search(r'package="([^"]+)"', manifest)
            rtxt = z.read("R.txt").decode() if "R.txt" in names else ""
            if not os.path.isdir(out):
                for n in names:
                    if n.startswith("res/") and not n.endswith("/"):
                        z.extract(n, out)
                for n in names:
                    if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                        jar = z.extract(n, out)
                        with zipfile.ZipFile(jar) as j:
                            for m in j.namelist():
                                if m.endswith("/") or m == "META-INF/MANIFEST.MF":
                                    continue
                                j.extract(m, classes)
                rewrite_res(os.path.join(out, "res"))
        aars.append((name, package.group(1) if package else None, rtxt, os.path.join(out, "res")))
    return aars


MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>\s*')


def rewrite_res(res):
    """The rewrites aapt 10 needs to read current AARs (see ../shared/notes/build-facts.md)."""
    if not os.path.isdir(res):
        return
    files = glob.glob(os.path.join(res, "*", "*.xml"))
    macros = {}
    for f in files:
        for m in MACRO.finditer(open(f, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()
    fractions = set()
    for f in files:
        text = open(f, encoding="utf-8").read()
        new = MACRO.sub("", text)
        new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
        folder = os.path.basename(os.path.dirname(f))
        if folder.startswith("values"):
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<attr format="[^"]*" (name="android:)', r"<attr \1", new)
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
            for name in re.findall(r'<dimen name="([^"]+)">-?[0-9.]+%</dimen>', new):
                fractions.add(name)
            new = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>',
                         r'<item name="\1" type="fraction">\2</item>', new)
        else:
            new = re.sub(r'"@id/', '"@+id/', new)
        if new != text:
            open(f, "w", encoding="utf-8").write(new)
    for f in files if fractions else []:
        text = open(f, encoding="utf-8").read()
        new = re.sub(r'@dimen/([A-Za-z0-9_]+)', lambda m: "@fraction/" + m.group(1) if m.group(1) in fractions else m.group(0), text)
        if new != text:
            open(f, "w", encoding="utf-8").write(new)


def framework_names():
    """type/name of every resource in API 29's framework-res."""
    cache = os.path.join(T, "framework-names.txt")
    if not os.path.exists(cache):
        out = run("aapt", "dump", "resources", FRAMEWORK)
        names = sorted(set(re.findall(r"spec resource 0x[0-9a-f]+ android:([a-z]+/[A-Za-z0-9_.]+)", out)))
        open(cache, "w").write("\n".join(names))
    return set(open(cache).read().split())


def android_ids():
    """type/name -> id of the android.R fields of SDK 35 (from android-all)."""
    kinds = ("attr", "color", "dimen", "style", "string", "drawable", "id", "integer", "bool")
    out = run("javap", "-constants", "-classpath", ANDROID_ALL, *("android.R$" + k for k in kinds))
    ids = {}
    for section in out.split("class android.R$")[1:]:
        kind = section.split(None, 1)[0]
        for name, value in re.findall(r"static final int (\w+) = (-?\d+);", section):
            ids[kind + "/" + name] = int(value)
    return ids


def extra_android_package(dirs):
    """A tiny `android` package with the framework resources that API 29 lacks, at SDK 35's ids."""
    have = framework_names()
    used = set()
    for d in dirs:
        for f in glob.glob(os.path.join(d, "*", "*.xml")):
            text = open(f, encoding="utf-8").read()
            used.update("attr/" + n for n in re.findall(r'android:(\w+)=', text))
            used.update("attr/" + n for n in re.findall(r'name="android:(\w+)"', text))
            used.update("attr/" + n for n in re.findall(r'\?android:attr/(\w+)', text))
            used.update("attr/" + n for n in re.findall(r'\?android:(\w+)', text))
            used.update(k + "/" + n for k, n in re.findall(r'@android:(\w+)/(\w+)', text))
    ids = android_ids()
    missing = sorted(n for n in used - have if n in ids)
    pkg = os.path.join(T, "android-extra")
    shutil.rmtree(pkg, ignore_errors=True)
    os.makedirs(os.path.join(pkg, "res", "values"))
    open(os.path.join(pkg, "AndroidManifest.xml"), "w").write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    values, public = [], []
    for n in missing:
        kind, name = n.split("/")
        if kind == "attr":
            values.append(f'<attr name="{name}" format="reference|color|dimension|float|integer|boolean|string|enum|flags"/>')
        elif kind == "color":
            values.append(f'<color name="{name}">#ff000000</color>')
        elif kind == "dimen":
            values.append(f'<dimen name="{name}">0dp</dimen>')
        elif kind == "style":
            values.append(f'<style name="{name}"/>')
        else:
            continue
        public.append(f'<public type="{kind}" name="{name}" id="0x{ids[n] & 0xffffffff:08x}"/>')
    open(os.path.join(pkg, "res", "values", "values.xml"), "w").write(
        "<resources>\n" + "\n".join(values) + "\n</resources>\n")
    open(os.path.join(pkg, "res", "values", "public.xml"), "w").write(
        "<resources>\n" + "\n".join(public) + "\n</resources>\n")
    apk = os.path.join(T, "android-extra.apk")
    run("aapt", "package", "-f", "-x", "-M", os.path.join(pkg, "AndroidManifest.xml"),
        "-S", os.path.join(pkg, "res"), "-I", FRAMEWORK, "-F", apk)
    return apk


def library_r(aars, symbols, gen):
    """R classes of the library packages, from each R.txt with the app's values."""
    values = {}
    for line in symbols.splitlines():
        parts = line.split(" ", 3)
        if len(parts) == 4:
            values[(parts[1], parts[2])] = (parts[0], parts[3])
    done = {APP_PACKAGE, *EXTRA_PACKAGES}
    for name, package, rtxt, res in aars:
        if not package or package in done or not rtxt.strip():
            continue
        done.add(package)
        kinds = {}
        for line in rtxt.splitlines():
            parts = line.split(" ", 3)
            if len(parts) < 3:
                continue
            kind, field = parts[1], parts[2]
            v = values.get((kind, field))
            if v is None:
                continue
            kinds.setdefault(kind, []).append(
                f"        public static {v[0]} {field} = {v[1]};" if v[0] == "int[]"
                else f"        public static int {field} = {v[1]};")
        body = "".join(f"    public static final class {k} {{\n" + "\n".join(f) + "\n    }\n" for k, f in kinds.items())
        path = os.path.join(gen, *package.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, "w").write(f"package {package};\n\npublic final class R {{\n{body}}}\n")


def aapt(aars):
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    res_dirs = [d for *_, d in aars if os.path.isdir(d)]
    own = [d for d in [os.path.join(ROOT, "src/main/res"), os.path.join(ROOT, "stubs/res")] if os.path.isdir(d)]
    extra = extra_android_package(own + res_dirs)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
           "-I", FRAMEWORK, "-I", extra, "-J", gen, "-F", os.path.join(T, "resources.ap_"),
           "--output-text-symbols", T, "--extra-packages", ":".join(EXTRA_PACKAGES)]
    for d in own + res_dirs:
        cmd += ["-S", d]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    run(*cmd)
    library_r(aars, open(os.path.join(T, "R.txt")).read(), gen)
    config = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    open(os.path.join(config, "test_config.properties"), "w").write(
        f"android_merged_manifest={os.path.join(ROOT, 'src/main/AndroidManifest.xml')}\n"
        f"android_resource_apk={os.path.join(T, 'resources.ap_')}\n"
        f"android_custom_package={APP_PACKAGE}\n")
    return gen


def link_sources(gen):
    """target/src: a link to every source file not on the leave-out list, and the generated R."""
    left_out = set()
    for line in open(os.path.join(ROOT, "build", "leave-out.txt"), encoding="utf-8"):
        line = line.split("#")[0].strip()
        if line:
            if not os.path.exists(os.path.join(ROOT, line)):
                sys.exit("build/leave-out.txt names a file that is not there: " + line)
            left_out.add(line)
    src = os.path.join(T, "src")
    shutil.rmtree(src, ignore_errors=True)
    for root in SOURCE_ROOTS + [os.path.relpath(gen, ROOT)]:
        for dirpath, _, files in os.walk(os.path.join(ROOT, root)):
            for f in files:
                path = os.path.relpath(os.path.join(dirpath, f), ROOT)
                if path in left_out or not f.endswith((".kt", ".java")):
                    continue
                link = os.path.join(src, os.path.relpath(path, root))
                os.makedirs(os.path.dirname(link), exist_ok=True)
                os.symlink(os.path.join(ROOT, path), link)


def main():
    aars = unpack_aars()
    unpack_aars("aars-test", "test-classes")
    link_sources(aapt(aars))


if __name__ == "__main__":
    main()
