/*
 * Stand-in for the host client's AIFSessionManager, which opens a further session to the server
 * for an application. The stand-in's server is the in-memory content of the session the start
 * opened on its data file; no second session can reach it, so newSession refuses.
 */
package com.velnerix.aif.kernel;

import com.velnerix.util.Registry;

public class AIFSessionManager
{
    public AbstractAIFSession newSession(Registry registry, String applicationName) throws Exception
    {
        throw new Exception("没有可连接的服务器: 只有启动时打开的会话 (" + applicationName + ")");
    }
}
