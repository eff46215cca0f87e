/*
 * Builds a JacocoReport for Android unit-test coverage entirely in its constructor, using settings
 * read from the plugin's extensions. The Jacoco extension gives the source path and chooses
 * between the release and debug variant. That one flag selects both the class tree and the exec
 * file, so the two always refer to the same variant. Both extensions must be registered before the
 * task is created, because their properties are read without null checks.
 */
package uk.os.gradle.plugin.androidchecks.jacoco

import org.gradle.api.file.FileTree
import org.gradle.testing.jacoco.tasks.JacocoReport

import uk.os.gradle.plugin.androidchecks.config.Keys
import uk.os.gradle.plugin.androidchecks.util.ExclusionsUtil

class AndroidJacocoTask extends JacocoReport {
  static final String DESCRIPTION = 'Generate Jacoco Unit Test Coverage reports'
  static final String[] STANDARD_EXCLUDES = [
          '**/R.class',
          '**/R$*.class',
          '**/*Test.class',
          '**/*Test$*.class',
          '**/*$ViewBinder*.*',
          '**/*$InjectAdapter*.*',
          '**/*$ModuleAdapter*.*',
          '**/BuildConfig.*',
          '**/Manifest*.*'
  ]

  AndroidJacocoTask() {
    setGroup(Keys.ANDROID_VERIFICATION)
    setDescription(DESCRIPTION)

    def sourcePath = project.extensions.findByName(Keys.ANDROID_JACOCO).sourceDir
    if (sourcePath == null) {
      // Falls back to <root>/app/src/main/java when no sourceDir is configured.
      sourcePath = "${project.rootDir}/app/src/main/java"
    }
    additionalSourceDirs = project.files(sourcePath)
    sourceDirectories = project.files(sourcePath)

    boolean useRelease = project.extensions.findByName(Keys.ANDROID_JACOCO).useRelease
    configureClassesToUse(useRelease)
    configureExecution(useRelease)

    def reportsPath = project.extensions.findByName(Keys.ANDROID_CHECKS).reportsDirPath
    // JacocoPlugin sets each report's default destination when the task is added, after this
    // constructor, so these settings wait for that.
    project.tasks.whenTaskAdded { task ->
      if (task.is(this)) {
        reports {
          html.enabled = true
          html.destination = "${reportsPath}/jacoco/"
          xml.enabled = false
        }
      }
    }
  }

  def configureClassesToUse(boolean useRelease) {
    def type = useRelease ? "release" : "debug"
    // With useRelease true this scans build/intermediates/classes/release.
    FileTree fileTree = project.fileTree("${project.buildDir}/intermediates/classes/${type}")
    fileTree.exclude(STANDARD_EXCLUDES)

    // Project-specific exclusions are added on top of the standard ones; a null result adds none.
    String[] customExclusions = ExclusionsUtil.getExclusions(project, Keys.ANDROID_JACOCO)
    if (customExclusions != null) {
      fileTree.exclude(customExclusions)
    }
    classDirectories = fileTree
  }

  def configureExecution(boolean useRelease) {
    //Note the lower case 'test' prefix: Release -> testReleaseUnitTest
    def type = useRelease ? "Release" : "Debug"
    // With useRelease false this gives build/jacoco/testDebugUnitTest.exec.
    def execFile = "test${type}UnitTest.exec"
    executionData = project.files("${project.buildDir}/jacoco/${execFile}")
  }
}
