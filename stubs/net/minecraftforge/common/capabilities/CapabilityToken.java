// Stand-in for Forge 1.20.1 net.minecraftforge.common.capabilities.CapabilityToken: names a capability type through an anonymous subclass.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class CapabilityToken<T> {
    protected CapabilityToken() {
    }

    /** The class name of T, read from the anonymous subclass's generic superclass. */
    final String getType() {
        Type argument = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (argument instanceof ParameterizedType parameterized) {
            argument = parameterized.getRawType();
        }
        return ((Class<?>) argument).getName();
    }
}
