// Resolves the project's dependency graph the way Gradle does, and puts AAR and Kotlin Multiplatform
// libraries on Maven's class paths (phase initialize; see the notes in pom.xml).
// - Reads Gradle module metadata (.module) when a POM says it was published with it: picks the androidJvm,
//   then jvm, then plain runtime variant and follows available-at; platform dependencies give version constraints.
// - Otherwise reads the POM through Maven's resolver (parents, properties, imported BOMs).
// - The highest requested version wins; a <dependencyManagement> version always wins.
// - AARs are unpacked to target/android-deps/aars/; their classes.jar and libs/*.jar go on the class path.
// - Replaces the project's resolved artifacts: kotlinc, javac and surefire all see this class path.
// Writes target/android-deps/resolved.txt (class path in order) and aars.tsv (package, scope, directory).
import groovy.json.JsonSlurper
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact as MavenArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest

def system = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories
def outDir = new File(project.build.directory, 'android-deps')
outDir.mkdirs()

File fetch(system, repoSession, repos, String g, String a, String v, String ext) {
    try {
        return system.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(g, a, '', ext, v), repos, null)).artifact.file
    } catch (Exception e) { return null }
}

String cleanVersion(String v) {
    if (v == null) return null
    def m = v =~ /^[\[(]([^,\])]*)(,.*)?[\])]$/   // [1.7.8] -> 1.7.8, [1.0,2.0) -> 1.0
    return m.matches() ? (m.group(1) ?: null) : v
}
boolean newer(String a, String b) { b == null || (a != null && new ComparableVersion(a) > new ComparableVersion(b)) }

// the graph is resolved again only when pom.xml or this script changes (cache: android-deps/cache.tsv)
def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
handler.language = 'java'
handler.extension = 'jar'
def sha = java.security.MessageDigest.getInstance('SHA-256')
[new File(project.basedir, 'pom.xml'), new File(project.basedir, 'build-support/AndroidDeps.groovy')].each { sha.update(it.bytes) }
String cacheKey = sha.digest().encodeHex().toString()
File cacheFile = new File(outDir, 'cache.tsv')
def publish = { List jarRows, List aarRowList ->
    Set arts = new LinkedHashSet()
    jarRows.each { String row ->
        def (scope, coords, path) = row.split('\t')
        def (g, a, v, cl) = (coords.split(':') as List) + [null]
        def art = new MavenArtifact(g, a, v, scope, 'jar', cl, handler)
        art.file = new File(path)
        arts << art
    }
    project.setResolvedArtifacts(arts)
    project.setArtifacts(arts)
    project.setContextValue('android.aars', aarRowList)
    arts
}
if (cacheFile.exists()) {
    List lines = cacheFile.readLines('UTF-8')
    int sep = lines.indexOf('--aars--')
    if (lines[0] == cacheKey && sep > 0) {
        List jarRows = lines.subList(1, sep), aarRowList = lines.subList(sep + 1, lines.size())
        if (jarRows.every { new File(it.split('\t')[2]).exists() }) {
            publish(jarRows, aarRowList)
            log.info("android-deps: ${jarRows.size()} class-path entries (cached; delete ${cacheFile} to resolve again)")
            return
        }
    }
}

Map managed = [:]
project.dependencyManagement?.dependencies?.each { managed["${it.groupId}:${it.artifactId}".toString()] = it.version }

// --- reading one module version: its dependencies, constraints and artifact ---
Map infoCache = [:]
def slurper = new JsonSlurper()
def platformRank = { Map at ->
    def p = at['org.jetbrains.kotlin.platform.type']
    p == 'androidJvm' ? 0 : p == 'jvm' ? 1 : p == null ? 2 : 99
}
def gradleVersion = { Map v -> cleanVersion(v?.strictly ?: v?.requires ?: v?.prefers) }

Closure readInfo
readInfo = { String ga, String v ->
    String key = "$ga:$v"
    if (infoCache.containsKey(key)) return infoCache[key]
    def (g, a) = ga.split(':')
    Map info = [deps: [], constraints: [], platforms: [], file: null, kind: null, missing: false, redirect: null]
    infoCache[key] = info
    File pom = fetch(system, repoSession, repos, g, a, v, 'pom')
    if (pom == null) { info.missing = true; return info }
    String pomText = pom.text
    Map module = null
    if (pomText.contains('published-with-gradle-metadata')) {
        File mf = fetch(system, repoSession, repos, g, a, v, 'module')
        if (mf != null) module = slurper.parse(mf) as Map
    }
    if (module != null) {
        List variants = (module.variants ?: []) as List
        boolean isPlatform = variants.any { (it.attributes ?: [:])['org.gradle.category'] in ['platform', 'enforced-platform'] } &&
                !variants.any { (it.attributes ?: [:])['org.gradle.category'] == 'library' }
        if (isPlatform) {
            variants.each { var -> (var.dependencyConstraints ?: []).each { c -> info.constraints << ["${c.group}:${c.module}".toString(), gradleVersion(c.version)] } }
            return info
        }
        def candidates = variants.findAll { var ->
            Map at = (var.attributes ?: [:]) as Map
            (at['org.gradle.category'] ?: 'library') == 'library' &&
                at['org.gradle.usage'] in ['java-runtime', 'java-runtime-jars', 'kotlin-runtime'] && platformRank(at) < 99
        }.sort { var ->
            Map at = (var.attributes ?: [:]) as Map
            [platformRank(at), at['org.gradle.usage'] == 'java-runtime' ? 0 : 1,
             at['com.android.build.api.attributes.BuildTypeAttr'] in [null, 'release'] ? 0 : 1]
        }
        def var = candidates ? candidates[0] : null
        if (var == null) return info
        if (var['available-at']) {
            def at = var['available-at']
            info.redirect = ["${at.group}:${at.module}".toString(), at.version]
            return info
        }
        (var.dependencies ?: []).each { d ->
            String dga = "${d.group}:${d.module}"
            String cat = (d.attributes ?: [:])['org.gradle.category']
            if (cat in ['platform', 'enforced-platform']) info.platforms << [dga, gradleVersion(d.version)]
            else info.deps << [ga: dga, version: gradleVersion(d.version), excludes: (d.excludes ?: []).collect { "${it.group ?: '*'}:${it.module ?: '*'}".toString() }]
        }
        (var.dependencyConstraints ?: []).each { c -> info.constraints << ["${c.group}:${c.module}".toString(), gradleVersion(c.version)] }
        def f = (var.files ?: [])[0]
        if (f != null) {
            String name = f.url ?: f.name
            String ext = name.endsWith('.aar') ? 'aar' : 'jar'
            // files may live in another directory of the same repository (url), or under another version
            info.kind = ext
            info.fileSpec = [g, a, v, ext]
        }
    } else {
        def packaging = (pomText =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/)
        String pk = packaging.find() ? packaging.group(1) : 'jar'
        def desc = system.readArtifactDescriptor(repoSession, new ArtifactDescriptorRequest(new DefaultArtifact(g, a, '', 'pom', v), repos, null))
        desc.dependencies.each { d ->
            if (d.optional || !(d.scope in ['compile', 'runtime', ''])) return
            def da = d.artifact
            info.deps << [ga: "${da.groupId}:${da.artifactId}".toString(), version: cleanVersion(da.version),
                          excludes: d.exclusions.collect { "${it.groupId}:${it.artifactId}".toString() }]
        }
        if (pk == 'pom') {
            desc.managedDependencies.each { d -> info.constraints << ["${d.artifact.groupId}:${d.artifact.artifactId}".toString(), d.artifact.version] }
            info.bom = true
        } else {
            info.kind = pk == 'aar' ? 'aar' : 'jar'
            info.fileSpec = [g, a, v, info.kind]
        }
    }
    return info
}

// --- the graph: repeated passes until the selected versions stop changing ---
// scope rank: 0 compile (and runtime), 1 provided, 2 test
Map rootScopeRank = [compile: 0, runtime: 0, provided: 1, system: 1, test: 2]
List roots = project.dependencies.collect { d ->
    [ga: "${d.groupId}:${d.artifactId}".toString(), version: d.version, rank: rootScopeRank[d.scope ?: 'compile'] ?: 0]
}
Map selected = [:]        // ga -> version
Map constraintMax = [:]   // ga -> highest constrained version (from platforms and module constraints)
def matches = { String ga, Collection excl -> excl.any { String e -> def (eg, ea) = e.split(':'); (eg == '*' || ga.startsWith(eg + ':')) && (ea == '*' || ga.endsWith(':' + ea)) } }
Map visit = [:]
List order = []
Map fallbacks = [:]
for (int pass = 0; ; pass++) {
    if (pass > 30) throw new IllegalStateException('dependency versions do not settle')
    Map requested = [:]
    Map requestedAll = [:]
    fallbacks.clear()
    visit = [:]       // ga -> [rank, excludes]
    order = []
    def queue = new ArrayDeque()
    def request = { String ga, String v, int rank, Set excl ->
        if (v == null) v = constraintMax[ga]
        if (v != null && newer(v, requested[ga])) requested[ga] = v
        if (v != null) requestedAll.computeIfAbsent(ga) { new HashSet() } << v
        def old = visit[ga]
        if (old == null) { visit[ga] = [rank, excl]; order << ga; queue << ga; return }
        Set both = old[1].intersect(excl) as Set
        if (rank < old[0] || both.size() < old[1].size()) { visit[ga] = [Math.min(rank, old[0]), both]; queue << ga }
    }
    roots.each { request(it.ga, it.version, it.rank, [] as Set) }
    while (queue) {
        String ga = queue.poll()
        String v = managed[ga] ?: selected[ga] ?: requested[ga]
        if (v == null) continue
        def (rank, excl) = visit[ga]
        Map info = readInfo(ga, v)
        def addConstraint = { String cga, String cv -> if (cv != null && newer(cv, constraintMax[cga])) constraintMax[cga] = cv }
        info.constraints.each { c -> addConstraint(c[0], c[1]) }
        info.platforms.each { p -> String pv = managed[p[0]] ?: p[1]; if (pv) readInfo(p[0], pv).constraints.each { c -> addConstraint(c[0], c[1]) } }
        if (info.redirect) request(info.redirect[0], info.redirect[1], rank, excl)
        info.deps.each { d ->
            if (matches(d.ga, excl)) return
            request(d.ga, d.version, rank, (excl + d.excludes) as Set)
        }
    }
    Map next = [:]
    requested.each { ga, v ->
        String best = v
        if (newer(constraintMax[ga], best)) best = constraintMax[ga]
        if (newer(selected[ga], best)) best = selected[ga]
        if (!managed[ga] && readInfo(ga, best).missing) {
            // Maven Central serves only part of androidx (e.g. a multiplatform root at the version its -android
            // part has): fall back to the highest requested version that is served, and say so
            String served = requestedAll[ga].sort { new ComparableVersion(it) }.reverse().find { !readInfo(ga, it).missing }
            if (served != null) { fallbacks[ga] = "$best -> $served".toString(); best = served }
        }
        next[ga] = managed[ga] ?: best
    }
    if (next == selected) break
    selected = next
}

// --- artifacts ---
List resolvedLines = [], aarRows = [], missing = []
def scopeName = { int r -> r == 0 ? 'compile' : r == 1 ? 'provided' : 'test' }
def addJar = { String g, String a, String v, String classifier, String scope, File f ->
    resolvedLines << "$scope\t$g:$a:$v${classifier ? ':' + classifier : ''}\t$f"
}
boolean metadataOnly(File jar) {
    new ZipFile(jar).withCloseable { z ->
        z.getEntry('META-INF/kotlin-project-structure-metadata.json') != null && !z.entries().any { it.name.endsWith('.class') }
    }
}
order.each { String ga ->
    String v = selected[ga]
    if (v == null) return
    Map info = readInfo(ga, v)
    if (info.missing) { missing << "$ga:$v"; return }
    if (info.fileSpec == null) return
    def (g, a, fv, ext) = info.fileSpec
    String scope = scopeName(visit[ga][0] as int)
    File f = fetch(system, repoSession, repos, g, a, fv, ext)
    if (f == null && ext == 'jar') { f = fetch(system, repoSession, repos, g, a, fv, 'aar'); ext = 'aar' }
    if (f == null) { missing << "$ga:$v ($ext)"; return }
    if (ext == 'aar') {
        def dir = new File(outDir, "aars/$g/$a-$v")
        def mark = new File(dir, '.unpacked')
        if (!mark.exists() || mark.text != f.path) {
            dir.deleteDir()
            dir.mkdirs()
            new ZipFile(f).withCloseable { z ->
                z.entries().each { e ->
                    def out = new File(dir, e.name)
                    if (!out.canonicalPath.startsWith(dir.canonicalPath)) return
                    if (e.directory) { out.mkdirs(); return }
                    out.parentFile.mkdirs()
                    z.getInputStream(e).withCloseable { i -> out.withOutputStream { o -> o << i } }
                }
            }
            mark.text = f.path
        }
        def cj = new File(dir, 'classes.jar')
        if (cj.exists()) addJar(g, a, v, null, scope, cj)
        new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()?.each { addJar(g, a, v, 'libs-' + it.name - '.jar', scope, it) }
        def manifest = new File(dir, 'AndroidManifest.xml')
        String pkg = manifest.exists() ? (manifest.text =~ /package\s*=\s*"([^"]+)"/).with { it.find() ? it.group(1) : '' } : ''
        aarRows << [ga, v, pkg, scope, dir.path].join('\t')
    } else {
        if (metadataOnly(f)) return
        addJar(g, a, v, null, scope, f)
    }
}
if (missing) throw new IllegalStateException('not served (selected versions): ' + missing.join(', '))

Set artifacts = publish(resolvedLines, aarRows)
new File(outDir, 'resolved.txt').text = resolvedLines.join('\n') + '\n'
new File(outDir, 'aars.tsv').text = aarRows.join('\n') + '\n'
new File(outDir, 'versions.txt').text = selected.collect { k, v -> "$k:$v" }.sort().join('\n') + '\n'
cacheFile.setText(([cacheKey] + resolvedLines + ['--aars--'] + aarRows).join('\n') + '\n', 'UTF-8')
fallbacks.each { ga, s -> log.info("android-deps: $ga not served at the highest requested version, took $s") }
log.info("android-deps: ${selected.size()} modules, ${artifacts.size()} class-path entries, ${aarRows.size()} AARs")
