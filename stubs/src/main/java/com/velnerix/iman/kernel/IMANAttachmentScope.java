/*
 * Stand-in for the host client's IMANAttachmentScope: whose attachments a task's
 * getAttachments reads, its own (LOCAL) or its process's (GLOBAL).
 */
package com.velnerix.iman.kernel;

public class IMANAttachmentScope
{
    public static final int LOCAL = 0;
    public static final int GLOBAL = 1;
}
