"""The app's AARs (androidx, Material) without the Android Gradle plugin, run by Maven from app/.

  aars.py main FRAMEWORK_RES PACKAGES  unpacks target/aar/*.aar: classes into target/classes,
      resources cleaned for aapt 1; then one aapt call makes the R classes of the app, of
      PACKAGES (colon-separated) and of every AAR, and the resource apk.
  aars.py test                         unpacks the classes of target/aar-test/*.aar (AARs only
      the tests use) into target/test-classes.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile


def unpack(aar, classes):
    """Unzips the AAR into target/aar/<name>/ and its classes.jar into classes; returns the folder."""
    folder = aar[:-len('.aar')]
    shutil.rmtree(folder, ignore_errors=True)
    zipfile.ZipFile(aar).extractall(folder)
    jar = os.path.join(folder, 'classes.jar')
    if os.path.exists(jar):
        with zipfile.ZipFile(jar) as z:
            # of META-INF, only the Kotlin module files: kotlinc finds top-level functions through them
            z.extractall(classes, [n for n in z.namelist()
                                   if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
    return folder


def drop_repeated_attrs(styleable):
    """Keeps the first of an attr named twice in one declare-styleable."""
    seen = set()

    def once(attr):
        if attr.group(1) in seen:
            return ''
        seen.add(attr.group(1))
        return attr.group(0)
    return re.sub(r'<attr name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', once, styleable.group(0), flags=re.S)


def clean(res):
    """Mends what aapt 1 with the API 29 framework rejects in newer AAR resources."""
    # folders for API 30 and up name framework resources that API 29 lacks
    for folder in glob.glob(os.path.join(res, '*')):
        version = re.search(r'-v(\d+)', os.path.basename(folder))
        if version and int(version.group(1)) >= 30:
            shutil.rmtree(folder)
    for xml in glob.glob(os.path.join(res, 'values*', '*.xml')) + glob.glob(os.path.join(res, 'layout*', '*.xml')):
        text = original = open(xml, encoding='utf-8').read()
        # android:lStar is API 31: its styleable field stays, under another name; its uses go
        text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
        text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
        text = re.sub(r'[ \t]*<item name="android:lStar">[^<]*</item>\n?', '', text)
        # a framework attr may not be declared again with a format; ids only as items; ids in layouts
        # are declared where they are used
        text = re.sub(r'<attr [^>]*name="android:[^>]*>',
                      lambda tag: re.sub(r'\s+format="[^"]*"', '', tag.group(0)), text)
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
        text = re.sub(r'<declare-styleable .*?</declare-styleable>', drop_repeated_attrs, text, flags=re.S)
        if '/layout' in xml.replace(os.sep, '/'):
            text = text.replace('"@id/', '"@+id/')
        if text != original:
            open(xml, 'w', encoding='utf-8').write(text)


def main(framework_res, packages):
    resources, names = [], packages.split(':')
    for aar in sorted(glob.glob('target/aar/*.aar')):
        folder = unpack(aar, 'target/classes')
        manifest = open(os.path.join(folder, 'AndroidManifest.xml'), encoding='utf-8').read()
        names.append(re.search(r'package="([^"]+)"', manifest).group(1))
        if os.path.isdir(os.path.join(folder, 'res')):
            clean(os.path.join(folder, 'res'))
            resources += ['-S', os.path.join(folder, 'res')]
    os.makedirs('target/generated-sources/r', exist_ok=True)
    subprocess.check_call(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
                           '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res', *resources,
                           '-A', 'src/main/assets', '-I', framework_res,
                           '-J', 'target/generated-sources/r', '-F', 'target/resources.ap_',
                           '--extra-packages', ':'.join(names)])


if __name__ == '__main__':
    if sys.argv[1] == 'main':
        main(sys.argv[2], sys.argv[3])
    else:
        for aar in glob.glob('target/aar-test/*.aar'):
            unpack(aar, 'target/test-classes')
