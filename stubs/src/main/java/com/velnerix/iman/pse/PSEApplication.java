/*
 * Stand-in for the host client's PSE application: the structure of a chosen revision as BOM
 * lines (see BOMApplication).
 */
package com.velnerix.iman.pse;

import com.velnerix.aif.AIFDesktop;

public class PSEApplication extends BOMApplication
{
    public PSEApplication(AIFDesktop desktop)
    {
        super(desktop, "BOMWindow");
    }
}
