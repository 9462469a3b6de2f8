package de.syvalio.graph.main.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type, constant, field, constructor, method or parameter that the program does not use.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Unused {
}
