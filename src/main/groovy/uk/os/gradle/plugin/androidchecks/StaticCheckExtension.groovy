/*
 * Adds an exclusions list, empty by default, to the base task extension.
 */
package uk.os.gradle.plugin.androidchecks

class StaticCheckExtension extends BaseTaskExtension {
    def exclusions = []
}
