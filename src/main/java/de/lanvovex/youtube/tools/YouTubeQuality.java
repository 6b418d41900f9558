/*
 * Lists playback qualities, each with a quality-level name, a width and height in pixels, and an
 * AspectRatio. Several constants share one name, for example "medium" for both 480x360 and
 * 640x360, so the name alone does not pick out a constant. The declaration order does not follow
 * resolution, because the 144p, 240p 16:9 and unknown-aspect entries come after QUALITY_UNKNOWN.
 * Code that uses ordinal() or values() order should not assume the qualities are sorted.
 */
package de.lanvovex.youtube.tools;

public enum YouTubeQuality {
	QUALITY_180p_ASPECT_169( "small", 320, 180,AspectRatio.RATIO_169 ),
	QUALITY_240p_ASPECT_43( "small", 320, 240,AspectRatio.RATIO_43 ),
	QUALITY_360p_ASPECT_43( "medium", 480, 360,AspectRatio.RATIO_43 ),
	QUALITY_360p_ASPECT_169( "medium", 640, 360, AspectRatio.RATIO_169 ),
	QUALITY_480p_ASPECT_43( "large", 640, 480 ,AspectRatio.RATIO_43 ),
	QUALITY_480p_ASPECT_169( "large", 853, 480,AspectRatio.RATIO_169 ),
	QUALITY_720p_ASPECT_43( "hd720", 960, 720,AspectRatio.RATIO_43 ),
	QUALITY_720p_ASPECT_169( "hd720", 1280, 720,AspectRatio.RATIO_169 ),
	QUALITY_1080p_ASPECT_43( "hd1080", 1440, 1080,AspectRatio.RATIO_43 ),
	QUALITY_1080p_ASPECT_169( "hd1080", 1920, 1080,AspectRatio.RATIO_169 ),
	QUALITY_1440p_ASPECT_43( "hd1440", 1920, 1440,AspectRatio.RATIO_43 ),
	QUALITY_1440p_ASPECT_169( "hd1440", 2560, 1440,AspectRatio.RATIO_169 ),
	QUALITY_2160p_ASPECT_43( "hd2160", 2880, 2160,AspectRatio.RATIO_43 ),
	QUALITY_2160p_ASPECT_169( "hd2160", 3840, 2160,AspectRatio.RATIO_169 ),
	QUALITY_4320p_ASPECT_43( "hd2160", 5760, 4320, AspectRatio.RATIO_43 ),
	QUALITY_4320p_ASPECT_169( "hd2160", 7680, 4320,AspectRatio.RATIO_169 ),
	/**
	 * The fallback constant uses -1 for both sides and has no aspect ratio.
	 */
	QUALITY_UNKNOWN( "unknown", -1, -1, AspectRatio.NOT_SET ),
	QUALITY_144p_ASPECT_169( "small", 256, 144, AspectRatio.RATIO_169 ),
	QUALITY_240p_ASPECT_169( "small", 426, 240, AspectRatio.RATIO_169 ),
	QUALITY_178p_ASPECT_UNKNOWN( "small", 426, 178, AspectRatio.NOT_SET ),
	QUALITY_108p_ASPECT_UNKNOWN( "small", 256, 108, AspectRatio.NOT_SET);

	private final String name;
	private final int width;
	private final int height;
	private final AspectRatio aspect;

	YouTubeQuality( String name, int width, int height, AspectRatio aspect ) {
		this.name = name;
		this.width = width;	
		this.height = height;
		this.aspect = aspect;
	}

	public String getName() {
		return name;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	
	public AspectRatio getAspect() {
		return aspect;
	}

	@Override
	public String toString() {
		// Prints QUALITY_720p_ASPECT_169 as "720p (1280x720, 16:9)" and QUALITY_UNKNOWN as "-1p
		// (-1x-1, not set)".
		return  height + "p (" +width + "x" + height + ", " + aspect + ")";
	}

}
