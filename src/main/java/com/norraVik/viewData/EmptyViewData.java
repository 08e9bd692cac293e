/*
 * Declares an empty view-data class with no members of its own.
 */
package com.norraVik.viewData;

public class EmptyViewData
{
}
