/*
 * Stand-in for the host client's IMANComponentRole: a role (role_name).
 */
package com.velnerix.iman.kernel;

public class IMANComponentRole extends IMANComponent
{
}
