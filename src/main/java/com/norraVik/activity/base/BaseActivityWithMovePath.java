/*
 * Adds nothing to BaseActivityWithToolBar, so subclasses get its behaviour unchanged.
 */
package com.norraVik.activity.base;

public abstract class BaseActivityWithMovePath extends BaseActivityWithToolBar
{
}
