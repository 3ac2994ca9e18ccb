/*
 * Stand-in for the host client's IMANClass: a class of the server's schema, as a tree node may
 * show it. No job shows one.
 */
package com.velnerix.iman.kernel;

public class IMANClass
{
}
