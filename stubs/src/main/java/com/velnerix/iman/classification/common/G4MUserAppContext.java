/*
 * Stand-in for the host client's G4MUserAppContext: the classification context of an
 * application, giving the object that works on classified objects.
 */
package com.velnerix.iman.classification.common;

import com.velnerix.iman.classification.ics.ICSApplicationObject;
import com.velnerix.iman.common.AbstractIMANApplication;

public class G4MUserAppContext
{
    private final AbstractIMANApplication application;

    public G4MUserAppContext(AbstractIMANApplication application, String applicationId)
    {
        this.application = application;
    }

    public ICSApplicationObject getICSApplicationObject()
    {
        return new ICSApplicationObject(application.getSession().getClassificationService());
    }
}
