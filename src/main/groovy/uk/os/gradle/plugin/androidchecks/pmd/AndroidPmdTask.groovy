/*
 * Configures a PMD task for the Java files under src in its constructor. It takes its ruleset from
 * the checks extension's config directory and writes only an HTML report under that extension's
 * reports directory.
 */
package uk.os.gradle.plugin.androidchecks.pmd

import org.gradle.api.plugins.quality.Pmd

import uk.os.gradle.plugin.androidchecks.config.Keys
import uk.os.gradle.plugin.androidchecks.util.ExclusionsUtil

class AndroidPmdTask extends Pmd {
  static final String DESCRIPTION = 'Generate PMD reports'

  AndroidPmdTask() {
    setGroup(Keys.ANDROID_VERIFICATION)
    setDescription(DESCRIPTION)

    def configPath = project.extensions.findByName(Keys.ANDROID_CHECKS).configDirPath
    ruleSetFiles = project.files("${configPath}/pmd/pmd-ruleset.xml")
    ignoreFailures = false
    // Clearing the built-in rule sets leaves the XML ruleset file as the only source of rules.
    ruleSets = []
    source('src')
    include('**/*.java')
    exclude('**/gen/**')

    def exclusions = ExclusionsUtil.getExclusions(project, Keys.ANDROID_PMD)
    for (String exclusion in exclusions) {
      exclude(exclusion)
    }

    def reportsPath = project.extensions.findByName(Keys.ANDROID_CHECKS).reportsDirPath
    reports {
      xml.enabled = false
      html.enabled = true
      html {
        destination("${reportsPath}/pmd/pmd.html")
      }
    }
  }
}
