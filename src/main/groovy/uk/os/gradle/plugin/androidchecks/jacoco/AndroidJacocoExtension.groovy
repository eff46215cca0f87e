/*
 * Holds the Jacoco task's settings: release or debug classes, and source directory.
 */
package uk.os.gradle.plugin.androidchecks.jacoco

import uk.os.gradle.plugin.androidchecks.StaticCheckExtension

class AndroidJacocoExtension extends StaticCheckExtension {
  //Sensible default
  def useRelease = true
  def sourceDir
}
