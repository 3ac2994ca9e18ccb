/*
 * Stand-in for the host client's IMANComponentProjectType: the type object of projects (extent).
 */
package com.velnerix.iman.kernel;

public class IMANComponentProjectType extends IMANComponentType
{
}
