/*
 * Reads the exclusions array from a named project extension and falls back to the shared android
 * checks extension when that array is null or empty.
 */
package uk.os.gradle.plugin.androidchecks.util

import org.gradle.api.Project
import uk.os.gradle.plugin.androidchecks.config.Keys

final class ExclusionsUtil {

    private ExclusionsUtil() {
    }

    static String[] getExclusions(Project project, String key) {
        String[] exclusions = project.extensions.findByName(key).exclusions
        // Fall back to the shared android checks exclusions when none are set for this key
        if (exclusions == null || exclusions.length == 0) {
            exclusions = project.extensions.findByName(Keys.ANDROID_CHECKS).exclusions
        }
        // The result can still be null or empty if the shared extension also sets no exclusions.
        return exclusions
    }
}
