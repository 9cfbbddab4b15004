/*
 * Maps a deep-link type string to a makeup mode: "Look" in any letter case gives LOOKS, and any
 * other value goes through BeautyMode's deep-link lookup.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

public class DeepLinkModeParser {
	public static MakeupMode parseMakeupMode(String deepLinkType) {
		if (deepLinkType.equalsIgnoreCase("Look")) {
			return MakeupMode.LOOKS;
		}
		return BeautyMode.valueOfDeepLinkType(deepLinkType).getMakeupMode();
	}
}
