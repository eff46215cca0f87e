/*
 * Gradle extension holding the config and reports directory paths, defaulting to 'config' and
 * 'reports'.
 */
package uk.os.gradle.plugin.androidchecks

class AndroidChecksExtension extends StaticCheckExtension {
    def configDirPath = 'config'
    def reportsDirPath = 'reports'
}
