/*
 * Stand-in for the host client's IMANComponentMEProcessRevisionType: finds process revisions.
 */
package com.velnerix.iman.kernel;

public class IMANComponentMEProcessRevisionType extends IMANComponentItemRevisionType
{
}
