package ru.pellanex.linkit;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU, which Robolectric does not have: a GL10 that draws nothing and answers
 * zero or false to every call. Only glGenTextures hands out new names, as a driver does, so that
 * a texture uploaded again is told from the old one.
 */
final class DeviceGL {

    private DeviceGL() {}

    static GL10 Create() {
        int[] nextName = {1};
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
                        int[] names = (int[]) args[1];
                        for (int i = 0; i < (int) args[0]; i++) names[(int) args[2] + i] = nextName[0]++;
                    }
                    Class<?> type = method.getReturnType();
                    if (type == int.class) return 0;
                    if (type == boolean.class) return false;
                    // glGetString gives null here, where a real driver returns a string.
                    return null;
                });
    }
}
