/*
 * Returns the name given at construction no matter what level and number are passed, and reports
 * that no rename is needed.
 */
package com.zallarix.video.xlog.file.name;

public class FixedNameGenerator implements NameGenerator {
    private final String fixedName;

    public FixedNameGenerator(String fixedName) {
        this.fixedName = fixedName;
    }

    @Override
    public boolean needsRename() {
        return false;
    }

    @Override
    public String generate(int level, long number) {
        return fixedName;
    }
}
