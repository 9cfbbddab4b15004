// Stand-in for the outside library com.pf.common: marks a class read and written as JSON.
package com.pf.common.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface JsonModel {
}
