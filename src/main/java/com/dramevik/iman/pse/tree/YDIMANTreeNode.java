package com.dramevik.iman.pse.tree;

import com.velnerix.iman.common.IMANTreeNode;

/**
 * Node of YDIMANTree. The user object is a BOM line or the AIFComponentContext reaching one;
 * getComponent() gives the line either way. The three-argument form with Boolean.TRUE makes the
 * hyperlinked "more" placeholder node.
 */
public class YDIMANTreeNode extends IMANTreeNode {

    public YDIMANTreeNode(Object userObject, Object relation) {
        super(userObject, relation);
    }

    public YDIMANTreeNode(Object userObject, Object relation, Boolean hyperLinked) {
        super(userObject, relation, hyperLinked);
    }
}
