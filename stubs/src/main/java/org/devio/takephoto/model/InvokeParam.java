/*
 * Stand-in for the TakePhoto library, which no package registry serves: only the members the app
 * calls, written from its callers. One call on the TakePhoto proxy, kept so it can be replayed once
 * its permissions are granted.
 */
package org.devio.takephoto.model;

import java.lang.reflect.Method;

public class InvokeParam {
    private final Object proxy;
    private final Method method;
    private final Object[] args;

    public InvokeParam(Object proxy, Method method, Object[] args) {
        this.proxy = proxy;
        this.method = method;
        this.args = args;
    }

    public Object getProxy() {
        return proxy;
    }

    public Method getMethod() {
        return method;
    }

    public Object[] getArgs() {
        return args;
    }
}
