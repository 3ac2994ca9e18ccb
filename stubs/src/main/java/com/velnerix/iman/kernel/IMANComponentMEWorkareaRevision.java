/*
 * Stand-in for the host client's IMANComponentMEWorkareaRevision: a work area (station) revision.
 */
package com.velnerix.iman.kernel;

public class IMANComponentMEWorkareaRevision extends IMANComponentItemRevision
{
}
