/*
 * Stand-in for the host client's IMANComponentMEOPRevision: an operation revision.
 */
package com.velnerix.iman.kernel;

public class IMANComponentMEOPRevision extends IMANComponentItemRevision
{
}
