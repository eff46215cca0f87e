/*
 * Runs each job of the plugin in the Gradle 4.4.1 that Debian installs, on a small project in a
 * temporary folder that applies the Android stand-in and then the plugin from the build's output.
 */
package uk.os.gradle.plugin.androidchecks

import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/**
 * Each test writes a build script and Java sources into a fresh temporary folder, runs a separate
 * gradle process there through run, and asserts on the exit status, the console text or the report
 * files left behind. Scripts are built by joining strings onto PLUGIN, and removing ANDROID from
 * it gives a project without the Android plugin. planned turns a dry run into an ordered list of
 * task names for the ordering tests. jacoco sets up both coverage tests: it plants execution data
 * and sources, then runs assembleRelease before jacoco.
 */
class AndroidChecksPluginTest {

    /**
     * Each directory becomes a quoted absolute path, and the paths are joined with a comma, giving
     * "'/abs/target/classes', '/abs/target/test-classes'" for files(...). The paths are absolute
     * because they are resolved in the test JVM's working folder, while the gradle process runs in
     * the temporary folder.
     */
    static final String CLASSPATH = ['target/classes', 'target/test-classes'].collect {
        "'${new File(it).absolutePath}'"
    }.join(', ')

    /**
     * Kept as its own constant so that PLUGIN - ANDROID, Groovy's removal of the first match,
     * gives the same script without this line.
     */
    static final String ANDROID = "apply plugin: 'com.android.application'\n"

    /**
     * The Android plugin id is applied before the checks plugin, and the classpath puts both the
     * plugin and the test classes on the build script's classpath.
     */
    static final String PLUGIN = """
        buildscript { dependencies { classpath files(${CLASSPATH}) } }
        ${ANDROID}
        apply plugin: uk.os.gradle.plugin.androidchecks.AndroidChecksPlugin
        repositories { mavenCentral() }
        """

    static final String UNUSED_IMPORT = 'import java.util.List;\n'

    @Rule
    public TemporaryFolder dir = new TemporaryFolder()

    String run(boolean fails, String script, Map<String, String> files, String... args) {
        // This adds to the caller's map. An empty settings.gradle makes the temporary folder a
        // build of its own.
        files['build.gradle'] = script
        files['settings.gradle'] = ''
        files.each { path, text ->
            File file = new File(dir.root, path)
            file.parentFile.mkdirs()
            file.text = text
        }
        // Plain console output keeps each task on a bare line, which planned's parsing depends on.
        def gradle = ['gradle', '--console=plain', '-p', dir.root.path] + (args as List)
        // stderr is merged into stdout, so Gradle's failure messages appear in the returned
        // output.
        def process = new ProcessBuilder(gradle).redirectErrorStream(true).start()
        // The output is read to its end before waitFor, so the process can't stall on a full pipe.
        String output = process.inputStream.text
        // Fails when the exit status disagrees with fails, and shows the whole Gradle output as
        // the message.
        assert (process.waitFor() != 0) == fails: output
        return output
    }

    /**
     * imports must end in a newline. For example, javaClass('Own', '', UNUSED_IMPORT) gives
     * "package a;\nimport java.util.List;\npublic class Own {\n\n}\n".
     */
    static String javaClass(String name, String body = '', String imports = '') {
        return "package a;\n${imports}public class ${name} {\n${body}\n}\n"
    }

    /**
     * Resolved against the temporary folder. A report the run didn't write makes this throw rather
     * than return empty.
     */
    String report(String path) {
        return new File(dir.root, path).text
    }

    /** The tasks a dry run of these tasks would run, in order. */
    List<String> planned(String script, String... tasks) {
        // as String[] applies to the joined list, so --dry-run is passed after the tasks.
        def output = run(false, script, [:], (tasks as List) + '--dry-run' as String[])
        // A dry run prints each task as ":name SKIPPED". The two removals turn ":findbugs SKIPPED"
        // into "findbugs" and keep the order of execution.
        return output.readLines().findAll { it.endsWith(' SKIPPED') }.collect {
            it - ' SKIPPED' - ':'
        }
    }

    @Test
    void applyRefusesProjectsWithoutAnAndroidPlugin() {
        def result = run(true, PLUGIN - ANDROID, [:], 'tasks')
        assert result.contains(
                'This plugin can only be used on Android Application or Android Library projects')
    }

    @Test
    void applyAddsTheUmbrellaTasksToVerification() {
        def output = run(false, PLUGIN, [:], 'tasks')
        // The search starts at the Verification heading, so a match proves the tasks sit in that
        // group.
        def verification = output.substring(output.indexOf('Verification tasks'))
        assert verification.contains('androidCheck - carries out all standard Android Checks\n')
        assert verification.contains('androidUat - carries out all standard Android Checks and UAT')
    }

    @Test
    void androidCheckRunsEachEnabledCheckAndLint() {
        // With androidPmd disabled, pmd must drop out while the other checks still run.
        def tasks = planned(PLUGIN + 'androidPmd { enabled = false }', 'androidCheck')
        assert tasks.containsAll(['checkstyle', 'findbugs', 'jacoco', 'lintRelease'])
        // findbugs reads the release classes, so assembleRelease must run first; likewise jacoco
        // needs the release unit tests.
        assert tasks.indexOf('assembleRelease') < tasks.indexOf('findbugs')
        assert tasks.indexOf('testReleaseUnitTest') < tasks.indexOf('jacoco')
        assert !tasks.contains('pmd')
        assert tasks.last() == 'androidCheck'
    }

    @Test
    void androidUatRunsAndroidCheckAndDeviceCoverage() {
        def tasks = planned(PLUGIN, 'androidUat')
        assert tasks.containsAll(['checkstyle', 'findbugs', 'jacoco', 'pmd', 'androidCheck',
                                  'createDebugAndroidTestCoverageReport'])
        assert tasks.last() == 'androidUat'
    }

    @Test
    void checkstyleChecksSourcesLessGenAndSharedExclusions() {
        def script = PLUGIN + "androidChecks { configDirPath = 'quality'; exclusions = ['**/Skipped.java'] }"
        // Every source has an unused import, so only the file the plugin actually checks is
        // reported. Generated.java sits under src/main/gen, outside the checked sources.
        def result = run(true, script, [
                'quality/checkstyle/checkstyle.xml': '''<?xml version="1.0"?>
                    <!DOCTYPE module PUBLIC "-//Puppy Crawl//DTD Check Configuration 1.3//EN"
                        "http://www.puppycrawl.com/dtds/configuration_1_3.dtd">
                    <module name="Checker"><module name="SuppressionFilter">
                        <property name="file" value="${checkstyleConfigDir}/suppressions.xml"/>
                    </module><module name="TreeWalker">
                        <module name="UnusedImports"/>
                    </module></module>''',
                'quality/checkstyle/suppressions.xml': '''<?xml version="1.0"?>
                    <!DOCTYPE suppressions PUBLIC "-//Puppy Crawl//DTD Suppressions 1.1//EN"
                        "http://www.puppycrawl.com/dtds/suppressions_1_1.dtd">
                    <suppressions/>''',
                'src/main/java/a/Checked.java': javaClass('Checked', '', UNUSED_IMPORT),
                'src/main/java/a/Skipped.java': javaClass('Skipped', '', UNUSED_IMPORT),
                'src/main/gen/a/Generated.java': javaClass('Generated', '', UNUSED_IMPORT)], 'checkstyle')
        assert result.contains('Checkstyle rule violations were found')
        def xml = report('build/reports/checkstyle/checkstyle.xml')
        assert xml.contains('Checked.java') && xml.contains('Unused import')
        assert !xml.contains('Skipped.java') && !xml.contains('Generated.java')
    }

    @Test
    void pmdUsesOnlyTheRulesetAndItsOwnExclusionsOverTheShared() {
        // The test expects Shared.java to be reported, so PMD's own exclusions replace the shared
        // list rather than adding to it.
        def script = PLUGIN + """
            androidChecks { exclusions = ['**/Shared.java'] }
            androidPmd { exclusions = ['**/Own.java'] }
            """
        run(true, script, [
                'config/pmd/pmd-ruleset.xml': '''<?xml version="1.0"?>
                    <ruleset name="test" xmlns="http://pmd.sourceforge.net/ruleset/2.0.0">
                        <description>imports</description>
                        <rule ref="rulesets/java/imports.xml"/>
                    </ruleset>''',
                'src/main/java/a/Shared.java': javaClass('Shared',
                        'void f() { if (true) { f(); } }', UNUSED_IMPORT),
                'src/main/java/a/Own.java': javaClass('Own', '', UNUSED_IMPORT)], 'pmd')
        def html = report('reports/pmd/pmd.html')
        assert html.contains('Shared.java') && html.contains('Avoid unused imports')
        assert !html.contains('Own.java')
        // UnconditionalIfStatement belongs to Gradle's default rule sets, not to the ruleset file.
        assert !html.contains('Do not use')
    }

    @Test
    void findbugsAnalysesTheReleaseClassesLessTheFilter() {
        // Comparing String with == draws a FindBugs warning. The filter in the default
        // config/findbugs/exceptions.xml should hide it for a.Filtered only.
        def stringCompare = 'boolean same(String s) { return s == "a"; }'
        run(true, PLUGIN, [
                'config/findbugs/exceptions.xml':
                        '<FindBugsFilter><Match><Class name="a.Filtered"/></Match></FindBugsFilter>',
                'src/main/java/a/Found.java': javaClass('Found', stringCompare),
                'src/main/java/a/Filtered.java': javaClass('Filtered', stringCompare)], 'findbugs')
        def html = report('reports/findbugs/findbugs.html')
        assert html.contains('Comparison of String parameter using == or != in a.Found.same(String)')
        assert !html.contains('a.Filtered')
    }

    /**
     * execFile names the unit test task whose data the plugin should read. CoveredTest is not in
     * any exclusions set here, yet the report test expects it absent.
     */
    String jacoco(String settings, String execFile) {
        def exec = new File(dir.root, "build/jacoco/${execFile}")
        exec.parentFile.mkdirs()
        // An empty execution data file in JaCoCo's format: its header block alone.
        exec.bytes = [0x01, 0xC0, 0xC0, 0x10, 0x07] as byte[]
        return run(false, PLUGIN + settings, [
                'src/main/java/a/Covered.java': javaClass('Covered'),
                'src/main/java/a/Skipped.java': javaClass('Skipped'),
                'src/main/java/a/CoveredTest.java': javaClass('CoveredTest')], 'assembleRelease', 'jacoco')
    }

    @Test
    void jacocoReportsTheReleaseClassesLessTheExcludes() {
        // reportsDirPath moves the output to out/jacoco, and sourceDir lets the report include the
        // per-file page Covered.java.html.
        jacoco("""
            androidChecks { reportsDirPath = 'out' }
            androidJacoco { exclusions = ['**/Skipped.class']; sourceDir = 'src/main/java' }
            """, 'testReleaseUnitTest.exec')
        def html = report('out/jacoco/a/index.html')
        assert html.contains('Covered') && !html.contains('Skipped') && !html.contains('CoveredTest')
        assert new File(dir.root, 'out/jacoco/a/Covered.java.html').exists()
    }

    @Test
    void jacocoWithoutReleaseReadsTheDebugClassesAndData() {
        // With useRelease off, the classes are read from the debug folder, so assembleRelease is
        // pointed there to place the compiled classes where they will be read.
        def output = jacoco("""
            androidJacoco { useRelease = false }
            assembleRelease.destinationDir = file('build/intermediates/classes/debug')
            """, 'testDebugUnitTest.exec')
        assert report('reports/jacoco/a/index.html').contains('Covered')
        // The debug unit test task must run as a dependency, and the release one must not.
        assert output.contains(':testDebugUnitTest') && !output.contains(':testReleaseUnitTest')
    }
}
