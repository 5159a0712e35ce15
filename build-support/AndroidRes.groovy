// Android resources with Debian's aapt (v1), phase generate-sources.
// - Library resources: each AAR's res/ is copied to target/android-res/libs/ with the few things aapt v1
//   cannot read fixed (<id name=..> becomes <item type="id" ..>; android: attributes the API 29 framework lacks are dropped).
// - public.xml is generated from the committed R.java, so the compiled resources carry exactly its ids;
//   the build fails if aapt's ids differ. The committed R.java stays the app's only R class.
// - Library R classes (--extra-packages) go to target/generated-sources/android-r, compiled by javac;
//   a package whose R.java is committed in src/main/java keeps that file.
// - Manifest: src/main/AndroidManifest.xml plus the <activity> elements of the AAR manifests.
// - Writes Robolectric's com/android/tools/test_config.properties to the test class path.
// aapt runs only when its command or inputs change (target/android-res/aapt.stamp).
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest

def props = project.properties
String appPkg = props['android.app.package']
String aapt = props['android.aapt']
String framework = props['android.framework.res']
File resDir = new File(props['android.res.dir'])
File manifestIn = new File(props['android.manifest'])
File assetsDir = new File(props['android.assets.dir'])
File out = new File(project.build.directory, 'android-res')
out.mkdirs()
def fail = { String msg -> throw new IllegalStateException("android-res: $msg") }
if (!new File(aapt).canExecute() || !new File(framework).exists())
    fail("needs $aapt and $framework: apt-get install -y aapt android-framework-res")
if (!manifestIn.exists()) fail("no manifest at $manifestIn")
List aars = (project.getContextValue('android.aars') ?: []) as List

def run = { List cmd ->
    def p = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
    String text = p.inputStream.getText('UTF-8')
    [p.waitFor(), text]
}

// attributes the framework knows (API 29)
File attrCache = new File(out, 'framework-attrs.txt')
if (!attrCache.exists()) {
    def (rc, text) = run([aapt, 'dump', 'resources', framework])
    if (rc != 0) fail("aapt dump resources failed:\n$text")
    attrCache.text = (text =~ /android:attr\/(\w+)/).collect { it[1] }.toSet().sort().join('\n')
}
Set knownAttrs = attrCache.readLines() as Set

// sanitized copies of library resources
int sanitizerVersion = 1
def sanitize = { String xml ->
    xml = xml.replaceAll(/<id(\s+name=)/, '<item type="id"$1').replaceAll(/<\/id>/, '</item>')
    xml = xml.replaceAll(/(?s)<attr\s+name="android:(\w+)"\s*(\/>|>\s*<\/attr>)/) { all, n, e -> n in knownAttrs ? all : '' }
    xml = xml.replaceAll(/(?s)<item\s+name="android:(\w+)"[^>]*>.*?<\/item>/) { all, n -> n in knownAttrs ? all : '' }
    xml.replaceAll(/\s+android:(\w+)="[^"]*"/) { all, n -> n in knownAttrs ? all : '' }
}
List libResDirs = []
Set extraPackages = new TreeSet()
Set committedR = []
['src/main/java', 'stubs/app'].each { root ->
    def d = new File(project.basedir, root)
    if (d.isDirectory()) d.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (f.name == 'R.java') committedR << d.toPath().relativize(f.parentFile.toPath()).toString().replace('/', '.')
    }
}
aars.eachWithIndex { String row, int i ->
    def (ga, v, pkg, scope, dir) = row.split('\t', -1)
    File aarDir = new File(dir)
    File rtxt = new File(aarDir, 'R.txt')
    if (pkg && pkg != appPkg && rtxt.exists() && rtxt.length() > 0 && !(pkg in committedR)) extraPackages << pkg
    File res = new File(aarDir, 'res')
    if (!res.isDirectory() || !res.list()) return
    File copy = new File(out, String.format('libs/%03d-%s-%s/res', i, ga.split(':')[1], v))
    File stamp = new File(copy.parentFile, '.stamp')
    String want = "$sanitizerVersion $dir"
    if (!stamp.exists() || stamp.text != want) {
        copy.parentFile.deleteDir()
        res.eachFileRecurse(groovy.io.FileType.FILES) { f ->
            File t = new File(copy, res.toPath().relativize(f.toPath()).toString())
            t.parentFile.mkdirs()
            if (f.name.endsWith('.xml')) t.setText(sanitize(f.getText('UTF-8')), 'UTF-8')
            else Files.copy(f.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
        stamp.text = want
    }
    libResDirs << copy
}

// public.xml from the committed R.java
File committed = new File(project.basedir, "src/main/java/${appPkg.replace('.', '/')}/R.java")
def parseR = { File f ->
    Map ids = [:]   // "type/field" -> id
    String type = null
    f.eachLine { line ->
        def c = line =~ /class\s+(\w+)\s*\{/
        if (c.find() && c.group(1) != 'R') type = c.group(1)
        def m = line =~ /int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+)/
        if (m.find() && type) ids["$type/${m.group(1)}".toString()] = m.group(2).toLowerCase()
    }
    ids
}
Map pinned = parseR(committed)
Set resNames = new HashSet(), appRes = new HashSet()   // names, and "type/field" of the app's own resources
if (resDir.isDirectory()) resDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    String dirType = f.parentFile.name.split('-')[0]
    if (dirType == 'values') {
        if (f.name.endsWith('.xml')) (f.getText('UTF-8') =~ /<(\w+)(?:\s+type="(\w+)")?\s+name="([^"]+)"/).each {
            resNames << it[3]
            appRes << "${it[2] ?: it[1]}/${it[3].replaceAll(/[.\-]/, '_')}".toString()
        }
    } else {
        resNames << f.name.replaceFirst(/\..*$/, '')
        appRes << "$dirType/${f.name.replaceFirst(/\..*$/, '')}".toString()
    }
}
Map realName = resNames.collectEntries { [(it.replaceAll(/[.\-]/, '_')): it] }
File publicDir = new File(out, 'public/values')
publicDir.mkdirs()
new File(publicDir, 'public.xml').setText('<?xml version="1.0" encoding="utf-8"?>\n<!-- generated from R.java by AndroidRes.groovy -->\n<resources>\n' +
    pinned.findAll { k, v -> !k.startsWith('styleable/') }.collect { k, v ->
        def (t, n) = k.split('/')
        "  <public type=\"$t\" name=\"${realName[n] ?: n}\" id=\"$v\"/>"
    }.join('\n') + '\n</resources>\n', 'UTF-8')

// manifest: the app's plus the library activities
String manifest = manifestIn.getText('UTF-8')
if (props['android.mergeLibraryActivities'] != 'false') {
    List acts = []
    aars.each { String row ->
        File m = new File(row.split('\t', -1)[4], 'AndroidManifest.xml')
        if (m.exists()) acts.addAll((m.getText('UTF-8') =~ /(?s)<activity\b(?:[^>]*?\/>|.*?<\/activity>)/).collect { it })
    }
    if (acts) manifest = manifest.replaceFirst(/<\/application>/, java.util.regex.Matcher.quoteReplacement(acts.join('\n') + '\n</application>'))
}
manifest = manifest.replace('${applicationId}', appPkg)
File manifestOut = new File(out, 'AndroidManifest.xml')
manifestOut.setText(manifest, 'UTF-8')

// aapt
File rAll = new File(out, 'r-all')
File apk = new File(out, 'resources.ap_')
List cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
            '--min-sdk-version', props['android.minSdk'], '--target-sdk-version', props['android.targetSdk'],
            '-M', manifestOut, '-I', framework, '-S', publicDir.parentFile]
if (resDir.isDirectory()) cmd += ['-S', resDir]
libResDirs.each { cmd += ['-S', it] }
if (assetsDir.isDirectory()) cmd += ['-A', assetsDir]
if (extraPackages) cmd += ['--extra-packages', extraPackages.join(':')]
cmd += ['-J', rAll, '-F', apk, '--output-text-symbols', out]
String cmdLine = cmd.join(' ')
new File(out, 'aapt-command.txt').text = cmdLine + '\n'
def md = MessageDigest.getInstance('SHA-256')
md.update(cmdLine.bytes)
[manifestOut, publicDir.parentFile, resDir, assetsDir].each { File d ->
    if (d.isDirectory()) d.eachFileRecurse(groovy.io.FileType.FILES) { f -> md.update("${f.path} ${f.length()} ${f.lastModified()}".bytes) }
    else if (d.exists()) md.update(d.bytes)
}
String fp = md.digest().encodeHex().toString()
File aaptStamp = new File(out, 'aapt.stamp')
if (!aaptStamp.exists() || aaptStamp.text != fp || !apk.exists()) {
    aaptStamp.delete()
    rAll.deleteDir()
    rAll.mkdirs()
    long t0 = System.currentTimeMillis()
    def (rc, text) = run(cmd)
    if (rc != 0) fail("aapt failed (command in ${new File(out, 'aapt-command.txt')}):\n$text")
    if (text.trim()) log.info(text.trim())
    log.info("android-res: aapt took ${System.currentTimeMillis() - t0} ms")
    // ids must keep their values
    Map got = parseR(new File(rAll, "${appPkg.replace('.', '/')}/R.java"))
    List bad = pinned.findAll { k, v -> !k.startsWith('styleable/') && got[k] != v }.collect { k, v -> "$k: R.java $v, aapt ${got[k]}" }
    if (bad) fail("resource ids differ from R.java:\n  " + bad.join('\n  '))
    got.keySet().findAll { !pinned.containsKey(it) && !it.startsWith('styleable/') && it in appRes }.each { log.warn("android-res: $it is in res/ but not in R.java") }
    aaptStamp.text = fp
}

// library R classes for javac
File genR = new File(project.build.directory, 'generated-sources/android-r')
genR.deleteDir()
rAll.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    String rel = rAll.toPath().relativize(f.toPath()).toString()
    if (f.name != 'R.java' || rel == "${appPkg.replace('.', '/')}/R.java") return
    File t = new File(genR, rel)
    t.parentFile.mkdirs()
    Files.copy(f.toPath(), t.toPath())
}
project.addCompileSourceRoot(genR.path)

// Robolectric reads this from the test class path (what the Android Gradle plugin writes)
File cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${manifestOut.absolutePath}
android_resource_apk=${apk.absolutePath}
android_merged_assets=${assetsDir.absolutePath}
android_custom_package=$appPkg
"""
log.info("android-res: ${libResDirs.size()} library res dirs, ${extraPackages.size()} library R packages")
