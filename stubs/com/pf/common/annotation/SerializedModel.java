// Stand-in for the outside library com.pf.common: marks a class that is serialized.
package com.pf.common.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface SerializedModel {
}
