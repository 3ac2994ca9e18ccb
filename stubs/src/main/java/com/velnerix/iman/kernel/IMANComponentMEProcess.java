/*
 * Stand-in for the host client's IMANComponentMEProcess: a process item (MEProcess kind).
 */
package com.velnerix.iman.kernel;

public class IMANComponentMEProcess extends IMANComponentItem
{
}
