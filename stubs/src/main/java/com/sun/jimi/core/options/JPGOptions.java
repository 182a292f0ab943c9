/* Stand-in for Sun's Jimi image library, written for this project over javax.imageio. */
package com.sun.jimi.core.options;

/** JPEG options: the quality, 0 to 100. */
public class JPGOptions {

	private int quality = 75;

	public void setQuality(int quality) {
		this.quality = Math.max(0, Math.min(100, quality));
	}

	public int getQuality() {
		return quality;
	}

}
