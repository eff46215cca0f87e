/*
 * Name constants shared across the plugin: the androidChecks extension, the keys for each tool,
 * and the verification task group.
 */
package uk.os.gradle.plugin.androidchecks.config

class Keys {

    static final String ANDROID_CHECKS = "androidChecks"
    static final String ANDROID_CHECKSTYLE = "androidCheckstyle"
    static final String ANDROID_FINDBUGS = "androidFindbugs"
    static final String ANDROID_JACOCO = "androidJacoco"
    static final String ANDROID_PMD = "androidPmd"

    static final String ANDROID_VERIFICATION = "verification"
}
