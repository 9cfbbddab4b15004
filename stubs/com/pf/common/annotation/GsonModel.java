// Stand-in for the outside library com.pf.common: marks a class read and written by Gson.
package com.pf.common.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface GsonModel {
}
