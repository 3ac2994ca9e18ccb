/*
 * Stand-in for the host client's AIFInputEvent: a value was put into a property of an object
 * from elsewhere in the client.
 */
package com.velnerix.aif.kernel;

public class AIFInputEvent extends AIFComponentEvent
{
    private final String property;
    private final Object inputValue;

    public AIFInputEvent(InterfaceAIFComponent component, String property, Object inputValue)
    {
        super(component);
        this.property = property;
        this.inputValue = inputValue;
    }

    public String getProperty()
    {
        return property;
    }

    public Object getInputValue()
    {
        return inputValue;
    }
}
