/*
 * Holds width:height ratio pairs; toString prints them as "16:9", while NOT_SET's -1 pair prints
 * "not set".
 */
package de.lanvovex.youtube.tools;

public enum AspectRatio {
	RATIO_43(4, 3),
	RATIO_169(16, 9),
	NOT_SET(-1, -1);

	final int ratio1, ratio2;

	AspectRatio(int ratio1, int ratio2) {
		this.ratio1 = ratio1;
		this.ratio2 = ratio2;
	}

	@Override
	public String toString() {
		if (ratio1 != -1 && ratio2 != -1) {
			return ratio1 + ":" + ratio2;
		}
		return "not set";
	}
}
