package com.zallarix.audio.callback;

/**
 * 包标记<br/>
 *
 */
public class PackageMarker {
}
