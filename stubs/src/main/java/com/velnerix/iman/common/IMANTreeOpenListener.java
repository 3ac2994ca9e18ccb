/*
 * Stand-in for the host client's IMANTreeOpenListener: told of components opened from a tree.
 */
package com.velnerix.iman.common;

public interface IMANTreeOpenListener
{
    void openTreeNode(IMANTreeOpenEvent event);
}
