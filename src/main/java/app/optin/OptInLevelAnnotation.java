/*
 * Declares a meta-annotation, allowed only on other annotation types, that marks them as opt-in
 * markers with a severity level. It is kept in class files but not visible at runtime, and is
 * deprecated with RequiresOptIn named as its replacement.
 */
package app.optin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.Deprecated;
import kotlin.ReplaceWith;
import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@kotlin.annotation.Target(allowedTargets = AnnotationTarget.ANNOTATION_CLASS)
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
@Deprecated(
    message = "This annotation has been replaced by `@RequiresOptIn`",
    replaceWith = @ReplaceWith(expression = "RequiresOptIn", imports = "androidx.annotation.RequiresOptIn")
)
public @interface OptInLevelAnnotation {
    /**
     * When level is omitted, it defaults to ERROR.
     */
    Level level() default Level.ERROR;

    enum Level {
        WARNING,
        ERROR
    }
}
