/*
 * Sets up a FindBugs task when it is constructed. It checks against all subprojects' compile
 * classpaths at maximum effort, uses an exclude filter from the androidChecks config directory,
 * and writes an HTML report under the reports directory.
 */
package uk.os.gradle.plugin.androidchecks.findbugs

import org.gradle.api.plugins.quality.FindBugs

import uk.os.gradle.plugin.androidchecks.config.Keys

class AndroidFindbugsTask extends FindBugs {

    static final String DESCRIPTION = "Generate Findbugs reports"

    public AndroidFindbugsTask() {
        setGroup(Keys.ANDROID_VERIFICATION)
        setDescription(DESCRIPTION)

        classpath = project.files(project.subprojects.collect {
            p -> p.sourceSets*.compileClasspath
        })

        // The release classes, as assembleRelease leaves them.
        classes = project.fileTree("${project.buildDir}/intermediates/classes/release")

        effort = "max"

        // Low reports bugs at every confidence level.
        reportLevel = "low"

        def configPath = project.extensions.findByName(Keys.ANDROID_CHECKS).configDirPath
        excludeFilter = project.file("${configPath}/findbugs/exceptions.xml")

        def reportsPath = project.extensions.findByName(Keys.ANDROID_CHECKS).reportsDirPath
        reports{
            // FindBugs accepts one enabled report at a time, so XML is switched off to allow HTML.
            xml.enabled = false
            html.enabled = true
            html {
                destination "${reportsPath}/findbugs/findbugs.html"
            }
        }
    }
}
