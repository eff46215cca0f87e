/*
 * Extension carrying an enabled flag, true by default, which the plugin reads per check.
 */
package uk.os.gradle.plugin.androidchecks

class BaseTaskExtension {
    def enabled = true
}
