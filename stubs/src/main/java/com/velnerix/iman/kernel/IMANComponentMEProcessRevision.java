/*
 * Stand-in for the host client's IMANComponentMEProcessRevision: a process revision.
 */
package com.velnerix.iman.kernel;

public class IMANComponentMEProcessRevision extends IMANComponentItemRevision
{
}
