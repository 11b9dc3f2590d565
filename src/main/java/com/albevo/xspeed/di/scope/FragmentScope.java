/*
 * Declares a custom injection scope annotation, kept at runtime and listed in the documentation of
 * annotated elements.
 */
package com.albevo.xspeed.di.scope;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface FragmentScope {
}
