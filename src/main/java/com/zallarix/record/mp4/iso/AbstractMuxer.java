/*
 * Abstract base for Box implementations that adds only a class-wide logger.
 */
package com.zallarix.record.mp4.iso;

import java.util.logging.Logger;

public abstract class AbstractMuxer implements Box {
    private static Logger logger = Logger.getLogger(AbstractMuxer.class.getName());
}
