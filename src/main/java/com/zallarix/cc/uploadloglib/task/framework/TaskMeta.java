/*
 * Empty interface; TaskState holds a field of this type.
 */
package com.zallarix.cc.uploadloglib.task.framework;

public interface TaskMeta
{
}
