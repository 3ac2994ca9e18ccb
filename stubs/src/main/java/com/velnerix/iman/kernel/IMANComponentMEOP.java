/*
 * Stand-in for the host client's IMANComponentMEOP: an operation item (MEOP kind).
 */
package com.velnerix.iman.kernel;

public class IMANComponentMEOP extends IMANComponentItem
{
}
