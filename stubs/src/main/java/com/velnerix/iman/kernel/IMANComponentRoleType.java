/*
 * Stand-in for the host client's IMANComponentRoleType: the type object of roles (extent).
 */
package com.velnerix.iman.kernel;

public class IMANComponentRoleType extends IMANComponentType
{
}
