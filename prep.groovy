// Runs in generate-sources (gmavenplus binds project, session, log). Resolves the AARs named in the
// property "aars" with their dependencies, puts each one's classes on the class path, compiles the
// app's and the AARs' resources with aapt into target/app.ap_, writes the libraries' R classes, and
// tells Robolectric where the manifest and resources are.
import org.eclipse.aether.artifact.DefaultArtifact as DA
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.graph.Dependency as AD
import org.eclipse.aether.resolution.ArtifactRequest
import org.apache.maven.artifact.versioning.ComparableVersion as V
import java.util.zip.ZipFile

def b = project.build.directory, t = new File(b, 'aar'), base = project.basedir
def sys = session.container.lookup(org.eclipse.aether.RepositorySystem)
def rs = new org.eclipse.aether.DefaultRepositorySystemSession(session.repositorySession)
rs.dependencyGraphTransformer = null // keep every version seen; the highest one wins below, as in Gradle
def repos = project.remoteProjectRepositories
def have = project.artifacts.collectEntries { [("$it.groupId:$it.artifactId".toString()): it] }
def best = [:], seen = [] as Set
def walk; walk = { n -> n.children.each { c ->
  def a = c.artifact, k = "$a.groupId:$a.artifactId".toString()
  if (!have[k] && (!best[k] || new V(a.version) > new V(best[k].version))) best[k] = a
  if (seen.add(c)) walk(c) } }
walk(sys.collectDependencies(rs, new CollectRequest(project.properties.aars.split().collect { new AD(new DA(it), 'compile') }, null, repos)).root)
// A Kotlin Multiplatform root (or an older plain jar of the same name) gives way to its -jvm or -android part;
// the Kotlin standard library comes from the pom.
best = best.findAll { k, v -> !(k.startsWith('org.jetbrains.kotlin:') || ['-jvm', '-android'].any { best[k + it] || have[k + it] }) }
// POMs name many AARs without <type>aar</type>: where no jar exists, take the AAR.
def get = { a -> try { sys.resolveArtifact(rs, new ArtifactRequest(a, repos, null)).artifact.file } catch (e) { null } }
def files = best.values().collect { get(it) ?: get(new DA(it.groupId, it.artifactId, 'aar', it.version)) }
files += have.values().findAll { it.type == 'aar' }*.file
def pk = [], sd = []
files.each { f ->
  def jar = f
  if (f.name.endsWith('.aar')) {
    def d = new File(t, f.name - '.aar')
    new ZipFile(f).withCloseable { z -> z.entries().findAll { !it.directory && it.name ==~ /classes\.jar|R\.txt|AndroidManifest\.xml|res\/.*/ }.each { e ->
      def o = new File(d, e.name); o.parentFile.mkdirs(); o.bytes = z.getInputStream(e).bytes
      // aapt1 knows neither <id name=".."/> nor android:lStar (API 31)
      if (e.name ==~ /res\/values.*\.xml/) o.text = o.text.replaceAll(/<id name=("[^"]*")\s*\/>/, '<item type="id" name=$1/>').replaceAll(/<attr name="android:lStar"\s*\/>/, '') } }
    jar = new File(d, 'classes.jar')
    if (new File(d, 'res').exists()) sd += ['-S', "$d/res"]
    if (new File(d, 'R.txt').size() > 0) pk << (new File(d, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
  }
  project.dependencies << new org.apache.maven.model.Dependency(groupId: 'aar', artifactId: f.name, version: '0', scope: 'system', systemPath: jar.path)
}
project.dependencyArtifacts = null // so the next goals resolve again and see the added jars
def r = new File(b, 'r'); r.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', "$base/src/main/AndroidManifest.xml", '-S', "$base/src/main/res"] + sd +
  ['-I', '/usr/share/android-framework-res/framework-res.apk', '-F', "$b/app.ap_", '-J', r.path, '--extra-packages', pk.unique().join(':')]
def p = cmd.execute(); p.waitForProcessOutput(System.out, System.err)
if (p.exitValue()) throw new RuntimeException('aapt failed')
new File(r, 'com/dorrevia/callerid/R.java').delete() // the app's own R.java is a source file
project.addCompileSourceRoot(r.path)
project.addTestCompileSourceRoot("$base/stubs") // the stand-ins and the start run beside the tests
def c = new File(b, 'test-classes/com/android/tools'); c.mkdirs()
new File(c, 'test_config.properties').text = "android_merged_manifest=$base/src/main/AndroidManifest.xml\nandroid_resource_apk=$b/app.ap_\nandroid_custom_package=com.dorrevia.callerid\n"
