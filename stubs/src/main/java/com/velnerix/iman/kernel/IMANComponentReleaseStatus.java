/*
 * Stand-in for the host client's IMANComponentReleaseStatus: a release status, as an object's
 * relation "release_status_list" holds it.
 */
package com.velnerix.iman.kernel;

public class IMANComponentReleaseStatus extends IMANComponent
{
}
