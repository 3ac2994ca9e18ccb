/*
 * Stand-in for the host client's MPP application: the structure of a chosen process revision
 * as BOP lines (see com.velnerix.iman.pse.BOMApplication).
 */
package com.velnerix.cme.mpp;

import com.velnerix.aif.AIFDesktop;
import com.velnerix.iman.pse.BOMApplication;

public class MPPApplication extends BOMApplication
{
    public MPPApplication(AIFDesktop desktop)
    {
        super(desktop, "BOPWindow");
    }
}
