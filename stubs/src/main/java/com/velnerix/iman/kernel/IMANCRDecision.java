/*
 * Stand-in for the host client's IMANCRDecision: a signoff's decision, by its code (no decision
 * 0, approve 'Y' = 89, reject 'N' = 78).
 */
package com.velnerix.iman.kernel;

public class IMANCRDecision
{
    public static final IMANCRDecision NO_DECISION = new IMANCRDecision(0, "无决定");
    public static final IMANCRDecision APPROVE = new IMANCRDecision('Y', "批准");
    public static final IMANCRDecision REJECT = new IMANCRDecision('N', "拒绝");

    private final int value;
    private final String name;

    private IMANCRDecision(int value, String name)
    {
        this.value = value;
        this.name = name;
    }

    static IMANCRDecision valueOf(int value)
    {
        return value == APPROVE.value ? APPROVE : value == REJECT.value ? REJECT : NO_DECISION;
    }

    public int getIntValue()
    {
        return value;
    }

    public String toString()
    {
        return name;
    }
}
