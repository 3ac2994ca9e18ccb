/*
 * Stand-in for the host client's CutOperation: removes an object from the relation of its
 * parent it was reached through (a folder's "contents"). The second argument (put it on the
 * clipboard) has no use here: nothing pastes from it.
 */
package com.velnerix.iman.commands.cut;

import com.velnerix.aif.AbstractAIFOperation;
import com.velnerix.aif.kernel.AIFComponentContext;

public class CutOperation extends AbstractAIFOperation
{
    private final AIFComponentContext context;

    public CutOperation(AIFComponentContext context, boolean toClipboard)
    {
        this.context = context;
    }

    public void executeOperation() throws Exception
    {
        context.getParentComponent().remove((String) context.getContext(), context.getComponent());
    }
}
