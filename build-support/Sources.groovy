// Source roots for kotlinc and javac, minus build-support/excluded-sources.txt.
// Each root (src/main/java, stubs/app, src/test/java, stubs/server) is mirrored as a tree of symbolic links under
// ${project.build.directory}/srcfarm/<the root's repo-relative path>/, leaving out the listed files, and the compilers
// read those trees. So a compiler message about .../srcfarm/src/main/java/a/B.kt is about src/main/java/a/B.kt.
import java.nio.file.Files

def base = project.basedir.toPath()
def farm = new File(project.build.directory, 'srcfarm')
def listFile = new File(project.basedir, 'build-support/excluded-sources.txt')
Set excluded = listFile.exists() ? listFile.readLines()*.trim().findAll { it && !it.startsWith('#') } as Set : [] as Set
def roots = [main: ['src/main/java', 'stubs/app'], test: ['src/test/java', 'stubs/server']]

List files = []
roots.values().flatten().each { String r ->
    def dir = base.resolve(r).toFile()
    if (dir.isDirectory()) dir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        if (f.name.endsWith('.kt') || f.name.endsWith('.java')) files << base.relativize(f.toPath()).toString()
    }
}
(excluded - files).each { log.warn("excluded-sources.txt names a missing file: $it") }
List kept = files.findAll { !excluded.contains(it) }.sort()
def stamp = new File(farm, '.files')
String fingerprint = kept.join('\n')
if (!stamp.exists() || stamp.text != fingerprint) {
    farm.deleteDir()
    // classes of files that left the build would otherwise linger
    ['classes', 'test-classes'].each { new File(project.build.directory, it).deleteDir() }
    kept.each { String rel ->
        def link = farm.toPath().resolve(rel)
        Files.createDirectories(link.parent)
        Files.createSymbolicLink(link, base.resolve(rel).toAbsolutePath())
    }
    farm.mkdirs()
    stamp.text = fingerprint
}
log.info("sources: ${kept.size()} files compiled, ${excluded.size()} excluded (build-support/excluded-sources.txt)")

def setRoots = { List target, List rels ->
    target.clear()
    rels.each { String r -> def d = new File(farm, r); d.mkdirs(); target << d.path }
}
setRoots(project.compileSourceRoots, roots.main)
setRoots(project.testCompileSourceRoots, roots.test)
