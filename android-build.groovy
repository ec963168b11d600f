// android-build.groovy: run by gmavenplus (goal execute, phase generate-sources) after Maven has resolved the
// test classpath. Bindings: project, session, log.
//  1. unpack every <type>aar</type> dependency to target/aar/<g>_<a>_<v>/ and swap the artifact's file for its
//     classes.jar, with an artifact handler that is "added to classpath": kotlinc, javac and surefire then see it
//     on the compile/test classpath that matches its Maven scope
//  2. copy library res/ and drop what framework-res.apk (API 29) lacks (android:lStar and co.)
//  3. merge manifests (app + components of the libraries, ${applicationId} replaced)
//  4. aapt package: R.java for the app package + every library package, and target/android/resources.ap_
//  5. write com/android/tools/test_config.properties for Robolectric's binary resources mode
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Element

final String ANDROID_NS = 'http://schemas.android.com/apk/res/android'
final String TOOLS_NS = 'http://schemas.android.com/tools'
def p = project.properties
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aar'), outDir = new File(target, 'android'), genDir = new File(target, 'generated-sources/r')
File appManifest = new File(project.basedir, 'src/main/AndroidManifest.xml'), appRes = new File(project.basedir, 'src/main/res')
String rPackage = p['android.rPackage']
String aapt = p['android.aapt'] ?: 'aapt'
File frameworkRes = new File(p['android.frameworkRes'] ?: '/usr/share/android-framework-res/framework-res.apk')
def dbf = DocumentBuilderFactory.newInstance(); dbf.namespaceAware = true
[aarRoot, outDir].each { it.deleteDir(); it.mkdirs() }
genDir.deleteDir(); genDir.mkdirs()

// ---- 1. AARs -> classes.jar on the classpath -----------------------------------------------------------------
def handler = new DefaultArtifactHandler('aar')
handler.extension = 'jar'; handler.language = 'java'; handler.addedToClasspath = true
def libs = []   // [dir, manifest package]
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File dir = new File(aarRoot, "${a.groupId}_${a.artifactId}_${a.baseVersion}")
    new ZipFile(a.file).withCloseable { z ->
        z.entries().findAll { !it.directory }.each { e ->
            File f = new File(dir, e.name); f.parentFile.mkdirs()
            f.withOutputStream { o -> z.getInputStream(e).withCloseable { i -> o << i } }
        }
    }
    File classes = new File(dir, 'classes.jar')
    def extraJars = new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: []
    if (extraJars && classes.file) {   // e.g. emoji2's libs/repackaged.jar: merge into one jar, the artifact has one file
        File all = new File(dir, 'classes-with-libs.jar'); def seen = [] as Set
        new ZipOutputStream(all.newOutputStream()).withCloseable { zo ->
            ([classes] + extraJars).each { j -> new ZipFile(j).withCloseable { z -> z.entries().findAll { !it.directory && seen.add(it.name) }.each { e ->
                zo.putNextEntry(new ZipEntry(e.name)); z.getInputStream(e).withCloseable { i -> zo << i }; zo.closeEntry() } } }
        }
        classes = all
    }
    if (classes.file) { a.file = classes; a.artifactHandler = handler }
    def pkg = dbf.newDocumentBuilder().parse(new File(dir, 'AndroidManifest.xml')).documentElement.getAttribute('package')
    libs << [dir: dir, pkg: pkg, name: a.artifactId]
}

// ---- 2. resources, minus what API 29's framework-res lacks ---------------------------------------------------
def fw = new HashSet<String>()   // public framework resources as "type/name"
def dump = [aapt, 'dump', 'resources', frameworkRes.path].execute()
dump.inputStream.eachLine { l -> def m = (l =~ /spec resource 0x01\w+ android:(\w+\/[\w.]+): flags=0x4/); if (m.find()) fw << m.group(1) }
dump.waitFor()
if (fw.size() < 1000) throw new IllegalStateException("could not read ${frameworkRes} with ${aapt}")
// a value or attribute that points at an android resource framework-res doesn't have
def missingRef = { String v ->
    def m = (v =~ /^[@?]android:(?:(\w+)\/)?([\w.]+)$/)
    m.find() && !fw.contains((m.group(1) ?: 'attr') + '/' + m.group(2).replace('.', '_')) && !fw.contains((m.group(1) ?: 'attr') + '/' + m.group(2))
}
def save = { doc, File f ->
    def t = TransformerFactory.newInstance().newTransformer()
    t.setOutputProperty(OutputKeys.ENCODING, 'utf-8')
    f.withOutputStream { t.transform(new DOMSource(doc), new StreamResult(it)) }
}
def removedStyleableAttrs = [] as Set   // [styleable, attr] pairs of android: attrs dropped from declare-styleables
int dropped = 0
def sanitize = { File resDir ->
    resDir.eachFileRecurse { File f ->
        if (!f.name.endsWith('.xml')) return
        def doc = dbf.newDocumentBuilder().parse(f)
        boolean changed = false
        def all = doc.getElementsByTagName('*')
        def drop = [], ids = []
        for (int i = 0; i < all.length; i++) {
            Element e = (Element) all.item(i)
            String name = e.getAttribute('name')
            if (f.parentFile.name.startsWith('values')) {
                if (e.tagName == 'id' && e.parentNode.nodeName == 'resources') { ids << e; continue }   // aapt2-only shorthand
                if (name.startsWith('android:') && (e.tagName == 'attr' || e.tagName == 'item') && !fw.contains('attr/' + name.substring(8))) {
                    if (e.tagName == 'attr' && e.parentNode.nodeName == 'declare-styleable') {
                        String s = ((Element) e.parentNode).getAttribute('name')
                        removedStyleableAttrs << [s, name.substring(8)]
                    }
                    drop << e; continue
                }
                if (e.tagName == 'item' && missingRef(e.textContent.trim())) { drop << e; continue }
            } else {
                def attrs = e.attributes
                def rm = []
                for (int j = 0; j < attrs.length; j++) {
                    def at = attrs.item(j)
                    if ((at.namespaceURI == ANDROID_NS && !fw.contains('attr/' + at.localName)) || missingRef(at.value)) rm << at
                }
                rm.each { e.removeAttributeNode(it); changed = true; dropped++ }
            }
        }
        drop.each { it.parentNode.removeChild(it); changed = true; dropped++ }
        ids.each { Element e -> doc.renameNode(e, null, 'item').setAttribute('type', 'id'); changed = true }
        if (changed) save(doc, f)
    }
}
def resDirs = []
if (appRes.directory) resDirs << appRes
libs.each { l -> File r = new File(l.dir, 'res'); if (r.directory && r.list().length > 0) { sanitize(r); resDirs << r } }
log.info("android: ${libs.size()} aars, ${resDirs.size()} res dirs, dropped ${dropped} items/attributes unknown to framework-res API 29")

// ---- 3. merged manifest -------------------------------------------------------------------------------------
def parse = { File f -> dbf.newDocumentBuilder().parse(f) }
def doc = parse(appManifest)
Element app = (Element) doc.documentElement.getElementsByTagName('application').item(0)
String appId = doc.documentElement.getAttribute('package')
def byName = { Element parent, String tag, String n ->
    def l = parent.getElementsByTagName(tag); (0..<l.length).collect { (Element) l.item(it) }.find { it.getAttributeNS(ANDROID_NS, 'name') == n }
}
def stripTools = { Element e ->
    def all = [e] + (0..<e.getElementsByTagName('*').length).collect { (Element) e.getElementsByTagName('*').item(it) }
    all.each { x -> def at = x.attributes; (0..<at.length).collect { at.item(it) }.findAll { it.namespaceURI == TOOLS_NS || it.nodeName == 'xmlns:tools' }.each { x.removeAttributeNode(it) } }
    e
}
libs.each { l ->
    def ld = parse(new File(l.dir, 'AndroidManifest.xml'))
    def kids = ld.documentElement.childNodes
    (0..<kids.length).collect { kids.item(it) }.findAll { it instanceof Element }.each { Element k ->
        if (k.tagName == 'uses-permission' && k.getAttributeNS(TOOLS_NS, 'node') != 'remove' && !byName(doc.documentElement, 'uses-permission', k.getAttributeNS(ANDROID_NS, 'name')))
            doc.documentElement.insertBefore(doc.importNode(stripTools(k), true), app)
        if (k.tagName != 'application') return
        def comps = k.childNodes
        (0..<comps.length).collect { comps.item(it) }.findAll { it instanceof Element && it.tagName in ['activity', 'activity-alias', 'service', 'receiver', 'provider'] }.each { Element c ->
            if (c.getAttributeNS(TOOLS_NS, 'node') == 'remove') return
            Element existing = byName(app, c.tagName, c.getAttributeNS(ANDROID_NS, 'name'))
            if (existing == null) { app.appendChild(doc.importNode(stripTools(c), true)); return }
            def md = c.getElementsByTagName('meta-data')   // e.g. androidx.startup's InitializationProvider
            (0..<md.length).collect { (Element) md.item(it) }.each { m ->
                if (!byName(existing, 'meta-data', m.getAttributeNS(ANDROID_NS, 'name'))) existing.appendChild(doc.importNode(stripTools(m), true))
            }
        }
    }
}
File merged = new File(outDir, 'AndroidManifest.xml')
save(doc, merged)
merged.text = merged.text.replace('${applicationId}', appId)
// attributes of library components that API 29 doesn't know
def md = parse(merged); def all = md.getElementsByTagName('*'); int mdrop = 0
for (int i = 0; i < all.length; i++) {
    Element e = (Element) all.item(i); def at = e.attributes
    (0..<at.length).collect { at.item(it) }.findAll { it.namespaceURI == ANDROID_NS && !fw.contains('attr/' + it.localName) }.each { e.removeAttributeNode(it); mdrop++ }
}
if (mdrop) save(md, merged)

// ---- 4. aapt: R.java (app + library packages) and the resource apk ---------------------------------------------
def extra = ((libs*.pkg) + (p['android.extraRPackages'] ?: '').tokenize(', ')).findAll { it && it != rPackage }.unique()
File apk = new File(outDir, 'resources.ap_')
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', merged.path, '-I', frameworkRes.path,
           '-J', genDir.path, '--custom-package', rPackage, '--extra-packages', extra.join(':'), '-F', apk.path]
resDirs.each { cmd += ['-S', it.path] }
File assets = new File(project.basedir, 'src/main/assets')
if (assets.directory) cmd += ['-A', assets.path]
def proc = cmd.execute(); def out = new StringBuilder(), err = new StringBuilder()
proc.waitForProcessOutput(out, err)
if (proc.exitValue() != 0) { log.error(err.toString()); throw new IllegalStateException("aapt failed (exit ${proc.exitValue()}): ${cmd.join(' ')}") }
if (err) log.debug(err.toString())
// fields of android: attrs dropped from declare-styleables: point them at the same-named local attr (or 0)
if (removedStyleableAttrs) genDir.eachFileRecurse { File f ->
    if (f.name != 'R.java') return
    String s = f.text
    def add = removedStyleableAttrs.findAll { st, at -> s =~ /int\[\] ${st}\s*=/ && !(s =~ /int ${st}_android_${at}\s*=/) }.collect { st, at ->
        def m = (s =~ /int ${st}_${at}\s*=\s*(\d+);/)
        "        public static final int ${st}_android_${at} = ${m.find() ? m.group(1) : 0};"
    }
    if (add) f.text = s.replaceFirst(/(public static final class styleable \{\s*\n)/, '$1' + add.join('\n').replace('$', '\\$') + '\n')
}
project.addCompileSourceRoot(genDir.path)
log.info("android: R for ${rPackage} + ${extra.size()} library packages, ${apk.name} ${apk.length()} bytes")

// ---- 5. Robolectric: binary resources from our apk --------------------------------------------------------------
File cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${merged.absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=${rPackage}
"""

// ---- 6. first-commit sources left out for good (pending-sources.txt): compile a staged copy of src/main/java without them ----------
File pending = new File(project.basedir, 'pending-sources.txt'), javaSrc = new File(project.basedir, 'src/main/java')
def skip = pending.file ? pending.readLines()*.trim().findAll { it && !it.startsWith('#') } as Set : [] as Set
if (skip) {
    File staged = new File(target, 'staged-src'); staged.deleteDir()
    javaSrc.eachFileRecurse { File f ->
        String rel = javaSrc.toPath().relativize(f.toPath()).toString()
        if (f.file && !(rel in skip)) { File t = new File(staged, rel); t.parentFile.mkdirs(); t.bytes = f.bytes }
    }
    project.compileSourceRoots.remove(javaSrc.path); project.addCompileSourceRoot(staged.path)
    log.info("android: ${skip.size()} pending sources left out of the compile")
}
project.addTestCompileSourceRoot(new File(project.basedir, 'stubs').path)
