/*
 * Stand-in for the host client's Separator: a horizontal line between parts of a panel.
 */
package com.velnerix.util;

import javax.swing.JSeparator;

public class Separator extends JSeparator
{
}
