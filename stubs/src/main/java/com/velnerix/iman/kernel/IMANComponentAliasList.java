/*
 * Stand-in for the host client's IMANComponentAliasList: an address list named "object_name",
 * whose "listOfMembers" names users (user id), groups (full name) and other address lists.
 */
package com.velnerix.iman.kernel;

public class IMANComponentAliasList extends IMANComponent
{
}
