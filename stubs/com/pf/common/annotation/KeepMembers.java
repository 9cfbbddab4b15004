// Stand-in for the outside library com.pf.common: marks keep the members of this class from being stripped or renamed.
package com.pf.common.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface KeepMembers {
}
