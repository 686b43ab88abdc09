/*
 * Value key that combines an ad with a width, height and scale, with equals and hashCode over all
 * four.
 */
package com.zalnenor.android.min;

public final class SizeKey {
	public final MediaSource ad;
	public final int width;
	public final int height;
	public final float scale;

	public SizeKey(MediaSource ad, int width, int height, float scale) {
		this.ad = ad;
		this.width = width;
		this.height = height;
		this.scale = scale;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SizeKey sizeKey = (SizeKey) o;

		if (width != sizeKey.width) return false;
		if (height != sizeKey.height) return false;
		// Float.compare treats NaN as equal to NaN and treats 0.0 as different from -0.0.
		if (Float.compare(sizeKey.scale, scale) != 0) return false;
		// A null ad makes equals and hashCode throw.
		return ad.equals(sizeKey.ad);
	}

	@Override
	public final int hashCode() {
		int result = ad.hashCode();
		result = 31 * result + width;
		result = 31 * result + height;
		result = 31 * result + (scale != +0.0f ? Float.floatToIntBits(scale) : 0);
		return result;
	}
}
