/*
 * Stand-in for the host client's PasteCommand: pastes objects into targets, a folder's
 * "contents" or a revision's "IMAN_specification".
 */
package com.velnerix.iman.commands.paste;

import java.awt.Frame;

import com.velnerix.aif.kernel.InterfaceAIFComponent;
import com.velnerix.iman.kernel.IMANComponent;
import com.velnerix.iman.kernel.IMANComponentItemRevision;
import com.velnerix.iman.kernel.IMANException;

public class PasteCommand
{
    private final IMANComponent[] components;
    private final InterfaceAIFComponent[] targets;

    public PasteCommand(IMANComponent[] components, InterfaceAIFComponent[] targets, Frame frame)
    {
        this.components = components;
        this.targets = targets;
    }

    public void executeModal() throws IMANException
    {
        for (InterfaceAIFComponent target : targets)
            for (IMANComponent component : components)
                ((IMANComponent) target).add(target instanceof IMANComponentItemRevision ? "IMAN_specification" : "contents", component);
    }
}
