/*
 * Empty marker interface; the shown code implements it in AbstractMuxer.
 */
package com.zallarix.record.mp4.iso;

public interface Box {
}
