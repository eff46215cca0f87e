/*
 * Stand-in for the Android Gradle plugin, which needs the Android SDK and can't be had here; it is
 * not that plugin. Registered as com.android.application and com.android.library, it does only
 * what the android checks plugin relies on: it applies java-base, as the real plugin does, and
 * creates the tasks looked up by name. assembleRelease compiles src/main/java for Java 8 into
 * build/intermediates/classes/release, where a release build leaves its classes; the others do
 * nothing.
 */
package android.stub

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.plugins.JavaBasePlugin
import org.gradle.api.tasks.compile.JavaCompile

class AndroidStubPlugin implements Plugin<Project> {

    @Override
    void apply(Project project) {
        project.plugins.apply(JavaBasePlugin)
        project.task('assembleRelease', type: JavaCompile) {
            source = 'src/main/java'
            classpath = project.files()
            destinationDir = project.file("${project.buildDir}/intermediates/classes/release")
            sourceCompatibility = '1.8'
            targetCompatibility = '1.8'
        }
        ['lintRelease', 'testReleaseUnitTest', 'testDebugUnitTest',
         'createDebugAndroidTestCoverageReport'].each {
            project.task(it)
        }
    }
}
