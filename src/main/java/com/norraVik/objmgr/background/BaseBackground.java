/*
 * Abstract base holding the shared CoService reference; subclasses supply clean() and
 * message-handler registration.
 */
package com.norraVik.objmgr.background;

import com.norraVik.core.CoService;

abstract class BaseBackground {
    CoService m_service;

    BaseBackground(CoService service) {
        this.m_service = service;
    }

    public abstract void clean();

    public abstract void registerActivityMsgHandlers();
}
