/*
 * Stand-in for the host client's IMANComponentPerson: a person (user_name, ...).
 */
package com.velnerix.iman.kernel;

public class IMANComponentPerson extends IMANComponent
{
}
