/*
 * Stand-in for the host client's InterfaceAIFComponent: an object the desktop shows.
 */
package com.velnerix.aif.kernel;

import com.velnerix.iman.kernel.IMANException;

public interface InterfaceAIFComponent
{
    String getType();

    String getProperty(String name) throws IMANException;

    AIFComponentContext[] getChildren() throws IMANException;
}
