/*
 * Picks camera preview and picture sizes, and checks focus-mode and picture-format support against
 * the lists the camera reports. Size selection sorts the list in place by width. It returns the
 * narrowest size that is wider than a minimum and whose aspect ratio lies within 0.2 of the
 * target. Otherwise it falls back to the size whose ratio is closest. A lazily created singleton
 * holds the shared comparator.
 */
package com.zallarix.videomodule.camera;

import android.hardware.Camera;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera 提供的接口请求支持,surface大小,图片尺寸等 以及获取最优方案
 * 
 */
public class CameraParamUtil {

	private static CameraParamUtil instance = null;
	private SizeComparator sizeComparator = new SizeComparator();

	private CameraParamUtil() {

	}

	public static CameraParamUtil getInstance() {
		if (instance == null) {
			instance = new CameraParamUtil();
			return instance;
		} else {
			return instance;
		}
	}

	/**
	 * 得到最优的预览尺寸
	 * 
	 * @param sizes
	 * @param miniWidth
	 *            最小宽度
	 * @param ratio
	 *            宽高比
	 */
	public Camera.Size getPreviewSize(List<Camera.Size> sizes, int miniWidth, float ratio) {
		// Sorting changes the caller's list, so both the returned index and the fallback search
		// refer to the sorted order.
		Collections.sort(sizes, sizeComparator);
		int i = 0;
		for (Camera.Size s : sizes) {
			// Example: for sizes 640x480, 1280x720 and 1920x1080 with miniWidth 720 and ratio
			// 1.78, 640 is too narrow, while 1280/720 ≈ 1.78 matches, so 1280x720 is returned.
			if (s.width > miniWidth && isAspectRatioMatch(s, ratio)) {
				LogUtil.logInfo("SHORT_VIDEO", "CameraParamUtil(getPreviewSize) :  :w = " + s.width + " h = " + s.height);
				break;
			}
			i++;
		}
		// Reaching the end of the list means nothing matched, and the closest-ratio search then
		// ignores miniWidth entirely.
		if (i == sizes.size())
			return findClosestSize(sizes, ratio);
		return sizes.get(i);
	}

	/**
	 * 得到截图的最优选择
	 */
	public Camera.Size getPictureSize(List<Camera.Size> sizes, int miniWidth, float ratio) {
		Collections.sort(sizes, sizeComparator);
		int i = 0;
		for (Camera.Size s : sizes) {
			if (s.width > miniWidth && isAspectRatioMatch(s, ratio)) {
				LogUtil.logInfo("SHORT_VIDEO", "CameraParamUtil(getPictureSize)  :w = " + s.width + " h = " + s.height);
				break;
			}
			i++;
		}
		if (i == sizes.size())
			return findClosestSize(sizes, ratio);
		return sizes.get(i);
	}

	/**
	 * 选择一个最接近 宽高比的 尺寸 作为默认尺寸
	 * 
	 * @param standardRatio
	 *            w/h
	 */
	private Camera.Size findClosestSize(List<Camera.Size> sizes, float standardRatio) {
		// An empty list leaves index at 0, so sizes.get(0) throws IndexOutOfBoundsException.
		int index = 0;
		float standard = 100f;
		float ratio;
		for (int i = 0; i < sizes.size(); i++) {
			Camera.Size s = sizes.get(i);
			ratio = (float) s.width / s.height;
			// Strict less-than keeps the earlier, narrower size when two sizes are equally close
			// to the target ratio.
			if (Math.abs(standardRatio - ratio) < standard) {
				standard = Math.abs(standardRatio - ratio);
				index = i;
			}
		}
		return sizes.get(index);
	}

	/**
	 * 宽高比例匹配 <0.2>
	 */
	private boolean isAspectRatioMatch(Camera.Size s, float i) {
		float r = (float) s.width / s.height;
		// Example: 640x480 gives 1.33, which matches a target of 1.5 (gap 0.17) but not 1.78 (gap
		// 0.44).
		return (Math.abs(r - i) <= 0.2);
	}

	/**
	 * 对于Camera.Size 指定的排序规则
	 * 
	 */
	private static class SizeComparator implements Comparator<Object> {
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareSize((Camera.Size) lhs, (Camera.Size) rhs);
		}

		public int compareSize(Camera.Size lhs, Camera.Size rhs) {
			// Compares width only, so sizes with equal width but different heights sort as equal
			// and keep their relative order.
			if (lhs.width == rhs.width) {
				return 0;
			} else if (lhs.width > rhs.width) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	/**
	 * 检测是否支持聚焦
	 */
	public boolean isSupportedFocusMode(List<String> focusModes, String focusMode) {
		for (String mode : focusModes) {
			if (focusMode.equals(mode)) {
				LogUtil.logInfo("SHORT_VIDEO", "CameraParamUtil(isSupportedFocusMode) : supported" + focusMode);
				return true;
			}
		}
		LogUtil.logInfo("SHORT_VIDEO", "CameraParamUtil(isSupportedFocusMode) :not supported" + focusMode);
		return false;
	}

	/**
	 * 是否支持Picture Format格式
	 */
	public boolean isSupportedPictureFormat(List<Integer> formats, int format) {
		for (Integer i : formats) {
			if (format == i) {
				LogUtil.logInfo("SHORT_VIDEO", "CameraParamUtil(isSupportedPictureFormats) : Formats supported " + format);
				return true;
			}
		}
		LogUtil.logInfo("SHORT_VIDEO", "CameraParamUtil(isSupportedPictureFormats) : Formats not supported " + format);
		return false;
	}
}
