package uk.os.gradle.plugin.androidchecks.checkstyle

import org.gradle.api.plugins.quality.Checkstyle

import uk.os.gradle.plugin.androidchecks.config.Keys
import uk.os.gradle.plugin.androidchecks.util.ExclusionsUtil

class AndroidCheckstyleTask extends Checkstyle {

    static final String DESCRIPTION = "Generate Checkstyle reports"

    public AndroidCheckstyleTask() {
        setGroup(Keys.ANDROID_VERIFICATION)
        setDescription(DESCRIPTION)

        // findByName returns null when androidChecks is not registered, so the extension must
        // exist before this task is created.
        def configPath = project.extensions.findByName(Keys.ANDROID_CHECKS).configDirPath
        setConfigFile(project.file("${configPath}/checkstyle/checkstyle.xml"))
        configProperties.checkstyleConfigDir = project.file("${configPath}/checkstyle")

        // Java sources only; generated code is skipped
        source "src"

        include "**/*.java"
        exclude "**/gen/**"

        // Exclusions listed under the androidCheckstyle key are added after the gen exclusion.
        def exclusions = ExclusionsUtil.getExclusions(project, Keys.ANDROID_CHECKSTYLE)
        for (String e : exclusions) {
            exclude e
        }

        // Joins the compile classpaths of every subproject into one collection; the root project's
        // own source sets are left out.
        classpath = project.files(project.subprojects.collect {
            p -> p.sourceSets*.compileClasspath
        })

    }
}
