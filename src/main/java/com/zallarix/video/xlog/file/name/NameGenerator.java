/*
 * Declares name generation from a level and a number, plus a boolean query named needsRename.
 */
package com.zallarix.video.xlog.file.name;

public interface NameGenerator {

    boolean needsRename();

    String generate(int level, long number);

}
