// Stand-in for the outside library com.pf.common: a condition that decides whether work may still reach its owner.
package com.pf.common.utility.hangup;

import com.pf.common.utility.ActivityUtils;

public interface HangUpFilter extends ActivityUtils.Condition {
}
