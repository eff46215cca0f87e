/*
 * Gradle plugin for Android application or library projects that adds static-check and coverage
 * tasks under two umbrella tasks. When applied, it creates one settings extension per tool and the
 * androidCheck and androidUat tasks. Wiring waits for afterEvaluate so that values set in the
 * build script, such as each extension's enabled flag, are read. Each enabled check applies its
 * Gradle quality plugin and creates a task that androidCheck depends on. androidUat depends on
 * androidCheck plus device coverage, so it runs everything androidCheck runs.
 */
package uk.os.gradle.plugin.androidchecks

import org.gradle.api.GradleException
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.plugins.quality.CheckstylePlugin
import org.gradle.api.plugins.quality.FindBugsPlugin
import org.gradle.api.plugins.quality.PmdPlugin
import org.gradle.testing.jacoco.plugins.JacocoPlugin

import uk.os.gradle.plugin.androidchecks.checkstyle.AndroidCheckstyleTask
import uk.os.gradle.plugin.androidchecks.config.Keys
import uk.os.gradle.plugin.androidchecks.findbugs.AndroidFindbugsTask
import uk.os.gradle.plugin.androidchecks.jacoco.AndroidJacocoExtension
import uk.os.gradle.plugin.androidchecks.jacoco.AndroidJacocoTask
import uk.os.gradle.plugin.androidchecks.pmd.AndroidPmdTask

class AndroidChecksPlugin implements Plugin<Project> {

    static final String STANDARD_TASK = 'androidCheck'
    static final String STANDARD_DESCRIPTION = 'carries out all standard Android Checks'
    static final String UAT_TASK = 'androidUat'
    static final String UAT_DESCRIPTION = 'carries out all standard Android Checks and UAT'

    static final String ANDROID_ASSEMBLE_RELEASE = 'assembleRelease'
    static final String ANDROID_DEVICE_COVERAGE = 'createDebugAndroidTestCoverageReport'
    static final String ANDROID_LINT_RELEASE = 'lintRelease'
    static final String ANDROID_UNIT_TEST_RELEASE = 'testReleaseUnitTest'
    static final String ANDROID_UNIT_TEST_DEBUG = 'testDebugUnitTest'

    Project project
    Task standard
    Task uat

    @Override
    void apply(Project project) {

        // hasPlugin only sees plugins already applied, so an Android plugin must be applied before
        // this one or the check below fails.
        boolean hasAndroidPlugin = project.plugins.hasPlugin('com.android.application')
        boolean hasAndroidLibraryPlugin = project.plugins.hasPlugin('com.android.library')
        if (!hasAndroidPlugin && !hasAndroidLibraryPlugin){
            throw new GradleException('This plugin can only be used on Android Application or ' +
                    'Android Library projects')
        }

        this.project = project

        // The extensions must exist before afterEvaluate, because isEnabled looks them up by these
        // keys.
        this.project.extensions.create(Keys.ANDROID_CHECKS, AndroidChecksExtension)
        this.project.extensions.create(Keys.ANDROID_CHECKSTYLE, StaticCheckExtension)
        this.project.extensions.create(Keys.ANDROID_FINDBUGS, BaseTaskExtension)
        this.project.extensions.create(Keys.ANDROID_JACOCO, AndroidJacocoExtension)
        this.project.extensions.create(Keys.ANDROID_PMD, StaticCheckExtension)

        standard = this.project.task(STANDARD_TASK) {
            group = Keys.ANDROID_VERIFICATION
            description = STANDARD_DESCRIPTION
        }
        uat = this.project.task(UAT_TASK) {
            group = Keys.ANDROID_VERIFICATION
            description = UAT_DESCRIPTION
        }

        // Deferred so the enabled flags reflect the build script and not only their defaults.
        this.project.afterEvaluate {
            if (isEnabled(Keys.ANDROID_CHECKSTYLE)) {
                addCheckTask(CheckstylePlugin, AndroidCheckstyleTask, Keys.ANDROID_CHECKSTYLE)
            }

            if (isEnabled(Keys.ANDROID_FINDBUGS)) {
                def task = addCheckTask(FindBugsPlugin, AndroidFindbugsTask, Keys.ANDROID_FINDBUGS)
                // FindBugs also waits for the release build, when a task by that name exists.
                addTaskDependency(task, ANDROID_ASSEMBLE_RELEASE)
            }

            if (isEnabled(Keys.ANDROID_JACOCO)) {
                def task = addCheckTask(JacocoPlugin, AndroidJacocoTask, Keys.ANDROID_JACOCO)
                // JaCoCo also waits for its variant's unit tests, when that task exists.
                def unitTest = project.extensions.findByName(Keys.ANDROID_JACOCO).useRelease ?
                        ANDROID_UNIT_TEST_RELEASE : ANDROID_UNIT_TEST_DEBUG
                addTaskDependency(task, unitTest)
            }

            if (isEnabled(Keys.ANDROID_PMD)) {
                addCheckTask(PmdPlugin, AndroidPmdTask, Keys.ANDROID_PMD)
            }

            addTaskDependency(standard, ANDROID_LINT_RELEASE)
            uat.dependsOn(standard)
            addTaskDependency(uat, ANDROID_DEVICE_COVERAGE)
        }
    }

    /**
     * Task names come from the key with its first 'android' removed, then lowercased; a key such
     * as 'androidPmd' would give 'pmd'.
     */
    def addCheckTask(Class<? extends Plugin>plugin, Class<? extends Task> taskType, String taskKey) {
        project.plugins.apply(plugin)

        def taskName = (taskKey - 'android').toLowerCase()
        def task = project.task(type: taskType, taskName)
        // Every added check hangs under androidCheck, and so also under androidUat.
        standard.dependsOn(task)

        return task
    }

    /**
     * Matches task names case-insensitively; if no task matches, nothing is added and no error is
     * raised.
     */
    def addTaskDependency(Task task, String dependencyName) {
        return project.tasks.each {
            if (it.name.equalsIgnoreCase(dependencyName)) {
                return task.dependsOn(it)
            }
        }
    }

    def isEnabled(String key) {
        // The lookup relies on apply having registered an extension under this key; the enabled
        // flag starts as true.
        return project.extensions.findByName(key).enabled
    }

}
