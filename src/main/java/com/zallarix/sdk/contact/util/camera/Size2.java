/*
 * Width and height pair with value equality, used to report the chosen preview and picture sizes.
 */
package com.zallarix.sdk.contact.util.camera;

public class Size2 {
	public int width;
	public int height;
	public Size2(int w, int h) {
		width = w;
		height = h;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Size2) {
			Size2 size = (Size2) obj;
			return (width == size.width) && (height == size.height);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal sizes always give equal hashes.
		return width * 32713 + height;
	}
}
